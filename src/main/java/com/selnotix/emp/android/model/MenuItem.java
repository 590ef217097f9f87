/*
 * Describes one top-level menu entry read from a JSON object: several string attributes plus an
 * optional list of SubMenuItem children. The JSON constructor delegates to init, which copies each
 * key only when it is present and non-null. It parses the "submenus" array element by element, so
 * the order in the array becomes the list order.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem implements Serializable {
	private String type;
	private String name;
	private String icon;
	private String countUrl;
	private String subMenuType;
	private String taburl;

	public String getTaburl() {
		return taburl;
	}

	public void setTaburl(String taburl) {
		this.taburl = taburl;
	}

	private List<SubMenuItem> submenus = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCountUrl() {
		return countUrl;
	}

	public void setCountUrl(String countUrl) {
		this.countUrl = countUrl;
	}

	public String getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}

	public List<SubMenuItem> getSubmenus() {
		return submenus;
	}

	public void setSubmenus(List<SubMenuItem> submenus) {
		this.submenus = submenus;
	}

	public MenuItem() {

	}

	public MenuItem(JSONObject json) throws HttpException {
		super();
		init(json);
	}

	/**
	 * Any JSONException is rethrown as an HttpException whose message appends this item's JSON
	 * text, such as when "submenus" is not an array or one of its elements is not an object. An
	 * HttpException from a child passes through unchanged.
	 */
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("type")) {
				type = json.getString("type");
			}
			if (!json.isNull("name")) {
				name = json.getString("name");
			}
			if (!json.isNull("icon")) {
				icon = json.getString("icon");
			}
			if (!json.isNull("countUrl")) {
				countUrl = json.getString("countUrl");
			}
			if (!json.isNull("subMenuType")) {
				subMenuType = json.getString("subMenuType");
			}
			// The tab URL comes from the "url" key, not from a key named after the field.
			if (!json.isNull("url")) {
				taburl = json.getString("url");
			}

			if (!json.isNull("submenus")) {
				JSONArray jsonSubmenus = json.getJSONArray("submenus");
				int size = jsonSubmenus.length();
				submenus = new ArrayList<SubMenuItem>(size);
				for (int i = 0; i < size; i++) {
					submenus.add(new SubMenuItem(jsonSubmenus.getJSONObject(i)));
				}
			}

		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}

}
