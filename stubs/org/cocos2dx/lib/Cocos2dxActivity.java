/*
 * Stand-in for the cocos2d-x engine's host activity (the engine is not rebuilt here): an Activity
 * whose content is a FrameLayout, with the GL thread taken to be the main thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
	private FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);
	}

	public FrameLayout getContextLayout() {
		return mFrameLayout;
	}

	public void runOnGLThread(Runnable runnable) {
		runOnUiThread(runnable);
	}

	public void showEditTextDialog(String title, String message, int maxLength, int inputMode,
			int inputFlag, int returnType) {
	}
}
