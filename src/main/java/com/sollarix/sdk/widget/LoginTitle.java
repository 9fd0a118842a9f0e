/*
 * Draws a form title as a single bold text line, vertically centred in its row; the text is set
 * later through setTitle.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollarix.sdk.util.Util;

/**
 * 标题: the title line of a form.
 */
public class LoginTitle extends LinearLayout {
	private TextView mTitle;

	public LoginTitle(Context context) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		mTitle = new TextView(context);
		mTitle.setTextColor(Util.getColor(context, "a8_login_edit_bg"));
		mTitle.setTextSize(Util.getTextSize(context, 52));
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		// Dropping the font padding keeps the text box tight, so the title lines up with the views
		// placed against it.
		mTitle.setIncludeFontPadding(false);
		addView(mTitle);
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}
}
