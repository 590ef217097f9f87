/*
 * Holds one icon as a url and an optional name. It can be built from JSON, from a bare url, or
 * empty.
 */
package com.selnotix.emp.android.model;

import android.text.TextUtils;

import com.selnotix.emp.android.api.http.HttpException;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IconItem implements Serializable{
	private String url;
	private String name;

	public String getUrl() {
		return url;
	}
	public String getName() {
		if(!TextUtils.isEmpty(name)){
			return name;
		}
		String name="";
		if(!TextUtils.isEmpty(url)){
			String[] fileName = url.split("/");
			name = fileName[(fileName.length - 1)];
		}
		return name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public IconItem() {

	}

	public IconItem(JSONObject json) throws HttpException {
		init(json);
	}
	
	public IconItem(String url){
		this.url = url;
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("url")) {
				this.url = json.getString("url");
				// name is read only inside the url branch, so a JSON object with a name but no url
				// leaves both fields null.
				if (!json.isNull("name")) {
					this.name = json.getString("name");
				}
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
