/* Stand-in for Google Play services' signed-in account (written from this project's callers). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id;
	private final String displayName;
	private final String idToken;

	GoogleSignInAccount(String id, String displayName, String idToken) {
		this.id = id;
		this.displayName = displayName;
		this.idToken = idToken;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getIdToken() {
		return idToken;
	}
}
