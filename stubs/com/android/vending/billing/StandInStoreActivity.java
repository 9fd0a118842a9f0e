/*
 * Stand-in for the store's buy screen, the activity that StandInBillingService's buy intent starts.
 * It answers at once with StandInBillingService.answer(its intent): while the service is unpaid,
 * RESULT_OK with RESPONSE_CODE 4 (item unavailable) and no purchase.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.os.Bundle;

public class StandInStoreActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK, StandInBillingService.current.answer(getIntent()));
		finish();
	}
}
