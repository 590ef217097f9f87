/*
 * Represents one submenu entry parsed from JSON, which can itself carry nested entries, so the
 * structure forms a tree. The JSON constructor runs init, which copies each string key that is
 * present and non-null. It builds a ButtonsItem for each element of "buttons" and recursively
 * builds a SubMenuItem for each element of "submenus", keeping array order. Keys that are missing
 * or JSON null leave their fields null, including both lists, so callers must check for null
 * rather than for an empty list.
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

public class SubMenuItem implements Serializable {
	private String message;
	private String relogin;
	private String errorpage;
	private String modelName;
	private String type;
	private String name;
	private String icon;
	private String countUrl;
	private String contentUrl;
	private String subMenuType;
	/**
	 * Filled from the JSON "submenus" key; each element is a SubMenuItem of the same kind, so the
	 * depth matches the nesting of the input.
	 */
	private List<SubMenuItem> tabsubmenus;
	private List<ButtonsItem> buttons;
	private String appType;
	private String downLoadUrl;
	private String createUrl;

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

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getSubMenuType() {
		return subMenuType;
	}

	public void setSubMenuType(String subMenuType) {
		this.subMenuType = subMenuType;
	}

	public List<SubMenuItem> getTabsubmenus() {
		return tabsubmenus;
	}

	public void setTabsubmenus(List<SubMenuItem> tabsubmenus) {
		this.tabsubmenus = tabsubmenus;
	}

	public List<ButtonsItem> getButtons() {
		return buttons;
	}

	public void setButtons(List<ButtonsItem> buttons) {
		this.buttons = buttons;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getDownLoadUrl() {
		return downLoadUrl;
	}

	public void setDownLoadUrl(String downLoadUrl) {
		this.downLoadUrl = downLoadUrl;
	}

	public String getCreateUrl() {
		return createUrl;
	}

	public void setCreateUrl(String createUrl) {
		this.createUrl = createUrl;
	}

	public SubMenuItem() {

	}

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

	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public SubMenuItem(JSONObject json) throws HttpException {
		super();
		init(json);
		// This runs only after init returns, so an entry that fails to parse is never logged here.
		Log.v("TAG", ">>>>>>>>>>>>>" + json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			// On Android, getString returns non-string values such as numbers as their text, so a
			// numeric "type" is stored as a string.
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
			if (!json.isNull("contentUrl")) {
				contentUrl = json.getString("contentUrl");
			}
			if (!json.isNull("createUrl")) {
				createUrl = json.getString("createUrl");
			}
			if (!json.isNull("appType")) {
				appType = json.getString("appType");
			}
			if (!json.isNull("downLoadUrl")) {
				downLoadUrl = json.getString("downLoadUrl");
			}
			if (!json.isNull("modelName")) {
				modelName = json.getString("modelName");
			}
			if (!json.isNull("subMenuType")) {
				subMenuType = json.getString("subMenuType");
			}
			if (!json.isNull("message")) {
				message = json.getString("message");
			}
			if (!json.isNull("relogin")) {
				relogin = json.getString("relogin");
			}
			if (!json.isNull("errorpage")) {
				errorpage = json.getString("errorpage");
			}

			// Each element must be a JSON object; an element of another kind makes getJSONObject
			// throw and aborts the whole entry.
			if (!json.isNull("buttons")) {
				JSONArray jsonbuttons = json.getJSONArray("buttons");

				Log.v("TAG", "jsonbuttons：" + jsonbuttons);
				int size = jsonbuttons.length();
				buttons = new ArrayList<ButtonsItem>(size);
				for (int i = 0; i < size; i++) {
					buttons.add(new ButtonsItem(jsonbuttons.getJSONObject(i)));
				}
			}
			Log.v("TAG", "名字和个数：" + name + "   " + countUrl);

			// A "submenus" value holding two objects yields two children, and each child repeats
			// this parse on its own "submenus". The recursion ends at a level where the key is
			// missing or null.
			if (!json.isNull("submenus")) {
				JSONArray jsonSubmenus = json.getJSONArray("submenus");
				int size = jsonSubmenus.length();
				tabsubmenus = new ArrayList<SubMenuItem>(size);
				for (int i = 0; i < size; i++) {
					tabsubmenus.add(new SubMenuItem(jsonSubmenus
							.getJSONObject(i)));
				}
			}
		} catch (JSONException jsone) {
			// The nested constructors throw HttpException, not JSONException, so a failure deep in
			// the tree keeps the message of the innermost object that failed and is not wrapped
			// again at each level.
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}

}
