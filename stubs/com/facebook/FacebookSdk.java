/*
 * Stand-in for the Facebook SDK (written from this project's callers): initialisation keeps the
 * application context and loads the signed-in account's token kept from an earlier sign-in.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
	private static Context applicationContext;

	public static void sdkInitialize(Context context) {
		applicationContext = context.getApplicationContext();
		AccessToken.load(applicationContext);
	}

	public static Context getApplicationContext() {
		return applicationContext;
	}
}
