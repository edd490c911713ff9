/*
 * Hides the soft keyboard for a view's window through an injected InputMethodManager, which
 * setInputMethodManager must supply before hideKeyboard is called.
 */
package com.socialize.ui.helper;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {
	
	private InputMethodManager inputMethodManager;
	
	public void hideKeyboard(View view) {
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public void setInputMethodManager(InputMethodManager inputMethodManager) {
		this.inputMethodManager = inputMethodManager;
	}

}
