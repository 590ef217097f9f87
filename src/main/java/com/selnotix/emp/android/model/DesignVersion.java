/*
 * Holds one version string from the version key of a JSON object. It is null when the key is
 * absent or JSON null, or when built with the no-arg constructor. JSON errors become
 * HttpException.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignVersion {

	private String version;

	public String getVersion() {
		return version;
	}

	public DesignVersion() {

	}

	public DesignVersion(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("version")) {
				this.version = json.getString("version");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
