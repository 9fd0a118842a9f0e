/* Stand-in for Google Play services' result callback (written from this project's callers). */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
	void onResult(R result);
}
