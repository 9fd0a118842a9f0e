/*
 * A one-method callback that receives the view that was clicked.
 */
package com.sollarix.sdk.widget;

import android.view.View;

/**
 * 按钮点击回调
 */
public interface onButtonClickListener {
	public void onButtonClick(View v);
}
