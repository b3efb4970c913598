/*
 * Stand-in for the outside ads library, not the real one: that library is not part of this
 * build, and ads are not rebuilt here. It keeps the app compiling with only the members the app
 * calls. No ad is ever loaded or shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * An empty banner view: the layout can hold it, and it never loads anything.
 */
public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void destroy() {
	}
}
