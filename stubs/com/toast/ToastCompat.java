/*
 * Stand-in for the outside toast library, not the real one: that library is not part of this
 * build. It keeps the app compiling with only the members the app calls, forwarding each to the
 * base toast, without the library's guard against a window that is already gone.
 */
package com.toast;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

public class ToastCompat extends Toast {

	private final Toast base;

	public ToastCompat(Context context, Toast base) {
		super(context);
		this.base = base;
	}

	@Override
	public void setView(View view) {
		base.setView(view);
	}

	@Override
	public void setDuration(int duration) {
		base.setDuration(duration);
	}

	@Override
	public void setGravity(int gravity, int xOffset, int yOffset) {
		base.setGravity(gravity, xOffset, yOffset);
	}

	@Override
	public void show() {
		base.show();
	}
}
