/*
 * Caller-facing result: the raw body on HTTP 200, otherwise a bare failure signal.
 */
package com.sollarix.sdk.http;

public interface HttpReqListener {

	public void onSuccess(String resp);
	
	public void onFailure();
}
