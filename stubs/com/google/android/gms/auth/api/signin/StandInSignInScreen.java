/*
 * Stand-in for Google Play services' sign-in screen (written from this project's callers): started
 * for result with the intent of GoogleSignInApi.getSignInIntent; whoever runs the app answers it,
 * RESULT_OK with the account extras "id", "name", "id_token", or RESULT_CANCELED without them.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInSignInScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Google sign-in (stand-in) for " + getIntent().getStringExtra("server_client_id"));
		setContentView(text);
	}
}
