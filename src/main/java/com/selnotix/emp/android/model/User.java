/*
 * Holds a user's login name, password, display name and session timeout. The JSON constructor
 * fills only username and timeout; login name and password are set only through setters.
 */
package com.selnotix.emp.android.model;

import com.selnotix.emp.android.api.http.HttpException;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	private String loginName;
	private String password;
	private String username;
	private String timeout;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** 会话的有效时长，单位秒 */
	public int getTimerout() {
		return Integer.parseInt(timeout);
	}

	public User() {

	}

	public User(JSONObject json) throws HttpException {
		init(json);
	}

	private void init(JSONObject json) throws HttpException {
		try {
			if (!json.isNull("username")) {
				this.username = json.getString("username");
			}
			if (!json.isNull("timeout")) {
				this.timeout = json.getString("timeout");
			}
		} catch (JSONException e) {
			throw new HttpException(e.getMessage() + ":" + json.toString(), e);
		}
	}
}
