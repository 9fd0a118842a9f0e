/*
 * Stand-in for the store's billing service (the binder bound through the intent
 * "com.android.vending.billing.InAppBillingService.BIND", package "com.android.vending"); the
 * start and the tests register it with Robolectric's bindService shadow. It answers unpaid:
 * billing is supported, the buy intent starts StandInStoreActivity, and its answer carries
 * RESPONSE_CODE 4 (item unavailable) and no purchase, so nothing is ever bought or owned.
 * It holds an RSA key pair made at run time; publicKey() is what the pay config hands the client.
 * The service made last (current) is the one the store screen answers for.
 * Only test code sets paid = true: then answer() makes a real purchase signed with SHA1withRSA,
 * which getPurchases lists until consumePurchase removes it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends IInAppBillingService.Stub {
	/** The service made last: the one the store screen and the pay server use. */
	public static StandInBillingService current;

	/** Switched on by test code only: the store screen then completes a signed purchase. */
	public boolean paid;

	private static final KeyPair KEYS;

	static {
		try {
			KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
			gen.initialize(2048);
			KEYS = gen.generateKeyPair();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private final Context context;
	/** purchase token -> {sku, purchase JSON, signature} of the owned, unconsumed purchases */
	private final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	private int orders;

	public StandInBillingService(Context context) {
		this.context = context.getApplicationContext();
		current = this;
	}

	/** The public key (made once per run) as base64 of its X.509 encoding. */
	public static String publicKey() {
		return Base64.encodeToString(KEYS.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/** Signs data with SHA1withRSA under the private key, base64. */
	public static String sign(String data) throws Exception {
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(KEYS.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, StandInStoreActivity.class)
				.putExtra("packageName", packageName)
				.putExtra("productId", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return b;
	}

	/** The store screen's answer to its intent (the activity result data). */
	public synchronized Intent answer(Intent screen) {
		Intent result = new Intent();
		if (!paid)
			return result.putExtra("RESPONSE_CODE", 4);
		try {
			orders++;
			String token = "token-" + orders + "-" + System.nanoTime();
			String data = new JSONObject()
					.put("orderId", "GPA.standin-" + orders)
					.put("packageName", screen.getStringExtra("packageName"))
					.put("productId", screen.getStringExtra("productId"))
					.put("purchaseTime", System.currentTimeMillis())
					.put("purchaseState", 0)
					.put("developerPayload", screen.getStringExtra("developerPayload"))
					.put("purchaseToken", token).toString();
			String signature = sign(data);
			owned.put(token, new String[] {screen.getStringExtra("productId"), data, signature});
			return result.putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", signature);
		} catch (Exception e) {
			return result.putExtra("RESPONSE_CODE", 6);
		}
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] p : owned.values()) {
			skus.add(p[0]);
			data.add(p[1]);
			signatures.add(p[2]);
		}
		Bundle b = new Bundle();
		b.putInt("RESPONSE_CODE", 0);
		b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return b;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}
}
