/*
 * Signals a response body that could not be parsed as JSON.
 */
package com.selnotix.emp.android.api.http;

public class ResponseException extends HttpException {

	public ResponseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
