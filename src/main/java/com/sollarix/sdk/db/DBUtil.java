/*
 * Keeps two SQLite tables behind one shared helper: saved accounts, keyed by uid, and pending
 * store purchases, keyed by sdk order id. Every public method is synchronized on that single
 * instance, so reads and writes from different threads run one at a time. Accounts come back
 * newest sign-in first. Purchases are inserted, updated and deleted whole, using one shared row
 * mapping.
 */
package com.sollarix.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sollarix.sdk.model.UserTO;
import com.googleplay.pay.GPLocalPurchase;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: the accounts signed in on this device (one row per uid) and the store purchases
 * waiting to be verified by the pay server (one row per sdk order id).
 */
public class DBUtil extends SQLiteOpenHelper {
	private static final String DB_NAME = "a8_sdk.db";
	private static final String USER = "a8_user";
	private static final String PURCHASE = "a8_purchase";
	/**
	 * The only instance, created lazily by getInstance and cleared by destory.
	 */
	private static DBUtil mInstance;

	private DBUtil(Context context) {
		// Schema version 1; onCreate builds both tables the first time the database file is
		// opened.
		super(context, DB_NAME, null, 1);
	}

	public static synchronized DBUtil getInstance(Context context) {
		if (mInstance == null)
			mInstance = new DBUtil(context.getApplicationContext());
		return mInstance;
	}

	/**
	 * Closes the database and drops the instance, so the next getInstance opens a new helper.
	 */
	public static synchronized void destory() {
		if (mInstance != null) {
			mInstance.close();
			mInstance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// uid is the primary key, which is what lets saveUser's replace overwrite an account
		// instead of adding a second row.
		db.execSQL("CREATE TABLE " + USER + " (uid TEXT PRIMARY KEY, token TEXT, userName TEXT, nickName TEXT,"
				+ " password TEXT, thirdType INTEGER, thirdUid TEXT, thirdToken TEXT, isFast INTEGER, lastLoginTime INTEGER)");
		// sdkOrderId is the primary key, so there is at most one pending row per order.
		db.execSQL("CREATE TABLE " + PURCHASE + " (sdkOrderId TEXT PRIMARY KEY, purchaseData TEXT,"
				+ " dataSignature TEXT, lastTime INTEGER, times INTEGER, postFlag INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves the account, replacing the row of the same uid. */
	public synchronized long saveUser(UserTO user) {
		ContentValues values = new ContentValues();
		values.put("uid", user.getUid());
		values.put("token", user.getToken());
		values.put("userName", user.getUserName());
		values.put("nickName", user.getNickName());
		values.put("password", user.getPassword());
		values.put("thirdType", user.getThirdType());
		values.put("thirdUid", user.getThirdUid());
		values.put("thirdToken", user.getThirdToken());
		values.put("isFast", user.isFast() ? 1 : 0);
		values.put("lastLoginTime", user.getLastLoginTime());
		// CONFLICT_REPLACE deletes the old row with the same uid and inserts the new one whole;
		// the result is the new row id, or -1 on failure.
		return getWritableDatabase().insertWithOnConflict(USER, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** At most max accounts, the last signed in first; never null. */
	public synchronized UserTO[] getAllUser(int max) {
		List<UserTO> users = new ArrayList<UserTO>();
		// The limit is passed as text; with max 1 only the most recently signed-in account comes
		// back, which is how AutoLoginLayout finds the last user.
		Cursor c = getReadableDatabase().query(USER, null, null, null, null, null,
				"lastLoginTime DESC", String.valueOf(max));
		while (c.moveToNext()) {
			UserTO user = new UserTO();
			user.setUid(c.getString(c.getColumnIndex("uid")));
			user.setToken(c.getString(c.getColumnIndex("token")));
			user.setUserName(c.getString(c.getColumnIndex("userName")));
			user.setNickName(c.getString(c.getColumnIndex("nickName")));
			user.setPassword(c.getString(c.getColumnIndex("password")));
			user.setThirdType(c.getInt(c.getColumnIndex("thirdType")));
			user.setThirdUid(c.getString(c.getColumnIndex("thirdUid")));
			user.setThirdToken(c.getString(c.getColumnIndex("thirdToken")));
			// isFast is stored as 1 or 0, and any other stored value reads back as false.
			user.setFast(c.getInt(c.getColumnIndex("isFast")) == 1);
			user.setLastLoginTime(c.getLong(c.getColumnIndex("lastLoginTime")));
			users.add(user);
		}
		// The cursor is closed only after every row has been copied into a UserTO.
		c.close();
		return users.toArray(new UserTO[users.size()]);
	}

	/** Sets the saved password of the account with that user name; the number of rows changed. */
	public synchronized int updateUserPassword(String userName, String password) {
		ContentValues values = new ContentValues();
		values.put("password", password);
		// userName is not a key, so this sets the password on every row with that name and returns
		// how many there were; 0 means no such account.
		return getWritableDatabase().update(USER, values, "userName = ?", new String[] { userName });
	}

	/**
	 * Insert and update both build their rows here, so the columns they write always match.
	 */
	private ContentValues values(GPLocalPurchase purchase) {
		ContentValues values = new ContentValues();
		values.put("sdkOrderId", purchase.getSdkOrderId());
		values.put("purchaseData", purchase.getPurchaseData());
		values.put("dataSignature", purchase.getDataSignature());
		values.put("lastTime", purchase.getLastTime());
		values.put("times", purchase.getTimes());
		values.put("postFlag", purchase.getPostFlag());
		return values;
	}

	public synchronized long insertPurchase(GPLocalPurchase purchase) {
		// An existing row with the same sdkOrderId is replaced, times and postFlag included.
		return getWritableDatabase().insertWithOnConflict(PURCHASE, null, values(purchase),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public synchronized List<GPLocalPurchase> getAllPurchase() {
		List<GPLocalPurchase> list = new ArrayList<GPLocalPurchase>();
		// No ordering is given, so rows come back in whatever order SQLite returns them.
		Cursor c = getReadableDatabase().query(PURCHASE, null, null, null, null, null, null);
		while (c.moveToNext()) {
			GPLocalPurchase purchase = new GPLocalPurchase();
			purchase.setSdkOrderId(c.getString(c.getColumnIndex("sdkOrderId")));
			purchase.setPurchaseData(c.getString(c.getColumnIndex("purchaseData")));
			purchase.setDataSignature(c.getString(c.getColumnIndex("dataSignature")));
			purchase.setLastTime(c.getLong(c.getColumnIndex("lastTime")));
			purchase.setTimes(c.getInt(c.getColumnIndex("times")));
			purchase.setPostFlag(c.getInt(c.getColumnIndex("postFlag")));
			list.add(purchase);
		}
		c.close();
		return list;
	}

	/** The number of rows changed. */
	public synchronized int updatePurchase(GPLocalPurchase purchase) {
		// Matches on sdkOrderId alone; 0 means the order is not stored.
		return getWritableDatabase().update(PURCHASE, values(purchase), "sdkOrderId = ?",
				new String[] { purchase.getSdkOrderId() });
	}

	/** The number of rows deleted. */
	public synchronized int deleteOrder(GPLocalPurchase purchase) {
		return getWritableDatabase().delete(PURCHASE, "sdkOrderId = ?", new String[] { purchase.getSdkOrderId() });
	}
}
