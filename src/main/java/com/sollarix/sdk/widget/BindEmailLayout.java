/*
 * Lets a guest create an e-mail account: the panel's shared fields, a bind button and a link back
 * to the game. The screen reads the typed values through getUser and getPassword once the bind
 * click arrives.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 绑定邮箱布局: e-mail and password fields for the guest's new account, the bind button and a
 * link back to the game.
 */
public class BindEmailLayout extends PanelLayout {
	private Button mBindBtn;
	private TextView mBackTv;

	public BindEmailLayout(Context context) {
		super(context, 620, "a8_bind_title");
		addEdits();
		mBindBtn = addButton("a8_bind_btn_text", ID_EDIT);
		mBackTv = addLinkRow("a8_back_game", 50, 70);
	}

	public interface onButtonsClickListener {
		public void onLinkClick(View v);

		public void onBindClick(View v);
	}

	/**
	 * Both clicks go to the one listener given here; until it is set, clicks do nothing.
	 */
	public void setOnButtonsClickListener(final onButtonsClickListener l) {
		mBindBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onBindClick(v);
			}
		});
		mBackTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onLinkClick(v);
			}
		});
	}

	public String getUser() {
		// Reads the field at the time of the call, so the screen calls it when it handles
		// onBindClick.
		return mUserNameEdit.getText();
	}

	public String getPassword() {
		return mPwdEdit.getText();
	}
}
