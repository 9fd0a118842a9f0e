/*
 * startSetup must succeed before any other call does work, because mSetupDone and mService gate
 * both the purchase flow and runAsync. mAsyncOperation holds the name of the one running
 * operation. flagStartAsync sets it and flagEndAsync clears it, and flagEndAsync also carries out
 * a dispose that was put off. A purchase spans two calls: launchPurchaseFlow stores the request
 * code and listener, and the activity result must then be passed to handleActivityResult.
 */
package com.googleplay.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Pays through the store's in-app billing service (API version 3, "inapp" items): binds the
 * service, checks that it supports in-app billing, starts its buy screen and reads the answer,
 * checks each purchase's signature (SHA1withRSA) against the app's public key, lists the owned
 * purchases and consumes them. One asynchronous operation runs at a time; queries and consumes
 * work on a background thread and call their listener on the main thread.
 */
public class IabHelper {
	// response codes of the billing service
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * unavailable() also returns this code for every local case with no usable service.
	 */
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// this helper's own failures
	public static final int ERR_REMOTE = -1;
	public static final int ERR_BAD_RESPONSE = -2;
	public static final int ERR_VERIFICATION = -3;
	public static final int ERR_SEND_INTENT = -4;
	public static final int ERR_CANCELLED = -5;

	private static final String TAG = "IabHelper";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";

	private final Context mContext;
	private final String mPublicKey;
	/**
	 * Used to deliver every asynchronous result, and every failure caused by missing setup, on the
	 * main thread.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/**
	 * True only when isBillingSupported answered 0; dispose sets it back to false.
	 */
	private boolean mSetupDone;
	/**
	 * Once set, a connection that arrives late is ignored.
	 */
	private boolean mDisposed;
	private boolean mDisposeAfterAsync;
	/**
	 * Not null while an operation runs; Job also puts it in its error messages.
	 */
	private String mAsyncOperation;
	private int mRequestCode;
	/**
	 * Not null only while a started buy screen waits for its answer.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** Thrown when an asynchronous operation is asked for while another one runs. */
	public static class IabAsyncInProgressException extends Exception {
		public IabAsyncInProgressException(String message) {
			super(message);
		}
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		// Keeping the application context means the service binding is not tied to one activity.
		mContext = ctx.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	/** Binds the billing service; the listener hears whether in-app billing can be used. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				if (mDisposed)
					return;
				mService = IInAppBillingService.Stub.asInterface(binder);
				if (mService == null) {
					listener.onIabSetupFinished(unavailable());
					return;
				}
				IabResult result;
				try {
					int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					// Any response other than 0 leaves setup incomplete, so later calls report
					// code 3.
					mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
					result = new IabResult(response, mSetupDone ? "Setup successful" : "In-app billing not supported");
				} catch (RemoteException e) {
					result = new IabResult(ERR_REMOTE, "Remote exception during setup");
				}
				logDebug("Setup: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Only mService is cleared. mSetupDone stays true, but later calls find mService
				// null and report unavailable.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// The package makes the bind intent explicit, which newer Android versions require for
		// bindService.
		intent.setPackage("com.android.vending");
		boolean bound = false;
		try {
			bound = mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			logDebug("bindService: " + e);
		}
		if (!bound) {
			// Clearing the connection keeps dispose from unbinding a service that was never bound.
			mConnection = null;
			listener.onIabSetupFinished(unavailable());
		}
	}

	/**
	 * Starts the store's buy screen for the item with extraData as developer payload; the answer
	 * comes back through handleActivityResult with requestCode.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		// Without setup the listener hears code 3 at once. No async flag is taken and nothing is
		// thrown.
		if (!mSetupDone || mService == null) {
			listener.onIabPurchaseFinished(unavailable(), null);
			return;
		}
		// Throws if another operation is running; in that case the listener is never called.
		flagStartAsync("launchPurchaseFlow");
		IabResult failure;
		try {
			Bundle buy = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = responseCode(buy);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pi = buy.getParcelable("BUY_INTENT");
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				logDebug("Starting the buy screen for " + sku);
				// Returns while still holding the async flag, which only handleActivityResult
				// releases. If the result never reaches it, later operations throw
				// IabAsyncInProgressException.
				act.startIntentSenderForResult(pi.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy " + sku);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(ERR_SEND_INTENT, "Could not start the buy screen");
		} catch (RemoteException e) {
			failure = new IabResult(ERR_REMOTE, "Remote exception while starting the purchase");
		}
		// The failure path releases the listener and the flag before reporting, so the listener
		// can start another operation.
		mPurchaseListener = null;
		flagEndAsync();
		listener.onIabPurchaseFinished(failure, null);
	}

	/**
	 * Reads the buy screen's answer. Returns false when the result is not the one the purchase
	 * flow waits for.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A second call with the same code returns false, because the first call cleared the
		// listener. Any call after dispose also returns false.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		// The flag is freed before the listener runs, so the listener may start consumeAsync right
		// away.
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		int response = data == null ? ERR_BAD_RESPONSE : responseCode(data.getExtras());
		// Cancellation is checked first, so a cancelled screen reports -5 whatever response code
		// came with it.
		if (resultCode == Activity.RESULT_CANCELED) {
			result = new IabResult(ERR_CANCELLED, "Purchase cancelled");
		} else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
			result = new IabResult(response, "Purchase failed");
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// Parsing runs before the check, and a parse error gives -2. A failed check drops
				// the purchase, so the listener never receives an unverified one.
				purchase = new Purchase(json, signature);
				if (verify(json, signature)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful");
				} else {
					result = new IabResult(ERR_VERIFICATION, "Signature verification failed for " + purchase.getSku());
					purchase = null;
				}
			} catch (Exception e) {
				result = new IabResult(ERR_BAD_RESPONSE, "Unreadable purchase data");
			}
		}
		logDebug("Purchase result: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the owned purchases whose signature holds; the listener runs on the main thread. */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
		// Created outside the job so that report can pass it along even on failure. If a later
		// page fails, it still holds the purchases from earlier pages.
		final Inventory inv = new Inventory();
		runAsync("queryInventory", new Job() {
			IabResult work() throws Exception {
				String token = null;
				// The first request has no token, and the loop stops when the service returns no
				// continuation token or an empty one.
				do {
					Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
					int response = responseCode(owned);
					if (response != BILLING_RESPONSE_RESULT_OK)
						return new IabResult(response, "Unable to list owned purchases");
					ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					// Assumes the two lists are present and the same length. A null list throws,
					// and Job.run reports that as -2.
					for (int i = 0; i < data.size(); i++) {
						if (verify(data.get(i), signatures.get(i)))
							inv.addPurchase(new Purchase(data.get(i), signatures.get(i)));
						else
							logDebug("Skipping an owned purchase with a bad signature: " + data.get(i));
					}
					token = owned.getString("INAPP_CONTINUATION_TOKEN");
				} while (!TextUtils.isEmpty(token));
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory listed");
			}

			void report(IabResult result) {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	/** Consumes the purchase so the item can be bought again; the listener runs on the main thread. */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		runAsync("consume", new Job() {
			IabResult work() throws Exception {
				// An empty token gives -2 without calling the service.
				if (TextUtils.isEmpty(purchase.getToken()))
					return new IabResult(ERR_BAD_RESPONSE, "No purchase token for " + purchase.getSku());
				int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
				return new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK ? "Consumed " : "Error consuming ") + purchase.getSku());
			}

			void report(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Unbinds the billing service now, or when the running asynchronous operation ends. */
	public synchronized void disposeWhenFinished() {
		// If an operation is running, the unbind is left for flagEndAsync.
		if (mAsyncOperation != null)
			mDisposeAfterAsync = true;
		else
			dispose();
	}

	private synchronized void dispose() {
		logDebug("Disposing.");
		mSetupDone = false;
		// Setting this makes any late onServiceConnected a no-op. Clearing the purchase listener
		// below makes later activity results return false.
		mDisposed = true;
		if (mConnection != null)
			mContext.unbindService(mConnection);
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
	}

	private abstract class Job implements Runnable {
		abstract IabResult work() throws Exception;

		abstract void report(IabResult result);

		/**
		 * Runs on its own thread. A RemoteException becomes -1, and any other exception, including
		 * a null list, becomes -2.
		 */
		public void run() {
			IabResult r;
			try {
				r = work();
			} catch (RemoteException e) {
				// mAsyncOperation is read before flagEndAsync clears it, so messages still name
				// the operation.
				r = new IabResult(ERR_REMOTE, "Remote exception during " + mAsyncOperation);
			} catch (Exception e) {
				r = new IabResult(ERR_BAD_RESPONSE, "Bad response during " + mAsyncOperation + ": " + e);
			}
			logDebug(mAsyncOperation + ": " + r);
			// The flag is cleared before the report is posted, so the listener on the main thread
			// can start the next operation.
			flagEndAsync();
			final IabResult result = r;
			mMain.post(new Runnable() {
				public void run() {
					report(result);
				}
			});
		}
	}

	private void runAsync(String operation, Job job) throws IabAsyncInProgressException {
		// Without setup, the job never runs. Its report gets code 3, posted to the main thread
		// like a normal result, and no flag is taken.
		if (!mSetupDone || mService == null) {
			final Job failed = job;
			mMain.post(new Runnable() {
				public void run() {
					failed.report(unavailable());
				}
			});
			return;
		}
		flagStartAsync(operation);
		new Thread(job).start();
	}

	private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
		// For example, asking to consume during a query throws "Can't start consume while
		// queryInventory runs".
		if (mAsyncOperation != null)
			throw new IabAsyncInProgressException("Can't start " + operation + " while " + mAsyncOperation + " runs");
		mAsyncOperation = operation;
	}

	private synchronized void flagEndAsync() {
		mAsyncOperation = null;
		// A dispose put off by disposeWhenFinished happens here, once the running operation ends.
		if (mDisposeAfterAsync)
			dispose();
	}

	private static IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable");
	}

	private static int responseCode(Bundle b) {
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		// A missing bundle, a missing key or a non-numeric value gives -2. A stored Integer 0 or
		// Long 0 gives 0.
		return o instanceof Number ? ((Number) o).intValue() : ERR_BAD_RESPONSE;
	}

	/** True when signature is the SHA1withRSA signature of data under the app's public key. */
	private boolean verify(String data, String signature) {
		// Empty data, signature or key fail at once, without any crypto call.
		if (TextUtils.isEmpty(data) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mPublicKey))
			return false;
		try {
			// The key is decoded from its base64 X.509 form on every call.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			// The signature covers the UTF-8 bytes of the JSON exactly as received.
			sig.update(data.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			logDebug("Signature check failed: " + e);
			return false;
		}
	}

	private void logDebug(String msg) {
		if (mDebug)
			Log.d(TAG, msg);
	}
}
