/*
 * Holds the field names and the document URL used to request a paged list: the start field, the
 * page number field, the row size field and docUrl. The JSON constructor reads the four same-named
 * top-level keys. The three-argument constructor sets docUrl, pagenoField and rowsizeField through
 * the setters. The no-argument constructor leaves everything null.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class ListParam {

	private String startField;
	private String pagenoField;
	private String rowsizeField;
	private String docUrl;

	public String getStartField() {
		return startField;
	}

	public void setStartField(String startField) {
		this.startField = startField;
	}

	public String getPagenoField() {
		return pagenoField;
	}

	public void setPagenoField(String pagenoField) {
		this.pagenoField = pagenoField;
	}

	public String getRowsizeField() {
		return rowsizeField;
	}

	public void setRowsizeField(String rowsizeField) {
		this.rowsizeField = rowsizeField;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public ListParam(JSONObject json) throws HttpException {
		init(json);
	}

	public ListParam() {
	}
	
	/**
	 * startField is not a parameter, so it stays null for instances built this way. The setter
	 * call order does not matter because each setter assigns a different field.
	 */
	public ListParam(String docUrl, String pagenoField, String rowsizeField){
		this.setDocUrl(docUrl);
		this.setRowsizeField(rowsizeField);
		this.setPagenoField(pagenoField);
	}

	/**
	 * Reads four flat keys with no nested objects. A key that is missing or JSON null leaves its
	 * field null, and parse errors become an HttpException carrying the input JSON.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("startField")) {
				this.startField = json.getString("startField");
			}
			if (!json.isNull("pagenoField")) {
				this.pagenoField = json.getString("pagenoField");
			}
			if (!json.isNull("rowsizeField")) {
				this.rowsizeField = json.getString("rowsizeField");
			}
			if (!json.isNull("docUrl")) {
				this.docUrl = json.getString("docUrl");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
