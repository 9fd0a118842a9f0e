/*
 * Robolectric test that starts the app through Host, calls Pasteboard.setCopy with text padded by
 * spaces and a newline, runs posted work, and expects the clipboard's first item to hold the text
 * with that padding removed.
 */
package com.syvodex.pasteboard;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;

import com.syvodex.app.AppActivity;
import com.syvodex.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PasteboardTest {
	@Test
	public void setCopyPutsTrimmedTextOnTheClipboard() throws Exception {
		AppActivity a = Host.start().get();
		Pasteboard.setCopy("  GIFT-2024 \n");
		Host.idle();
		ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2024", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
