/*
 * Stand-in for the outside ads library, not the real one: that library is not part of this
 * build, and ads are not rebuilt here. It keeps the app compiling with only the members the app
 * calls. No ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

	public static void initialize(Context context, String applicationCode) {
	}
}
