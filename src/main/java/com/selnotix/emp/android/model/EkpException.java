/*
 * A checked exception that carries another Exception as its cause.
 */
package com.selnotix.emp.android.model;

public class EkpException extends Exception {

	public EkpException(Exception e) {
        super(e);
    }
	
}
