/*
 * Builds the register form on PanelLayout: a panel 620 high with the e-mail and password fields,
 * the register button under the fields, and a back link in a row 50 high placed 70 below the
 * button. One onButtonsClickListener receives both clicks, and the getters return the fields'
 * current text.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 注册界面布局: e-mail and password fields, the register button and a link back.
 */
public class RegisterLayout extends PanelLayout {
	private Button mRegisterBtn;
	private TextView mBackTv;

	public RegisterLayout(Context context) {
		super(context, 620, "a8_register_title");
		addEdits();
		mRegisterBtn = addButton("a8_register_btn_text", ID_EDIT);
		mBackTv = addLinkRow("a8_back_login_link_text", 50, 70);
	}

	public interface onButtonsClickListener {
		public void onRegisterClick(View v);

		public void onBackClick(View v);
	}

	/**
	 * Each call replaces the click listeners set on both views by an earlier call.
	 */
	public void setOnButtonClickListener(final onButtonsClickListener l) {
		mRegisterBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onRegisterClick(v);
			}
		});
		mBackTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onBackClick(v);
			}
		});
	}

	public String getUserName() {
		return mUserNameEdit.getText();
	}

	public String getPwd() {
		return mPwdEdit.getText();
	}
}
