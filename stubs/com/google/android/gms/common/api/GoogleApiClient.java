/*
 * Stand-in for Google Play services' API client (written from this project's callers): connect()
 * connects on the main thread and tells onConnected, as a client reaching Play services would.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private GoogleSignInOptions signInOptions;

		/**
		 * The failed listener is dropped in this stub, so onConnectionFailed is never called,
		 * unlike Play services, which calls it when a connection fails.
		 */
		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			if (options instanceof GoogleSignInOptions)
				signInOptions = (GoogleSignInOptions) options;
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Context context;
	private final ConnectionCallbacks callbacks;
	private final GoogleSignInOptions signInOptions;
	private boolean connecting;

	private GoogleApiClient(Builder builder) {
		context = builder.context;
		callbacks = builder.callbacks;
		signInOptions = builder.signInOptions;
	}

	public Context getContext() {
		return context;
	}

	public GoogleSignInOptions getSignInOptions() {
		return signInOptions;
	}

	/**
	 * In this stub connecting always succeeds, with a null hint.
	 */
	public void connect() {
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (connecting) {
					connecting = false;
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
	}
}
