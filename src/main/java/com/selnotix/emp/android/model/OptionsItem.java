/*
 * One filter option with a name and a value, built by Filterslist from each JSON element. Absent
 * or JSON-null keys stay null, and a JSON error becomes HttpException.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionsItem {

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public OptionsItem(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("name")) {
				this.name = json.getString("name");
			}
			if (!json.isNull("value")) {
				this.value = json.getString("value");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
