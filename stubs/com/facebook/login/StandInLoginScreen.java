/*
 * Stand-in for the Facebook SDK's sign-in screen (written from this project's callers): started by
 * LoginManager for result; whoever runs the app answers it, RESULT_OK with the account extras
 * "user_id", "token" (and optionally "name", "email"), or RESULT_CANCELED.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInLoginScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Facebook sign-in (stand-in), asked for " + getIntent().getStringArrayListExtra("permissions"));
		setContentView(text);
	}
}
