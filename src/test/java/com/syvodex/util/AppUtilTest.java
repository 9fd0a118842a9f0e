/*
 * Robolectric tests of AppUtil. The first checks version parsing and comparison on plain strings.
 * The second checks device and package readers against values planted in Robolectric's telephony
 * manager, its package manager, and a file in the app's data directory.
 */
package com.syvodex.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.syvodex.app.AppActivity;
import com.syvodex.app.Host;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
	@Test
	public void versionPartsAndComparison() {
		assertEquals(2, AppUtil.getMajorVersion("2.5.1"));
		assertEquals(5, AppUtil.getMinorVersion("2.5.1"));
		assertEquals(1, AppUtil.getRevisionVersion("2.5.1"));
		assertEquals(0, AppUtil.getMinorVersion("2.5"));
		assertEquals(0, AppUtil.getMajorVersion("3"));
		assertTrue(AppUtil.isNewVersion("1.2.9", "1.3.0"));
		assertTrue(AppUtil.isNewVersion("1.2.9", "1.2.10"));
		assertTrue(AppUtil.isNewVersion("1.9.9", "2.0.0"));
		assertFalse(AppUtil.isNewVersion("2.0.0", "1.9.9"));
		assertFalse(AppUtil.isNewVersion("1.3.0", "1.2.9"));
		assertFalse(AppUtil.isNewVersion("1.2.3", "1.2.3"));
		assertFalse(AppUtil.isNewVersion("", "1.0.0"));
		assertFalse(AppUtil.isNewVersion("1.0.0", null));
	}

	@Test
	public void deviceReaders() throws Exception {
		AppActivity a = Host.start().get();
		TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("imei-1");
		shadowOf(tm).setSimOperatorName("Carrier");
		PackageManager pm = a.getPackageManager();
		// An SENDTO smsto preference and a call-button preference are planted, and the expected
		// settings string joins their activity class names with two bars.
		IntentFilter sms = new IntentFilter(Intent.ACTION_SENDTO);
		sms.addDataScheme("smsto");
		pm.addPreferredActivity(sms, 0, null, new ComponentName("com.sms", "com.sms.Compose"));
		pm.addPreferredActivity(new IntentFilter("android.intent.action.CALL_BUTTON"), 0, null,
				new ComponentName("com.dialer", "com.dialer.Dial"));
		// A package resolved for ACTION_MAIN gives isAppInstalled something to find. The test
		// later passes its name with surrounding spaces, so the lookup is expected to trim.
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.other.game";
		shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN), other);

		assertEquals("com.sms.Compose||com.dialer.Dial", AppUtil.getPreferredSettings());
		DisplayMetrics dm = a.getResources().getDisplayMetrics();
		// Mobile info starts with two empty fields, followed by manufacturer, model, release, the
		// planted device id, the preferred settings, and the screen size as width*height.
		assertEquals("||" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE + "|imei-1|"
				+ "com.sms.Compose||com.dialer.Dial|" + dm.widthPixels + "*" + dm.heightPixels, AppUtil.getMobileInfo());
		String carrier = AppUtil.getCarrierInfo();
		assertEquals(7, carrier.split("\n").length);
		assertTrue(carrier, carrier.endsWith("\nSimOperatorName: Carrier"));
		assertEquals(10000, AppUtil.getSourceID()); // SOURCE_ID 3 in the manifest, floored
		assertEquals("td-app-key", AppUtil.getTDuqId());
		assertTrue(AppUtil.isAppInstalled(" com.other.game "));
		assertFalse(AppUtil.isAppInstalled("com.none"));

		// A file named in mixed case is found by a lower-case query, so judgeFileExist is expected
		// to ignore case. The split temp name inserts an underscore before the extension, and a
		// name without an extension yields null.
		File dir = new File(AppUtil.getDataDir());
		dir.mkdirs();
		new File(dir, "Save.DAT").createNewFile();
		assertTrue(AppUtil.judgeFileExist("save.dat"));
		assertFalse(AppUtil.judgeFileExist("other.dat"));
		assertEquals("res_.zip", AppUtil.getSplitTempFileName("res.zip"));
		assertNull(AppUtil.getSplitTempFileName("res"));
	}
}
