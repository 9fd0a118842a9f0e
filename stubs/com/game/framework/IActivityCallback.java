/*
 * Part of a small working replacement of the plugin framework (outside code not served here):
 * activity events that PluginWrapper hands to every registered callback.
 */
package com.game.framework;

import android.content.Intent;

public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onPause();

	void onResume();

	void onNewIntent(Intent intent);

	void onDestroy();

	void onRestart();

	void onStop();
}
