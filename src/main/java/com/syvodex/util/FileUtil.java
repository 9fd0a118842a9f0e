/*
 * Resolves and manages storage paths for a Cocos2d-x Android app, choosing between the app's
 * internal files folder and external storage through the shared static CURR_DISK_TYPE. init() must
 * run before the resource and download getters, because their path fields stay null until it sets
 * them. Those getters read the current disk type, create the chosen folder when it is absent, and
 * return it with a trailing separator so callers can append file names. Other helpers check
 * existence, delete files and trees, read whole files, list files by filter, compare a local
 * file's length with a bundled resource or asset, append timestamped log entries and move files by
 * rename.
 */
package com.syvodex.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FileUtil {  
	/**
	 * Disk type codes: 0 selects external storage and 1 selects the internal files folder.
	 */
	private static final int SDCARD_TYPE = 0;
	private static final int MEMORY_TYPE = 1;
	/**
	 * The four paths below are set only by init() and stay null until then.
	 */
	private static String RES_PATH_MEMORY_DIR = null;
	private static String RES_PATH_SDCARD_DIR = null;
	private static String _download_memory_path = null;
	private static String _download_sdcard_path = null;

	/**
	 * Holds SDCARD_TYPE until init() or setCurrentDiskType() replaces it.
	 */
	private static int CURR_DISK_TYPE = SDCARD_TYPE;

	// 判断指定文件是否存在
	public static boolean FindFile(String fileName) {
		if (null == fileName) {
			return false;
		} else {
			File f = new File(fileName);
			return f.exists();
		}
	}

	public static void WriteLogToJson(String jsonStr)
	{
		// The app's own files folder, not shared storage: the log holds account and payment data.
		String file_path = AppUtil.getContext().getFilesDir().getAbsolutePath() + File.separator + "java_debug.json";
		Log.v("-------------file_path-------------", file_path);
		try {
			File f = new File(file_path);
			if(f.exists() == false)
			{
				f.createNewFile();	
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			StringBuffer sb = new StringBuffer();

			// The true flag opens the file in append mode, so each call adds an entry after the
			// earlier ones.
			FileOutputStream fos = new FileOutputStream(f,true);
			// Each entry starts with a dashed header holding the local time in yyyy-MM-dd HH:mm:ss
			// form, followed by the JSON on its own line.
			sb.append("-----------" + sdf.format((new Date())) + "------------\n");

			sb.append(jsonStr + "\n");

			try {
				fos.write(sb.toString().getBytes("utf-8"));
			} finally {
				// The finally block closes the stream even when the write throws.
				fos.close();
			}
		} catch (IOException e) {
			// IO failures are only printed, and the caller gets no signal.
			System.out.println(e.getStackTrace());
		}
	}

	/**
	 * Returns true only when every non-empty filter passes; a null or empty filter is skipped.
	 */
	private static boolean checkFilterFile (String _file_path, final String filter_file_type, final String contain_str, final String un_contain_str)
	{
		if(_file_path == null)
		{
			return false;
		}

		// The extension is the text after the last dot, lowercased and compared exactly, so
		// "/a/B.JSON" passes for "json" but never for "JSON". With no dot, lastIndexOf gives -1
		// and the whole path is compared.
		if(filter_file_type != null && filter_file_type.length() > 0 && 
				!_file_path.substring(_file_path.lastIndexOf(".")+1,_file_path.length()).toLowerCase().equals(filter_file_type))
		{
			return false;
		}

		// The substring tests run on the full path, so directory names can match too.
		if(contain_str != null && contain_str.length() > 0 && !_file_path.contains(contain_str))
		{
			return false;
		}

		if(un_contain_str != null && un_contain_str.length() > 0 && _file_path.contains(un_contain_str))
		{
			return false;
		}

		return true;
	}

	/**
	 * Children are deleted first, because File.delete() does not remove a non-empty directory.
	 */
	public static void deleteDirectroy(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				File delFile[] = f.listFiles();
				int i = delFile.length;
				for (int j = 0; j < i; j++) {
					deleteDirectroy(delFile[j]);
				}
				f.delete(); // 如要保留文件夹，只删除文件，请注释这行
			}
		}
	}

	public static boolean deleteFile(String fileName)
	{
		File file = new File(fileName);
		boolean ret = false;
		// ret records only that the file existed; the result of delete() is not checked.
		if (file.exists()) {
			file.delete();
			ret = true;
		}
		return ret;
	}

	public static void deleteResFile() {		
		String _dir =  (CURR_DISK_TYPE == MEMORY_TYPE) ? RES_PATH_MEMORY_DIR  : RES_PATH_SDCARD_DIR ;

		File dirsFile = new File(_dir);
		if( dirsFile != null && dirsFile.isDirectory() )
		{
			File[] fsFile = dirsFile.listFiles();
			// Only direct entries are deleted; a non-empty subdirectory stays because delete()
			// fails on it.
			for( File tmp :  fsFile)
			{
				tmp.delete();
			}
		}		
	}

	/**
	 * Empties a directory but keeps the directory itself; each child is removed through
	 * deleteDirectroy().
	 */
	public static void deleteSubDirectroy(File f) {
		if (f.exists()) {
			if (f.isFile()) {
				f.delete();
			} else if (f.isDirectory()) {
				File delFile[] = f.listFiles();
				int i = delFile.length;
				for (int j = 0; j < i; j++) {
					deleteDirectroy(delFile[j]);
				}
			}
		}
	}

	public static int getCurrentDiskType()
	{
		String sdStatus = Environment.getExternalStorageState();
		// Any state other than MEDIA_MOUNTED, read-only included, falls back to internal storage.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
		{
			return MEMORY_TYPE;
		}
		else
		{
			return SDCARD_TYPE;
		}
	}

	/**
	 * Gives the same result as getDownloadFile().
	 */
	public static String getDataFile() {
		String path ;
		if(CURR_DISK_TYPE == MEMORY_TYPE){
			path = _download_memory_path ;
		}else{
			path = _download_sdcard_path ;			
		}

		File baseDirs = new File(path);
		if( false == baseDirs.isDirectory() )
		{
			baseDirs.mkdirs();
		}
		return path + File.separator ;
	}

	public static String getDownLoadPicPath()
	{
		// getDownloadFile() already ends with a separator, so this yields
		// ".../download/userphotos/".
		String path = getDownloadFile() + "userphotos/";
		try{
			File file = new File(path);
			if(!file.exists())
				file.mkdirs();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return path;
	}
	public static String getDownloadFile() {
		String path ;
		if(CURR_DISK_TYPE == MEMORY_TYPE){
			path = _download_memory_path ;
		}else{
			path = _download_sdcard_path ;			
		}

		File baseDirs = new File(path);
		if( false == baseDirs.isDirectory() )
		{
			baseDirs.mkdirs();
		}
		return path + File.separator ;
	}

	public static byte[] getFileBuff(String filename) {
		// Returns null for a null or empty name, a missing file, or an exception thrown before the
		// buffer is created.
		if (null == filename || filename.length() <= 0) {
			return null;
		}
		byte[] buffer = null;
		try {
			File f = new File(filename);

			if (f == null || !f.exists()) {
				buffer = null;
			} else {
				InputStream inStream = new FileInputStream(f);
				// The buffer is sized from available() and filled by a single read() call.
				buffer = new byte[inStream.available()];
				inStream.read(buffer);
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 使用指定过滤条件得到一个文件名列表
	 *
	 * @param dir_path 要列出的目录
	 * @param filter_file_type  具体的文件后缀，例如"xml","json"...也可以为null值，表示不需要过滤文件类型
	 * @param contain_str 一个子串，只有可以包含的文件才会被加入到列表中，也可以为null值，表示不需要包含子串
	 * @param un_contain_str 类似于contain_str，我们需要剔除所有包含这个子串的文件名！也可以为null值，表示不需要过滤子串
	 * @return 符合条件的文件路径列表
	 */
	public static ArrayList<String> getFileNameList(String dir_path, final String filter_file_type, final String contain_str, final String un_contain_str)
	{
		// The returned list is never null; a null or non-directory path gives an empty list.
		ArrayList<String> file_name_list = new ArrayList<String>();
		if(dir_path == null)
		{
			return file_name_list;
		}
		File baseDirs = new File(dir_path);
		if( baseDirs != null && true == baseDirs.isDirectory() )
		{
			File[] files = baseDirs.listFiles();
			for (int i=0;i<files.length;i++)
			{
				File file = files[i];
				// getPath() joins dir_path with the entry name, so each result carries the
				// directory prefix as given.
				String _file_path = file.getPath();
				if(checkFilterFile(_file_path, filter_file_type, contain_str, un_contain_str))
				{
					file_name_list.add(_file_path);
				}
			}
		}

		return file_name_list;
	}

	public static String getPicSavePath()
	{
		String path = "";
		Cocos2dxActivity cocos2dxActivity = AppUtil.getContext();
		// Without an activity, the method returns an empty string and creates nothing.
		if(cocos2dxActivity == null){
			path = "";
		}
		else
		{
			String _memory_path = cocos2dxActivity.getFilesDir().getAbsolutePath() + File.separator ;
			String _sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
			if(CURR_DISK_TYPE == MEMORY_TYPE)
			{
				// This path has no trailing separator, unlike the external one below.
				path = _memory_path + "Camera";
			}
			else
			{
				path = _sdcard_path + "DCIM/Camera/";
			}
			File baseDirs = new File(path);
			if( false == baseDirs.isDirectory() )
			{
				baseDirs.mkdirs();
			}
		}

		return path;
	}

	public static String getResFileDir() {
		String dir ;
		if(CURR_DISK_TYPE == MEMORY_TYPE){
			dir = RES_PATH_MEMORY_DIR ;
		}else{
			dir = RES_PATH_SDCARD_DIR ;			
		}

		File fs = new File(dir);
		if( false == fs.isDirectory() )
		{
			fs.mkdirs();
		}

		return dir + File.separator ;
	}

	public static void init()
	{		
		Cocos2dxActivity cocos2dxActivity = AppUtil.getContext();
		if(cocos2dxActivity != null)
		{
			String _memory_path = cocos2dxActivity.getFilesDir().getAbsolutePath();
			// Everything on external storage lives under an "empire" folder at the storage root.
			String _sdcard_path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "empire";

			RES_PATH_MEMORY_DIR=  _memory_path + File.separator + "Resources";
			RES_PATH_SDCARD_DIR =     _sdcard_path + File.separator + "Resources";

			_download_memory_path = _memory_path + File.separator + "download";
			_download_sdcard_path = _sdcard_path + File.separator + "download";

			// The disk type is chosen once here from the media state; setCurrentDiskType() can
			// change it later.
			CURR_DISK_TYPE = getCurrentDiskType();
		}
	}

	/**
	 * Checks only the length: the file's parent must exist, and a missing file reports length 0,
	 * so it matches an empty resource.
	 */
	public static boolean isExistFileAndEqual_Res(Context ctx, int i ,String filePath)
	{
		File file = new File(filePath);
		if(file.getParentFile().exists())
		{
			long localFileLength = file.length();
			try{
				InputStream   Ins = ctx.getResources().openRawResource(i);
				// available() serves as the resource length.
				long fileLength = Ins.available();
				Ins.close();	
				if (fileLength == localFileLength)
				{
					return true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return false;
	}

	public static Boolean isExsistFile(String strFile){
		if(strFile == null)
		{
			return false;
		}
		try {
			File f = new File(strFile);
			if (f.exists())
				return true;
			else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}  

	/**
	 * Same length-only check as isExistFileAndEqual_Res(), against an asset opened by name.
	 */
	public static boolean  isExsistFileAndEqual_Assert(Context ctx,String assetfileName ,String filePath)
	{
		File file = new File(filePath);
		if(file.getParentFile().exists())
		{
			long localFileLength = file.length();
			try{
				InputStream   Ins = ctx.getResources().getAssets().open(assetfileName);
				long fileLength = Ins.available();
				Ins.close();	
				if (fileLength == localFileLength)
				{
					return true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return false;
	}

	public static String luajGetResFileDir()
	{
		return getResFileDir();
	}

	/**
	 * src and dest are joined to the names without a separator, so both must end with one. mkdir()
	 * creates only the last level of dest. A failed rename keeps the source and returns false.
	 */
	public static boolean  moveFile2NewFile(String src,String fileName, String dest, String newName) {		
		// For example, src "/a/", fileName "x.png", dest "/b/" and newName "y.png" move "/a/x.png"
		// to "/b/y.png".
		File srcFile = new File(src+fileName);
		if (srcFile.exists()) {
			File file = new  File(dest);
			if (!file.isDirectory()){
				file.mkdir();
			}
			File destFile = new File(dest+newName);
			if (!srcFile.renameTo(destFile)) {
				return false;
			}
			// If the source still exists after a successful rename, it is deleted.
			if (srcFile.exists()) {
				srcFile.delete();
			}
			return true;
		}
		return false;
	}

	public static void setCurrentDiskType(int type)
	{
		// Values other than the two type codes leave the current type unchanged.
		if(type== MEMORY_TYPE) 
		{
			CURR_DISK_TYPE = MEMORY_TYPE;
		}
		else if(type== SDCARD_TYPE)
		{
			String sdStatus = Environment.getExternalStorageState();
			// An external-storage request falls back to internal storage when the media is not
			// mounted.
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) 
			{
				CURR_DISK_TYPE = MEMORY_TYPE; 
			}
			else
			{
				CURR_DISK_TYPE = SDCARD_TYPE; 
			}
		}
	}
}
