/*
 * Holds a menu version and an ordered MenuItem list parsed from JSON; init fills only keys that
 * are present and non-null, so a missing key leaves its field null, and getToDoCountUrl scans the
 * parsed list.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuInfo {
	private String menuVersion;
	private List<MenuItem> menus = null;
	public MenuInfo() {
	}

	
	/**
	 * Later matches overwrite earlier ones, so this returns the last non-null countUrl: for items
	 * with countUrl null, "a", null, "c" it gives "c". A null or empty list, or no count URL at
	 * all, gives the empty string.
	 */
	public String getToDoCountUrl(){
		String result="";
		if(menus!=null&&menus.size()>0){
			for (int i = 0; i < menus.size(); i++) {
				MenuItem menusitem=	menus.get(i);
				if(menusitem.getCountUrl()!=null&&menusitem!=null){
					result=menusitem.getCountUrl();
				}
			}
		}
		return result;
	}
	
	
	public String getMenuVersion() {
		return menuVersion;
	}
	public List<MenuItem> getMenus() {
		return menus;
	}
	public void setMenus(List<MenuItem> menus) {
		this.menus = menus;
	}
	public void setMenuVersion(String menuVersion) {
		this.menuVersion = menuVersion;
	}



	public MenuInfo(JSONObject json) throws HttpException {
		super();
		init(json);
	}
	
	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("menuVersion")) {
				menuVersion = json.getString("menuVersion");
			}
			if (!json.isNull("menus")) {
				JSONArray jsonMenus = json.getJSONArray("menus");
				int size = jsonMenus.length();
				menus = new ArrayList<MenuItem>(size);
				for (int i = 0; i < size; i++) {
					menus.add(new MenuItem(jsonMenus.getJSONObject(i)));
				}
				
			}
		} catch (JSONException jsone) {
			throw new HttpException(jsone.getMessage() + ":" + json.toString(),
					jsone);
		}
	}
}
