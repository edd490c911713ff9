package com.lorlanix.ui.widget;

import android.widget.LinearLayout;
import android.widget.TextView;

public class LabelLayout extends LinearLayout {
	private TextView label;
	
	/**
	 * The label field must be assigned first, or this throws NullPointerException.
	 */
	public void setLabelText(String text) {
		label.setText(text);
	}
	
	protected LabelLayout() {
		super(null);
	}
}
