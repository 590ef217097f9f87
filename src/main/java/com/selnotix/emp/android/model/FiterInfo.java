/*
 * Parses a filter response into a list of Filterslist entries, a list of ButtonsItem entries, and
 * message, relogin and error page strings. Each array element is passed to its model's own JSON
 * constructor. An array key that is missing or JSON null leaves that list null. Any JSONException
 * is wrapped in an HttpException that includes the whole input.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiterInfo {
	private List<Filterslist> filters;
	/**
	 * init reads no key for filterField, so a JSON-built instance keeps it null until
	 * setFilterField is called.
	 */
	private String filterField;
	private List<ButtonsItem> buttons;
	private String message;
	private String errorpage;
	private String relogin;
	

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getRelogin() {
		return relogin;
	}

	public void setRelogin(String relogin) {
		this.relogin = relogin;
	}

	public String getErrorpage() {
		return errorpage;
	}

	public void setErrorpage(String errorpage) {
		this.errorpage = errorpage;
	}

	public List<Filterslist> getFilters() {
		return filters;
	}

	public void setFilters(List<Filterslist> filters) {
		this.filters = filters;
	}

	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public void setButtons(List<ButtonsItem> buttons) {
		this.buttons = buttons;
	}

	public String getFilterField() {
		return filterField;
	}

	public void setFilterField(String filterField) {
		this.filterField = filterField;
	}

	public FiterInfo() {

	}

	public FiterInfo(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			// Each filters element must be a JSON object. The list is presized to the array
			// length, and an empty array gives an empty list.
			if (!json.isNull("filters")) {
				JSONArray jsonfilterslist = json.getJSONArray("filters");
				int size = jsonfilterslist.length();
				this.filters = new ArrayList<Filterslist>(size);
				for (int i = 0; i < size; i++) {
					filters.add(new Filterslist(jsonfilterslist.getJSONObject(i)));
				}
			}
			
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}
			if (!json.isNull("relogin")) {
				this.relogin = json.getString("relogin");
			}
			// This class reads the key errorPage, with a capital P, into the errorpage field. A
			// response that sends only errorpage leaves the field null here.
			if (!json.isNull("errorPage")) {
				this.errorpage = json.getString("errorPage");
			}
			
			// Buttons are built the same way as in DocItem. A non-object element raises a
			// JSONException.
			if (!json.isNull("buttons")) {
				JSONArray jsonbuttons = json.getJSONArray("buttons");
				int size = jsonbuttons.length();
				this.buttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					buttons.add(new ButtonsItem(jsonbuttons.getJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			// The message is the parser's message, a colon, and the full input JSON.
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
