package com.socialize.ui.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LabelLayout extends LinearLayout {
	private TextView label;
	
	/**
	 * The label must be handed in with setLabel first, or this throws NullPointerException.
	 */
	public void setLabelText(String text) {
		label.setText(text);
	}

	public void setLabel(TextView label) {
		this.label = label;
	}
	
	// A null context fails in View's constructor (ViewConfiguration.get), so the subclass passes its own.
	protected LabelLayout(Context context) {
		super(context);
	}
}
