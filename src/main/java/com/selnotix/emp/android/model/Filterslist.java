/*
 * Parses one filter group: a title, a settingId, and an options array turned in order into
 * OptionsItem entries. Absent or JSON-null keys leave fields null, so options is null rather than
 * empty when missing.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Filterslist {

	private String title;
	private String settingId;
	private List<OptionsItem> options;

	public String getTitle() {
		return title;
	}

	public String getSettingId() {
		return settingId;
	}

	public List<OptionsItem> getOptions() {
		return options;
	}

	public Filterslist(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("title")) {
				this.title = json.getString("title");
			}
			if (!json.isNull("settingId")) {
				this.settingId = json.getString("settingId");
			}
			if (!json.isNull("options")) {
				JSONArray jsonOptions = json.getJSONArray("options");
				int size = jsonOptions.length();
				this.options = new ArrayList<OptionsItem>(size);
				for (int i = 0; i < size; i++) {
					// A non-object element throws JSONException, reported as HttpException; an
					// HttpException from OptionsItem passes straight through.
					options.add(new OptionsItem(jsonOptions.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
