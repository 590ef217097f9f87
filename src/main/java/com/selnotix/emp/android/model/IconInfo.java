/*
 * Holds icon configuration: a version string, the logo, loading, background and banner URLs, and a
 * list of IconItem entries. The JSON constructor reads each key that is present and non-null. The
 * class is Serializable, so the IconItem entries are serialized along with it.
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

public class IconInfo implements Serializable{

	private String iconVersion;
	private String logoUrl;
	private String loadingUrl;
	private String backgroundUrl;
	private String bannerUrl;
	/**
	 * Stays null unless the JSON supplied an icons array or setIcons was called. Callers must
	 * handle null as distinct from an empty list.
	 */
	private List<IconItem> icons = null;

	public String getIconVersion() {
		return iconVersion;
	}

	public void setIconVersion(String iconVersion) {
		this.iconVersion = iconVersion;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getLoadingUrl() {
		return loadingUrl;
	}

	public void setLoadingUrl(String loadingUrl) {
		this.loadingUrl = loadingUrl;
	}

	public String getBackgroundUrl() {
		return backgroundUrl;
	}

	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public List<IconItem> getIcons() {
		return icons;
	}

	public void setIcons(List<IconItem> icons) {
		this.icons = icons;
	}

	public IconInfo() {
		

	}

	public IconInfo(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {

		try {
			if (!json.isNull("iconVersion")) {
				this.iconVersion = json.getString("iconVersion");
			}
			if (!json.isNull("logoUrl")) {
				this.logoUrl = json.getString("logoUrl");
			}
			if (!json.isNull("loadingUrl")) {
				this.loadingUrl = json.getString("loadingUrl");
			}
			// backgroundUrl is read from the key backgroudUrl, spelled as shown. A key named
			// backgroundUrl in the JSON is not read, and the parsed value is logged at verbose
			// level.
			if (!json.isNull("backgroudUrl")) {
				this.backgroundUrl = json.getString("backgroudUrl");
				Log.v("TAG", "iconINFObackgroudUrl:"+this.backgroundUrl);
			}
			if (!json.isNull("bannerUrl")) {
				this.bannerUrl = json.getString("bannerUrl");
			}
			// Each icons element must be a JSON object and becomes an IconItem. Its constructor's
			// HttpException propagates without rewrapping.
			if (!json.isNull("icons")) {
				JSONArray jsonIcons = json.getJSONArray("icons");
				int size = jsonIcons.length();
				this.icons = new ArrayList<IconItem>(size);
				for (int i = 0; i < size; i++) {
					icons.add(new IconItem(jsonIcons.getJSONObject(i)));
				}
			}
			
		} catch (JSONException e) {
			// Wraps the parse error with the full input JSON appended after a colon.
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
