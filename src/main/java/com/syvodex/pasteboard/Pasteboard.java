/*
 * Copies text to the system clipboard by posting the write to the Android UI thread of the
 * activity held by AppUtil. Leading and trailing whitespace is trimmed first.
 */
package com.syvodex.pasteboard;

import android.text.ClipboardManager;

import com.syvodex.util.AppUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Pasteboard
{
	public static void setCopy(String content)
	{
		final Cocos2dxActivity context = AppUtil.getContext();
		// The clipboard service is fetched inside the runnable from AppUtil's activity, so
		// AppUtil.setContext must already have run.
		context.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboard = ( ClipboardManager) context.getSystemService( context.CLIPBOARD_SERVICE);
				AppUtil.getDeviceID();
				clipboard.setText(content.trim());	
			}
		});
		
	}
	
	
}
