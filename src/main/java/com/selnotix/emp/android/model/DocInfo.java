/*
 * Parses one page of a document list response. It keeps the paging counters as strings, along with
 * message, relogin and errorpage values. Each element of the docs array is built into a DocItem.
 * Missing or null keys leave their fields null. A structural JSON error becomes an HttpException
 * carrying the input text.
 */
package com.selnotix.emp.android.model;

import android.util.Log;

import com.selnotix.emp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocInfo {

	/**
	 * The paging values stay as strings exactly as getString returned them. Callers parse them if
	 * they need numbers.
	 */
	private String pageCount;
	private String pageno;
	private String count;
	private String nextPageStart;
	private String message;
	private String relogin;
	private String errorpage;
	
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

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public String getPageno() {
		return pageno;
	}

	public void setPageno(String pageno) {
		this.pageno = pageno;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getNextPageStart() {
		return nextPageStart;
	}

	public void setNextPageStart(String nextPageStart) {
		this.nextPageStart = nextPageStart;
	}

	public List<DocItem> getDocs() {
		return docs;
	}

	public void setDocs(List<DocItem> docs) {
		this.docs = docs;
	}

	/**
	 * Null when the response has no docs key. It is an empty list when docs is an empty array.
	 */
	private List<DocItem> docs;

	public DocInfo() {

	}

	public DocInfo(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("pageCount")) {
				this.pageCount = json.getString("pageCount");
			}
			if (!json.isNull("pageno")) {
				this.pageno = json.getString("pageno");
			}
			if (!json.isNull("count")) {
				this.count = json.getString("count");
			}
			if (!json.isNull("nextPageStart")) {
				this.nextPageStart = json.getString("nextPageStart");
			}
			if (!json.isNull("message")) {
				this.message = json.getString("message");
			}

			if (!json.isNull("relogin")) {
				this.relogin = json.getString("relogin");
			}
			
			if (!json.isNull("errorpage")) {
				this.errorpage = json.getString("errorpage");
			}
			
			// The list is presized to the array length. Each element must be a JSON object, or
			// getJSONObject throws. An HttpException thrown by the DocItem constructor is not a
			// JSONException, so it passes straight out of this method.
			if (!json.isNull("docs")) {
				JSONArray jsonDocs = json.getJSONArray("docs");
				int size = jsonDocs.length();
				this.docs = new ArrayList<DocItem>(size);
				for (int i = 0; i < size; i++) {
					docs.add(new DocItem(jsonDocs.getJSONObject(i)));
					// Logs each parsed item's type at verbose level. The value may be null when
					// the item had no type key.
					Log.v("TAG","DocInfo>>>>>>>>>>>>>>>"+docs.get(i).getType());
				}
			}
		} catch (JSONException e) {
			// The message joins the parser's message and the full response JSON with a colon.
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}

}
