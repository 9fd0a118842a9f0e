/*
 * Stand-in for Firebase's instance id (the push service is not reachable here): a token made once,
 * and refreshToken, which does what the service does when it issues a new token.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
	private String mToken;

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public synchronized String getToken() {
		if (mToken == null) {
			mToken = UUID.randomUUID().toString().replace("-", "");
		}
		return mToken;
	}

	/**
	 * Hook for a run or test: a new token, then onTokenRefresh() of every FirebaseInstanceIdService
	 * the app's manifest declares.
	 */
	public static void refreshToken(Context context) throws Exception {
		synchronized (INSTANCE) {
			INSTANCE.mToken = null;
		}
		ServiceInfo[] services = context.getPackageManager()
				.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
		for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
			Class<?> c = Class.forName(service.name);
			if (FirebaseInstanceIdService.class.isAssignableFrom(c)) {
				((FirebaseInstanceIdService) c.newInstance()).onTokenRefresh();
			}
		}
	}
}
