/*
 * Stand-in for the outside ads library, not the real one: that library is not part of this
 * build, and ads are not rebuilt here. It keeps the app compiling with only the members the app
 * calls. No ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Never loaded, so the listener is never called and show() is never reached by the app.
 */
public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
