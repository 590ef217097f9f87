/*
 * Thrown by HttpClient when the server answers 401 or 403.
 */
package com.selnotix.emp.android.api.http;

public class HttpAuthException extends HttpException {

	public HttpAuthException(String msg) {
		super(msg);
	}
}
