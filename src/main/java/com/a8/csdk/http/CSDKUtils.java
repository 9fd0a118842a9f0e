/*
 * Reads the app's manifest meta-data to pick which CSDK server domain to use, as an integer.
 */
package com.a8.csdk.http;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class CSDKUtils {

	/**
	 * The integer meta-data CSDK_DOMAIN: 0 test, 1 formal, 2 Hong Kong; formal when absent.
	 */
	public static int getCsdkDomain(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getInt("CSDK_DOMAIN", 1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing package and a manifest with no meta-data bundle both end here, giving the same
		// 1 that getInt returns for a missing key.
		return 1;
	}
}
