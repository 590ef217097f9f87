/*
 * Checked exception for request, status and parse failures in the HTTP layer and the JSON model
 * classes.
 */
package com.selnotix.emp.android.api.http;

public class HttpException extends Exception {

	public HttpException(String msg) {
		super(msg);
	}

	public HttpException(Exception cause) {
		super(cause);
	}

	public HttpException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
