package com.norlaza;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * An on-screen keyboard drawn by a KeyboardView of the app's own layouts (res/xml), typing into
 * one registered EditText instead of the system keyboard. Without a KeyboardView it does nothing.
 */
public class cryptoKeyboard {

	/**
	 * The window showing the keyboard when its view has no layout of its own; null otherwise.
	 */
	public PopupWindow popup = null;

	private final KeyboardView keyboardView;
	private EditText editText = null;
	private int xmlKeyboard;
	private boolean bMultiLine = false;

	/**
	 * The layout is loaded with the view's context, so context may be null.
	 */
	public cryptoKeyboard(Context context, KeyboardView view, int xmlKeyboard) {
		keyboardView = view;
		if (null == view) return;
		keyboardUpdate(xmlKeyboard, view);
		view.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
			@Override
			public void onKey(int primaryCode, int[] keyCodes) {
				if (null == editText) return;
				switch (primaryCode) {
				case Keyboard.KEYCODE_DELETE:
					// With no selection the character before the cursor is selected, then removed.
					if (editText.getSelectionStart() == editText.getSelectionEnd() && editText.getSelectionStart() > 0)
						editText.setSelection(editText.getSelectionStart() - 1, editText.getSelectionEnd());
					onText("");
					break;
				case Keyboard.KEYCODE_SHIFT:
					keyboardView.setShifted(!keyboardView.isShifted());
					break;
				case Keyboard.KEYCODE_MODE_CHANGE:
					keyboardUpdate(R.xml.cyrillic == cryptoKeyboard.this.xmlKeyboard ? R.xml.total_keyboard : R.xml.cyrillic, keyboardView);
					break;
				case '\n':
					if (bMultiLine) {
						onText("\n");
						break;
					}
					// A single-line field takes Enter as done.
				case Keyboard.KEYCODE_DONE:
					hideKeyboard();
					break;
				default:
					String strKey = String.valueOf((char) primaryCode);
					onText(keyboardView.isShifted() ? strKey.toUpperCase() : strKey);
				}
			}

			@Override
			public void onText(CharSequence text) {
				if (null == editText) return;
				// The text replaces the selection, or goes in at the cursor.
				int start = Math.max(0, editText.getSelectionStart()), end = Math.max(0, editText.getSelectionEnd());
				editText.getText().replace(Math.min(start, end), Math.max(start, end), text);
			}

			@Override public void onPress(int primaryCode) {}
			@Override public void onRelease(int primaryCode) {}
			@Override public void swipeLeft() {}
			@Override public void swipeRight() {}
			@Override public void swipeDown() {}
			@Override public void swipeUp() {}
		});
	}

	/**
	 * Makes et the field the keys type into, keeps the system keyboard away from it and shows this
	 * keyboard. Callers pass -1 or the keyboard view's id: there is one view, so id is not used.
	 */
	public void registerEditText(int id, EditText et) {
		if (null == keyboardView) return;
		if (Build.VERSION.SDK_INT >= 21) et.setShowSoftInputOnFocus(false);
		showKeyboard(et);
	}

	public void showKeyboard(EditText et) {
		if (null == keyboardView) return;
		editText = et;
		if (et.getSelectionStart() < 0) et.setSelection(et.length()); // no cursor yet: keys add at the end
		keyboardView.setVisibility(View.VISIBLE);
		((InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(et.getWindowToken(), 0);
		// A view that is in no layout, for a field already on screen, is shown in a popup at
		// the bottom of the field's window.
		if (null == popup && null == keyboardView.getParent() && null != et.getWindowToken()) {
			popup = new PopupWindow(keyboardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popup.setOnDismissListener(() -> popup = null);
			popup.showAtLocation(et.getRootView(), Gravity.BOTTOM, 0, 0);
		}
	}

	public void hideKeyboard() {
		if (null != popup) popup.dismiss();
		if (null != keyboardView) keyboardView.setVisibility(View.GONE);
	}

	public boolean isKeyboardVisible() {
		return null != keyboardView && View.VISIBLE == keyboardView.getVisibility();
	}

	/**
	 * From now on Enter gives a new line instead of closing the keyboard.
	 */
	public void prepareKeyboardToMultiLine() {
		bMultiLine = true;
	}

	/**
	 * Puts the layout xmlKeyboard on the keyboard view, loaded with v's context.
	 */
	public void keyboardUpdate(int xmlKeyboard, View v) {
		if (null == keyboardView) return;
		this.xmlKeyboard = xmlKeyboard;
		keyboardView.setKeyboard(new Keyboard(v.getContext(), xmlKeyboard));
	}
}
