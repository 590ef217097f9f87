/*
 * Holds two public string fields: an error page value and a message.
 */
package com.selnotix.emp.android.model;

public class ErrorInfo {
	public String errorPage;
	public String message;
}
