/*
 * Reads count and message as strings from a JSON object; a numeric count comes back as its text.
 * Absent or JSON-null keys leave the field null, and a JSON error becomes HttpException carrying
 * the JSON.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class Count {

	private String count;
	private String message;

	public String getCount() {
		return count;
	}

	public String getMessage() {
		return message;
	}

	public Count(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("count")) {
				this.count = json.getString("count");
			}
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
