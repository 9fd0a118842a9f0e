/* Stand-in for Google Play services' connection result (written from this project's callers). */
package com.google.android.gms.common;

public final class ConnectionResult {
	private ConnectionResult() {
	}
}
