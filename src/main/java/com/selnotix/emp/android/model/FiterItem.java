/*
 * An empty class with no fields or methods.
 */
package com.selnotix.emp.android.model;

public class FiterItem {
	
}
