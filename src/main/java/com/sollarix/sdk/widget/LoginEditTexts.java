/*
 * Collects form fields in the order they are added and places them in a vertical column only when
 * show is called. Every field is given the same design width and height, scaled to the screen.
 */
package com.sollarix.sdk.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.sollarix.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框组: the fields of a form, one under the other.
 */
public class LoginEditTexts extends LinearLayout {
	private Context mContext;
	private List<SdkEditText> mEdits = new ArrayList<SdkEditText>();

	public LoginEditTexts(Context context) {
		super(context);
		mContext = context;
		setOrientation(VERTICAL);
	}

	public void addSdkEditText(SdkEditText edit) {
		mEdits.add(edit);
	}

	/** Lays out the added fields. */
	public void show() {
		// Clearing the children first lets show be called again without adding any field twice.
		removeAllViews();
		for (int i = 0; i < mEdits.size(); i++) {
			LayoutParams lp = new LayoutParams(Util.getInt(mContext, 884), Util.getInt(mContext, 100));
			// Only fields after the first get a top margin, so the gap is between fields and not
			// above the first.
			if (i > 0)
				lp.topMargin = Util.getInt(mContext, 20);
			addView(mEdits.get(i), lp);
		}
	}
}
