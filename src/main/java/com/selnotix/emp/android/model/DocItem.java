/*
 * Represents one entry of a document list: summary, subject, url, a list of icon strings, a list
 * of ButtonsItem objects, a type and a colour flag. The JSON constructor reads each key that is
 * present and non-null. Absent lists stay null rather than empty. The class implements
 * Serializable, so serializing an instance also requires each ButtonsItem in buttons to be
 * serializable.
 */
package com.selnotix.emp.android.model;

import android.util.Log;

import com.selnotix.emp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocItem implements Serializable{

	private String summary;
	private String subject;
	private String url;
	private List<ButtonsItem> buttons;
	private String type;
	private List<String> icons;
	/**
	 * Only reachable through its accessor and setter. init reads no key for it, so JSON-built
	 * items keep it null.
	 */
	private String flagforcolor;


	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public void setButtons(List<ButtonsItem> buttons) {
		this.buttons = buttons;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getIcons() {
		return icons;
	}

	public void setIcons(List<String> icons) {
		this.icons = icons;
	}

	public String getFlagforcolor() {
		return flagforcolor;
	}

	public void setFlagforcolor(String flagforcolor) {
		this.flagforcolor = flagforcolor;
	}
	public DocItem() {

	}

	public DocItem(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {

		try {

			if (!json.isNull("summary")) {
				this.summary = json.getString("summary");
			}
			if (!json.isNull("subject")) {
				this.subject = json.getString("subject");
			}
			if (!json.isNull("url")) {
				this.url = json.getString("url");
			}
			// Icons stay as raw strings taken with getString per index. An empty array yields an
			// empty list, not null.
			if (!json.isNull("icons")) {
				JSONArray jsonIcons = json.getJSONArray("icons");
				int size = jsonIcons.length();
				this.icons = new ArrayList<String>(size);
				for (int i = 0; i < size; i++) {
					icons.add(jsonIcons.getString(i));
				}
			}
			// Each buttons element must be a JSON object, or getJSONObject throws a JSONException
			// that is wrapped below. An HttpException from the ButtonsItem constructor propagates
			// unchanged.
			if (!json.isNull("buttons")) {
				JSONArray jsonbuttons = json.getJSONArray("buttons");
				int size = jsonbuttons.length();
				this.buttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					buttons.add(new ButtonsItem(jsonbuttons.getJSONObject(i)));
				}
			}
			
			// type is parsed last, so the list fields are already filled when it is logged.
			if (!json.isNull("type")) {
				this.type = json.getString("type");
				Log.v("TAG","DocItem"+type);
			}
			
		} catch (JSONException e) {
			// Wraps the parse error with the offending JSON appended after a colon.
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}

}
