/*
 * Receives Firebase instance ID token refreshes and forwards each new token to the push adapter
 * under code 60000, the same code PushFirebase uses for a token it finds at start-up.
 */
package com.game.framework;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
	private static final String LOG_TAG = "MyFirebaseMessagingService";

    /**
     * Called when the InstanceID token is generated or updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogD("Refreshed token: " + refreshedToken);

        // getmAdapter is null until a PushFirebase has been constructed.
        PushWrapper.onActionResult(PushFirebase.getmAdapter(), 60000, refreshedToken);
    }
    
	public void LogE(String msg, Exception e) {
		if (null == e) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}

	public void LogD(String msg) {
		try {
			PluginHelper.LogD(LOG_TAG, msg);
		} catch (Exception e) {
			LogE("LogD error", e);
		}
	}
}
