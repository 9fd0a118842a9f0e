/*
 * Parses the store's purchase JSON once, in the constructor, and keeps the raw text and its
 * signature unchanged, so the signature can later be checked against exactly the bytes the store
 * signed. The product id, developer payload and purchase token are read out of that JSON for the
 * callers' lookups.
 */
package com.googleplay.pay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store purchase: the purchase JSON as the store signed it, its signature and the fields
 * read from it.
 */
public class Purchase {
	private String mOriginalJson;
	private String mSignature;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	/**
	 * Throws JSONException on text that is not a JSON object, before any field is set.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
		// optString gives an empty string rather than null when the key is missing, so a purchase
		// without one of these keys still builds.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
