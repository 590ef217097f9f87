/*
 * Reads versionUrl and cfgUrl from a JSON object. Absent or JSON-null keys, or the no-arg
 * constructor, leave the fields null. A JSON type error becomes HttpException carrying the raw
 * JSON.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigInfo {

	private String versionUrl;
	private String cfgUrl;

	public String getVersionUrl() {
		return versionUrl;
	}

	public String getCfgUrl() {
		return cfgUrl;
	}

	public ConfigInfo() {

	}

	public ConfigInfo(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("versionUrl")) {
				this.versionUrl = json.getString("versionUrl");
			}
			if (!json.isNull("cfgUrl")) {
				this.cfgUrl = json.getString("cfgUrl");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
