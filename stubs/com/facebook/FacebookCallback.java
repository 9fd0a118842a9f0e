/* Stand-in for the Facebook SDK's result callback (written from this project's callers). */
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
