/*
 * Builds the content of the signed-in message: a background drawable around one line of text,
 * sized from design pixels.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollarix.sdk.util.Util;

/**
 * 登录成功提示: the view of the "signed in" toast.
 */
public class LoginedView extends LinearLayout {

	public LoginedView(Context context, String text) {
		super(context);
		setBackgroundResource(Util.getDrawableId(context, "a8_login_dialog_bg"));
		int p = Util.getInt(context, 30);
		// Vertical padding is half the horizontal padding; for example, 30 design pixels on a 1080
		// short side gives 30 px at the sides and 15 px above and below.
		setPadding(p, p / 2, p, p / 2);
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Util.getColor(context, "a8_login_edit_bg"));
		tv.setTextSize(Util.getTextSize(context, 40));
		addView(tv);
	}
}
