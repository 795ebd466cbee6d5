/*
 * Holds one public string constant, CUSTOM_ACTION, for use elsewhere in the app.
 */
package com.prinodor.remind;

public class Constants {

	public static final String CUSTOM_ACTION = "LogoActivity";
	
}
