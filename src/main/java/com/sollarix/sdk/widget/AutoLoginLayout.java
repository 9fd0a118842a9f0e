/*
 * Shows a panel saying the last account is being signed in again, with a switch-account button
 * under it. The account is read once, in the constructor, from the database entry with the newest
 * sign-in time.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.db.DBUtil;
import com.sollarix.sdk.model.UserTO;
import com.sollarix.sdk.util.Util;

/**
 * 自动登录布局: shows the last account being signed in again, with a button to switch account.
 */
public class AutoLoginLayout extends PanelLayout {
	private Button mSwitchBtn;

	public AutoLoginLayout(Context context) {
		super(context, 420, "a8_login_title");
		// A limit of 1 returns only the newest account; with an empty table the array is empty and
		// the text shows the tip alone.
		UserTO[] users = DBUtil.getInstance(context).getAllUser(1);
		TextView tv = new TextView(context);
		tv.setText((users.length > 0 ? users[0].getUserName() : "") + Util.getString(context, "a8_auto_login_tips"));
		tv.setTextColor(Util.getColor(context, "a8_login_edit_bg"));
		tv.setTextSize(Util.getTextSize(context, 42));
		// The same ID_EDIT id is passed to addButton below, which ties the button's place to this
		// text.
		tv.setId(ID_EDIT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Util.getInt(context, 884),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, ID_TITLE);
		lp.addRule(RelativeLayout.ALIGN_LEFT, ID_TITLE);
		tv.setLayoutParams(lp);
		mLayout.addView(tv);
		mSwitchBtn = addButton("a8_switch_account", ID_EDIT);
	}

	/**
	 * Until this is called, clicks on the switch button do nothing.
	 */
	public void setOnSwitchAccountButtonClickListener(final onButtonClickListener l) {
		mSwitchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onButtonClick(v);
			}
		});
	}
}
