/*
 * Binds a guest either to an e-mail account, using the shared fields and a bind button, or to
 * Facebook or Google, using icons in the same row as the back link. An icon is added to that row
 * only when its app id in UserConfig is not empty. The Google icon sits right of the Facebook icon
 * only when Facebook is shown.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollarix.sdk.UserConfig;
import com.sollarix.sdk.util.Util;

/**
 * 游客绑定布局: binds the guest to an e-mail account (fields and bind button) or to Facebook or
 * Google (their buttons, each shown when its app id is set), with a link back to the game.
 */
public class GuestBindLayout extends PanelLayout {
	/**
	 * Lets the Google icon be placed relative to the Facebook icon inside the row.
	 */
	public static final int ID_FB = 1004;
	private Button mBindBtn;
	private TextView mBackTv;
	private ImageView fbView;
	private ImageView gpView;

	public GuestBindLayout(Context context) {
		super(context, 764, "a8_bind_title");
		addEdits();
		mBindBtn = addButton("a8_bind_btn_text", ID_EDIT);
		mBackTv = addLinkRow("a8_back_game", 111, 28);
		// The icons go into the row that holds the back link, which the code treats as a
		// RelativeLayout.
		RelativeLayout row = (RelativeLayout) mBackTv.getParent();
		// 111 design pixels, the same size passed to addLinkRow just above.
		int size = Util.getInt(context, 111);
		fbView = new ImageView(context);
		fbView.setBackgroundResource(Util.getDrawableId(context, "a8_facebook_login_btn"));
		fbView.setId(ID_FB);
		if (!"".equals(UserConfig.FACEBOOK_APP_ID))
			row.addView(fbView, new RelativeLayout.LayoutParams(size, size));
		gpView = new ImageView(context);
		gpView.setBackgroundResource(Util.getDrawableId(context, "a8_google_login_btn"));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		// Without the Facebook icon there is no ID_FB in the row, so the Google icon keeps the
		// row's default place and gets no left margin.
		if (!"".equals(UserConfig.FACEBOOK_APP_ID)) {
			lp.addRule(RelativeLayout.RIGHT_OF, ID_FB);
			lp.leftMargin = Util.getInt(context, 45);
		}
		if (!"".equals(UserConfig.GOOGLEPLAY_APP_ID))
			row.addView(gpView, lp);
	}

	public interface onButtonsClickListener {
		public void onLinkClick(View v);

		public void onBindClick(View v);

		public void onBindFBClick(View v);

		public void onBindGPClick(View v);
	}

	/**
	 * Listeners are attached to both icons even when one is not in the row; an icon that is not
	 * added cannot be clicked.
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
		fbView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onBindFBClick(v);
			}
		});
		gpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onBindGPClick(v);
			}
		});
	}

	public String getUser() {
		// Reads the field at the time of the call, like getPassword.
		return mUserNameEdit.getText();
	}

	public String getPassword() {
		return mPwdEdit.getText();
	}
}
