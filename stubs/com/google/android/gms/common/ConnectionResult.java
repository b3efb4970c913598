/*
 * Stand-in for the outside services library, not the real one: that library is not part of this
 * build. It keeps the app compiling with only the members the app calls, and answers from the
 * device itself whether the services package is installed.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
