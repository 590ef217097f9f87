/*
 * Holds a menu version and an icon version string, read from the menuVersion and iconVersion keys
 * of a JSON object or set through setters. An absent or JSON-null key leaves its field null, and
 * the no-arg constructor starts with both null. A JSON error becomes HttpException carrying the
 * JSON text.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigVersion {

	private String menuVersion;
	private String iconVersion;

	public String getMenuVersion() {
		return menuVersion;
	}

	public void setMenuVersion(String menuVersion) {
		this.menuVersion = menuVersion;
	}

	public String getIconVersion() {
		return iconVersion;
	}

	public void setIconVersion(String iconVersion) {
		this.iconVersion = iconVersion;
	}

	public ConfigVersion() {

	}

	public ConfigVersion(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("menuVersion")) {
				this.menuVersion = json.getString("menuVersion");
			}
			if (!json.isNull("iconVersion")) {
				this.iconVersion = json.getString("iconVersion");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
