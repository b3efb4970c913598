/*
 * Stand-in for the outside services library, not the real one: that library is not part of this
 * build. It keeps the app compiling with only the members the app calls, and answers from the
 * device itself whether the services package is installed.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

	public static GoogleApiAvailability getInstance() {
		return new GoogleApiAvailability();
	}

	/**
	 * SUCCESS when the package com.google.android.gms is installed, SERVICE_MISSING otherwise.
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}
}
