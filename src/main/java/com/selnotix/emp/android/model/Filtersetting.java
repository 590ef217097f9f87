/*
 * Holds a selection value and a setting id. Both are read from same-named top-level JSON keys in
 * init, or set through the setters after the no-argument constructor. A key that is missing or
 * JSON null leaves its field null.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class Filtersetting {

	private String selectVal;
	private String settingId;

	public String getSelectVal() {
		return selectVal;
	}

	public void setSelectVal(String selectVal) {
		this.selectVal = selectVal;
	}

	public String getSettingId() {
		return settingId;
	}

	public void setSettingId(String settingId) {
		this.settingId = settingId;
	}

	public Filtersetting() {

	}

	public Filtersetting(JSONObject json) throws HttpException {
		init(json);
	}

	/**
	 * Any JSONException is rethrown as an HttpException whose message ends with the full input
	 * JSON.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("selectVal")) {
				this.selectVal = json.getString("selectVal");
			}
			if (!json.isNull("settingId")) {
				this.settingId = json.getString("settingId");
			}

		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
