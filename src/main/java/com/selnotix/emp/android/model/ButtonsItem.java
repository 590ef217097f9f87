/*
 * Builds a button description from a server JSON object: icon, name, url, type, an optional
 * dataField.filterField, and a nextbuttons array parsed recursively into child items. An absent or
 * JSON-null key leaves its field null, so nextbuttons is null, not empty, when missing. A type
 * mismatch, such as dataField not being an object, surfaces as HttpException carrying the JSON.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String or an ArrayList of ButtonsItem, so the whole tree serializes.
 */
public class ButtonsItem implements Serializable {

	private String buttonsIcon;
	private String buttonsName;
	private String buttonsUrl;
	private String buttonsType;
	private String filterField;
	private List<ButtonsItem> nextbuttons;

	public String getButtonsIcon() {
		return buttonsIcon;
	}

	public String getButtonsName() {
		return buttonsName;
	}

	public String getButtonsUrl() {
		return buttonsUrl;
	}

	public String getButtonsType() {
		return buttonsType;
	}

	public String getFilterField() {
		return filterField;
	}

	public List<ButtonsItem> getNextbuttons() {
		return nextbuttons;
	}

	public ButtonsItem(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("icon")) {
				buttonsIcon = json.getString("icon");
			}
			if (!json.isNull("name")) {
				buttonsName = json.getString("name");
			}
			if (!json.isNull("url")) {
				buttonsUrl = json.getString("url");
			}
			if (!json.isNull("type")) {
				buttonsType = json.getString("type");
			}
			if (!json.isNull("dataField")) {
				JSONObject jsondataField = json.getJSONObject("dataField");
				if (!jsondataField.isNull("filterField")) {
					filterField = jsondataField.getString("filterField");
				}
			}
			if (!json.isNull("nextbuttons")) {
				JSONArray jsonNext = json.getJSONArray("nextbuttons");
				int size = jsonNext.length();
				nextbuttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					// Each child goes through the same constructor, so trees of any depth are
					// built, and a failure in any child aborts the parent.
					nextbuttons.add(new ButtonsItem(jsonNext.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(), jsone);
		}
	}
}
