/*
 * Resolves resources by name at run time, scales design pixels measured on a 1080-pixel short side
 * to the real screen, and wraps toasts, preferences and device facts. The signed-in user is kept
 * as a JSON string under one preferences key: saveUser writes it, getUserTO parses it back, and
 * cleanUserTO removes it. The device id prefers the system's ANDROID_ID and falls back to a random
 * id that is saved in the same preferences.
 */
package com.sollarix.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.sollarix.sdk.PayConfig;
import com.sollarix.sdk.model.UserTO;

import java.security.MessageDigest;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 工具类: resources by name, sizes scaled from the 1080-pixel design, toasts, preferences
 * (the signed-in user among them) and device data.
 */
public class Util {
	/** Design pixels are laid out for a screen whose short side has this many pixels. */
	private static final float DESIGN_WIDTH = 1080f;
	private static final String KEY_USER = "a8_user";
	private static final String KEY_DEVICE = "a8_device_id";
	/**
	 * A local part of word characters and . % + -, an @, one or more dot-separated domain labels,
	 * and a final label of at least two letters.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

	public static int getStringId(Context context, String name) {
		// getIdentifier returns 0 for a missing name, and getString then throws
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static String getString(Context context, String name) {
		return context.getString(getStringId(context, name));
	}

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(
				context.getResources().getIdentifier(name, "color", context.getPackageName()));
	}

	/** Design pixels to screen pixels. */
	public static int getInt(Context context, int px) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The shorter side is used so the scale is the same in portrait and landscape. For
		// example, 884 design pixels on a 720-pixel short side gives 884 × 720 / 1080 = 589.33,
		// which rounds to 589.
		return Math.round(px * Math.min(dm.widthPixels, dm.heightPixels) / DESIGN_WIDTH);
	}

	/** Design pixels to the sp value TextView.setTextSize takes. */
	public static float getTextSize(Context context, int px) {
		// Dividing pixels by scaledDensity gives sp. For example, 40 design pixels on a 1080 short
		// side with scaledDensity 3 gives 40 px, or about 13.3 sp.
		return getInt(context, px) / context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static boolean isEmail(String str) {
		// A null string is not an e-mail and never reaches the matcher.
		return str != null && EMAIL.matcher(str).matches();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PayConfig.PREFS_NAME, PayConfig.MODE);
	}

	/** A null value removes the key. */
	public static void sharedPreferencesSave(String key, String value, Context context) {
		// commit writes to disk before returning, so the value is on disk before the next line
		// runs.
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getFromSharedPreferences(String key, Context context, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/** Keeps the signed-in user. */
	public static void saveUser(Context context, UserTO user) {
		// Only these six fields are kept; password, nickName, thirdUid and thirdToken are not, so
		// getUserTO returns them as null.
		JSONObject json = new JSONObject();
		try {
			json.put("uid", user.getUid());
			json.put("token", user.getToken());
			json.put("userName", user.getUserName());
			json.put("thirdType", user.getThirdType());
			json.put("fast", user.isFast());
			json.put("lastLoginTime", user.getLastLoginTime());
		} catch (Exception e) {
			e.printStackTrace();
		}
		sharedPreferencesSave(KEY_USER, json.toString(), context);
	}

	/** The signed-in user, or null when nobody is signed in. */
	public static UserTO getUserTO(Context context) {
		// The null default is how an absent key is told apart from a stored value.
		String str = getFromSharedPreferences(KEY_USER, context, null);
		if (str == null)
			return null;
		try {
			JSONObject json = new JSONObject(str);
			UserTO user = new UserTO();
			// optString and the other opt readers give empty or zero values for missing keys
			// instead of failing.
			user.setUid(json.optString("uid"));
			user.setToken(json.optString("token"));
			user.setUserName(json.optString("userName"));
			user.setThirdType(json.optInt("thirdType"));
			user.setFast(json.optBoolean("fast"));
			user.setLastLoginTime(json.optLong("lastLoginTime"));
			return user;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void cleanUserTO(Context context) {
		// Writing null removes the key, so getUserTO returns null afterwards.
		sharedPreferencesSave(KEY_USER, null, context);
	}

	/** Manifest meta-data as text, "" when absent. */
	public static String getApplicationData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// String.valueOf turns a numeric meta-data value into its decimal text.
			if (data != null && data.get(key) != null)
				return String.valueOf(data.get(key));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** ANDROID_ID, or an id made once and kept when the system has none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// isEmpty treats null and an empty string alike, so both fall back to the saved id.
		if (TextUtils.isEmpty(id)) {
			id = getFromSharedPreferences(KEY_DEVICE, context, null);
			if (id == null) {
				// Made only once; saving it means later calls on the same install return the same
				// 16 hex digits.
				id = createUUID(16);
				sharedPreferencesSave(KEY_DEVICE, id, context);
			}
		}
		return id;
	}

	public static boolean hasConnectedNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getRelease() {
		return Build.VERSION.RELEASE;
	}

	/** A random text of len hex digits (at most 32). */
	public static String createUUID(int len) {
		// Removing the hyphens leaves 32 hex digits, so len above 32 throws
		// StringIndexOutOfBoundsException.
		return UUID.randomUUID().toString().replace("-", "").substring(0, len);
	}

	public static String MD5(String str) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Failure gives an empty string, not null.
			return "";
		}
	}
}
