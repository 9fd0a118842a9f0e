/*
 * Robolectric tests of FileUtil under mounted external storage. They check the "empire" folders it
 * creates, reading, moving and deleting files, and clearing Resources. They check that
 * Debug.DebugLog appends to java_debug.json in the app's own files, and how getFileNameList
 * filters names. Each test calls Host.start() before any FileUtil call.
 */
package com.syvodex.util;

import static org.junit.Assert.*;

import android.os.Environment;

import com.syvodex.app.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
	private static void write(String path, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		out.write(text.getBytes("utf-8"));
		out.close();
	}

	/**
	 * Replaces each path with its last name part, in place, and sorts the list, so results compare
	 * by name whatever order getFileNameList gives. Example: [".../lists/main.lua",
	 * ".../lists/lang.txt"] becomes ["lang.txt", "main.lua"]. The list passed in must allow set().
	 */
	private static List<String> names(List<String> paths) {
		for (int i = 0; i < paths.size(); i++) {
			paths.set(i, new File(paths.get(i)).getName());
		}
		Collections.sort(paths);
		return paths;
	}

	@Test
	public void foldersUnderStorageInUseAndFileOperations() throws Exception {
		// Storage must read as mounted before Host.start, so the folders below resolve under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Host.start();
		String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/empire/";
		String res = FileUtil.getResFileDir();
		assertEquals(root + "Resources/", res);
		assertEquals(root + "download/", FileUtil.getDownloadFile());
		// The getters alone leave both folders in place; the test never creates them.
		assertTrue(new File(res).isDirectory() && new File(root + "download").isDirectory());

		write(res + "a.txt", "abc");
		assertEquals("abc", new String(FileUtil.getFileBuff(res + "a.txt"), "utf-8"));
		String down = FileUtil.getDownloadFile();
		// Moves and renames across folders at once: Resources/a.txt becomes download/b.txt.
		assertTrue(FileUtil.moveFile2NewFile(res, "a.txt", down, "b.txt"));
		assertFalse(new File(res + "a.txt").exists());
		assertTrue(FileUtil.deleteFile(down + "b.txt"));
		assertFalse(new File(down + "b.txt").exists());
		write(res + "d.txt", "d"); // a rename into two missing levels fails: the file stays
		assertFalse(FileUtil.moveFile2NewFile(res, "d.txt", down + "x/y/", "d.txt"));
		assertTrue(new File(res + "d.txt").exists());

		write(res + "c.txt", "c");
		FileUtil.deleteResFile();
		// Both d.txt and c.txt are gone, yet the folder stays: list() gives null for a missing
		// folder, not an empty array.
		assertEquals(0, new File(res).list().length);

		Debug.DebugLog("first line");
		Debug.DebugLog("second line");
		assertFalse(new File(res + "java_debug.json").exists()); // the log stays in the app's own files
		String log = new String(Files.readAllBytes(new File(AppUtil.getContext().getFilesDir(), "java_debug.json").toPath()), "utf-8");
		// An offset above 0 means something comes before the first message in the file, and the
		// second message follows the first.
		assertTrue(log.indexOf("first line") > 0 && log.indexOf("second line") > log.indexOf("first line"));
	}

	@Test
	public void fileNameListFilters() throws Exception {
		Host.start();
		// mkdir makes just this one level, which works because getResFileDir has already left
		// Resources in place.
		String res = FileUtil.getResFileDir() + "lists/";
		new File(res).mkdir();
		for (String name : new String[] {"lang_en.JSON", "lang_old.json", "main.lua", "lang.txt"}) {
			write(res + name, "x");
		}
		assertEquals(Arrays.asList("lang_en.JSON", "lang_old.json"),
				names(FileUtil.getFileNameList(res, "json", null, null)));
		assertEquals(Arrays.asList("lang.txt", "lang_en.JSON"),
				names(FileUtil.getFileNameList(res, "", "lang", "old")));
		assertEquals(Arrays.asList("lang.txt", "lang_en.JSON", "lang_old.json", "main.lua"),
				names(FileUtil.getFileNameList(res, null, null, null)));
		// A folder that does not exist gives an empty list, not null.
		assertTrue(FileUtil.getFileNameList(res + "none", null, null, null).isEmpty());
	}
}
