/*
 * Stand-in for Google Play services' sign-in API (written from this project's callers): the sign-in
 * intent opens the stand-in screen (StandInSignInScreen); its answer gives a successful result only
 * when it carries the account extras ("id", with "name" and "id_token"), as the screen gives them on
 * RESULT_OK, and none when there is no intent (the person backed out), as the service gives none;
 * sign-out answers success.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	public Intent getSignInIntent(GoogleApiClient client) {
		Intent intent = new Intent(client.getContext(), StandInSignInScreen.class);
		GoogleSignInOptions options = client.getSignInOptions();
		if (options != null)
			intent.putExtra("server_client_id", options.serverClientId).putExtra("request_email", options.requestEmail);
		return intent;
	}

	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		if (data == null)
			return null;
		String id = data.getStringExtra("id");
		if (TextUtils.isEmpty(id))
			return new GoogleSignInResult(null);
		return new GoogleSignInResult(new GoogleSignInAccount(id, data.getStringExtra("name"), data.getStringExtra("id_token")));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		return new PendingResult<Status>(new Status(0));
	}
}
