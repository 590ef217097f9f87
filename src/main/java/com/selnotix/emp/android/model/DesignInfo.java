/*
 * Holds the server-supplied configuration for the client: service URLs, login and logout settings,
 * paging field names, search field names and a host and port. The JSON constructor fills the
 * fields through init, and the no-argument constructor leaves them null for the setters to fill.
 * Top-level keys map straight to fields, while the nested objects login, logout, list, search and
 * androidpn supply the prefixed groups. A key that is missing or JSON null leaves its field null.
 * A malformed value stops parsing with an HttpException.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignInfo {
	
	private String search;
	/**
	 * Filled from the modelNameField and keywordField keys of the nested search object, not from
	 * top-level keys.
	 */
	private String keywordFieldsearch;
	private String modelNameFieldsearch;
	private String ftSearchUrl;
	private String version;
	private String loginUrl;
	/**
	 * These four login settings, together with loginUrl, come from the nested login object's url,
	 * nameField, passwordField, redirectto and cookieUrl keys.
	 */
	private String loginNameField;
	private String loginPasswordField;
	private String loginRedirectto;
	private String loginCookieUrl;
	private String logoutUrl;
	private String configVersionUrl;
	private String menuDetailUrl;
	private String iconDetailUrl;
	/**
	 * The list settings come from the nested list object. listRowsize is kept as text, so callers
	 * that need a number must parse it.
	 */
	private String listStartField;
	private String listPagenoField;
	private String listRowsizeField;
	private String listRowsize;
	/**
	 * host and port come from the nested androidpn object. port is kept as a String, for example
	 * "5222" rather than an int.
	 */
	private String host;
	private String port;
	private String androidpn;
	private String settingMsgUrl;
	private String requestMsgUrl;

	public String getSearch() {
		return search;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getKeywordFieldsearch() {
		return keywordFieldsearch;
	}

	public void setKeywordFieldsearch(String keywordFieldsearch) {
		this.keywordFieldsearch = keywordFieldsearch;
	}

	public String getModelNameFieldsearch() {
		return modelNameFieldsearch;
	}

	public void setModelNameFieldsearch(String modelNameFieldsearch) {
		this.modelNameFieldsearch = modelNameFieldsearch;
	}

	public String getFtSearchUrl() {
		return ftSearchUrl;
	}

	public void setFtSearchUrl(String ftSearchUrl) {
		this.ftSearchUrl = ftSearchUrl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
	}

	public String getLoginNameField() {
		return loginNameField;
	}

	public void setLoginNameField(String loginNameField) {
		this.loginNameField = loginNameField;
	}

	public String getLoginPasswordField() {
		return loginPasswordField;
	}

	public void setLoginPasswordField(String loginPasswordField) {
		this.loginPasswordField = loginPasswordField;
	}

	public String getLoginRedirectto() {
		return loginRedirectto;
	}

	public void setLoginRedirectto(String loginRedirectto) {
		this.loginRedirectto = loginRedirectto;
	}

	public String getLoginCookieUrl() {
		return loginCookieUrl;
	}

	public void setLoginCookieUrl(String loginCookieUrl) {
		this.loginCookieUrl = loginCookieUrl;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	public String getConfigVersionUrl() {
		return configVersionUrl;
	}

	public void setConfigVersionUrl(String configVersionUrl) {
		this.configVersionUrl = configVersionUrl;
	}

	public String getMenuDetailUrl() {
		return menuDetailUrl;
	}

	public void setMenuDetailUrl(String menuDetailUrl) {
		this.menuDetailUrl = menuDetailUrl;
	}

	public String getIconDetailUrl() {
		return iconDetailUrl;
	}

	public void setIconDetailUrl(String iconDetailUrl) {
		this.iconDetailUrl = iconDetailUrl;
	}

	public String getListStartField() {
		return listStartField;
	}

	public void setListStartField(String listStartField) {
		this.listStartField = listStartField;
	}

	public String getListPagenoField() {
		return listPagenoField;
	}

	public void setListPagenoField(String listPagenoField) {
		this.listPagenoField = listPagenoField;
	}

	public String getListRowsizeField() {
		return listRowsizeField;
	}

	public void setListRowsizeField(String listRowsizeField) {
		this.listRowsizeField = listRowsizeField;
	}

	public String getListRowsize() {
		return listRowsize;
	}

	public void setListRowsize(String listRowsize) {
		this.listRowsize = listRowsize;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}


	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getAndroidpn() {
		return androidpn;
	}

	public void setAndroidpn(String androidpn) {
		this.androidpn = androidpn;
	}

	public String getSettingMsgUrl() {
		return settingMsgUrl;
	}

	public void setSettingMsgUrl(String settingMsgUrl) {
		this.settingMsgUrl = settingMsgUrl;
	}

	public String getRequestMsgUrl() {
		return requestMsgUrl;
	}

	public void setRequestMsgUrl(String requestMsgUrl) {
		this.requestMsgUrl = requestMsgUrl;
	}

	/**
	 * Parses at construction. Any JSONException during parsing reaches the caller as an
	 * HttpException, so no partly built instance is returned.
	 */
	public DesignInfo(JSONObject json) throws HttpException {
		init(json);
	}

	/**
	 * Leaves every field null. The values must then be supplied through the setters.
	 */
	public DesignInfo() {
	}

	private void init(JSONObject json) throws HttpException {
		try {
			// isNull is true both for an absent key and for an explicit JSON null, so either case
			// skips the assignment instead of throwing.
			if (!json.isNull("version")) {
				this.version = json.getString("version");
			}
			if (!json.isNull("configVersionUrl")) {
				this.configVersionUrl = json.getString("configVersionUrl");
			}
			if (!json.isNull("menuDetailUrl")) {
				this.menuDetailUrl = json.getString("menuDetailUrl");
			}
			if (!json.isNull("iconDetailUrl")) {
				this.iconDetailUrl = json.getString("iconDetailUrl");
			}
			if (!json.isNull("ftSearchUrl")) {
				this.ftSearchUrl = json.getString("ftSearchUrl");
			}
			if (!json.isNull("requestMsgUrl")) {
				this.requestMsgUrl = json.getString("requestMsgUrl");
			}
			if (!json.isNull("settingMsgUrl")) {
				this.settingMsgUrl = json.getString("settingMsgUrl");
			}

			// getJSONObject throws JSONException if login holds something other than an object,
			// such as a string. The catch below turns that into an HttpException. For example,
			// {"login":{"url":"/l"}} sets loginUrl to "/l" and leaves the other login fields null.
			if (!json.isNull("login")) {
				JSONObject jsonLogin = json.getJSONObject("login");
				if (!jsonLogin.isNull("url")) {
					this.loginUrl = jsonLogin.getString("url");
				}
				if (!jsonLogin.isNull("nameField")) {
					this.loginNameField = jsonLogin.getString("nameField");
				}
				if (!jsonLogin.isNull("passwordField")) {
					this.loginPasswordField = jsonLogin
							.getString("passwordField");
				}
				if (!jsonLogin.isNull("redirectto")) {
					this.loginRedirectto = jsonLogin.getString("redirectto");
				}
				if (!jsonLogin.isNull("cookieUrl")) {
					this.loginCookieUrl = jsonLogin.getString("cookieUrl");
				}
			}
			// The logout object contributes only its url key, and only to logoutUrl.
			if (!json.isNull("logout")) {
				JSONObject jsonLogout = json.getJSONObject("logout");
				if (!jsonLogout.isNull("url")) {
					this.logoutUrl = jsonLogout.getString("url");
				}
			}
			// The list object is read only when present. An empty object {} leaves all four list
			// fields null.
			if (!json.isNull("list")) {
				JSONObject jsonList = json.getJSONObject("list");
				if (!jsonList.isNull("startField")) {
					this.listStartField = jsonList.getString("startField");
				}
				if (!jsonList.isNull("pagenoField")) {
					this.listPagenoField = jsonList.getString("pagenoField");
				}
				if (!jsonList.isNull("rowsizeField")) {
					this.listRowsizeField = jsonList.getString("rowsizeField");
				}
				if (!jsonList.isNull("rowsize")) {
					this.listRowsize = jsonList.getString("rowsize");
				}
			}
			
			// The search object's two keys land in the fields ending in Fieldsearch. The local
			// name jsonList here refers to the search object.
			if (!json.isNull("search")) {
				JSONObject jsonList = json.getJSONObject("search");
				if (!jsonList.isNull("modelNameField")) {
					this.modelNameFieldsearch = jsonList.getString("modelNameField");
				}
				if (!jsonList.isNull("keywordField")) {
					this.keywordFieldsearch = jsonList.getString("keywordField");
				}
			}

			// Both host and port are read from this nested object. If it is absent, both stay
			// null.
			if (!json.isNull("androidpn")) {
				JSONObject jsonpn = json.getJSONObject("androidpn");
				if (!jsonpn.isNull("host")) {
					this.host = jsonpn.getString("host");
				}
				if (!jsonpn.isNull("port")) {
					this.port = jsonpn.getString("port");
				}
			}
			
		} catch (JSONException e) {
			// The exception message is the parser's message, a colon, then the whole input JSON,
			// so the failing document can be inspected from the error alone.
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}

}
