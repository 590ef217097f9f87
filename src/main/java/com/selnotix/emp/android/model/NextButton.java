/*
 * Holds the attributes of one button read from a JSON object. The JSON constructor passes the
 * object to init, which copies "icon", "name", "url" and "type" when they are present and
 * non-null, and otherwise leaves those fields null.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NextButton implements Serializable {
	private String nextbuttonsIcon;
	private String nextbuttonsName;
	private String nextbuttonsUrl;
	private String nextbuttonsType;
	private String nextfilterField;
	private String nextdataField;

	public String getNextbuttonsIcon() {
		return nextbuttonsIcon;
	}

	public void setNextbuttonsIcon(String nextbuttonsIcon) {
		this.nextbuttonsIcon = nextbuttonsIcon;
	}

	public String getNextbuttonsName() {
		return nextbuttonsName;
	}

	public void setNextbuttonsName(String nextbuttonsName) {
		this.nextbuttonsName = nextbuttonsName;
	}

	public String getNextbuttonsUrl() {
		return nextbuttonsUrl;
	}

	public void setNextbuttonsUrl(String nextbuttonsUrl) {
		this.nextbuttonsUrl = nextbuttonsUrl;
	}

	public String getNextbuttonsType() {
		return nextbuttonsType;
	}

	public void setNextbuttonsType(String nextbuttonsType) {
		this.nextbuttonsType = nextbuttonsType;
	}

	public String getNextdataField() {
		return nextdataField;
	}

	public void setNextdataField(String nextdataField) {
		this.nextdataField = nextdataField;
	}

	public String getNextfilterField() {
		return nextfilterField;
	}

	public void setNextfilterField(String nextfilterField) {
		this.nextfilterField = nextfilterField;
	}

	public NextButton() {

	}

	public NextButton(JSONObject json) throws HttpException {
		super();
		init(json);
	}

	/**
	 * A JSONException from any lookup is rethrown as an HttpException carrying the exception
	 * message followed by the whole JSON text, so callers only need to handle HttpException.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("icon")) {
				nextbuttonsIcon = json.getString("icon");
			}
			if (!json.isNull("name")) {
				nextbuttonsName = json.getString("name");
			}
			if (!json.isNull("url")) {
				nextbuttonsUrl = json.getString("url");
			}
			if (!json.isNull("type")) {
				nextbuttonsType = json.getString("type");
			}

			// filterField is read from inside a nested "dataField" object. If "dataField" is
			// present but is not an object, getJSONObject throws and the whole parse fails through
			// the catch below.
			if (!json.isNull("dataField")) {
				JSONObject jsondataField = json.getJSONObject("dataField");
				// A nested object without filterField leaves nextfilterField null.
				if (!jsondataField.isNull("filterField")) {
					nextfilterField = jsondataField.getString("filterField");
				}
			}

		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}

}
