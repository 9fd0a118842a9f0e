/*
 * Stand-in for the Facebook SDK's share screen (written from this project's callers): started by
 * ShareDialog.show for result; whoever runs the app answers it, RESULT_OK (optionally with "post_id",
 * or with "error" for a failed share) or RESULT_CANCELED.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class StandInShareScreen extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Facebook share (stand-in): " + getIntent().getStringExtra("title") + " " + getIntent().getStringExtra("link"));
		setContentView(text);
	}
}
