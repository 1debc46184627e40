/*
 * Resolves file paths under two roots set once at startup: a named folder on external storage and
 * the app's cache directory. The init methods must run before the mkdir methods. The sdcard
 * variant returns null when its root is unset or storage is not mounted, while the cache variant
 * assumes its root is set. Names are URL-encoded so that any key becomes a single path component.
 */
package com.elsanex.client.android.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文件目录操作:sdcard上的应用目录和应用的缓存目录
 */
public class FileOperate {

	/**
	 * Process-wide roots shared by every caller; they stay null until the matching init method
	 * runs.
	 */
	private static File sdcardRoot = null;
	private static File cacheRoot = null;

	/**
	 * 设置sdcard上保存文件的根目录
	 */
	public static void initSdcardFileDir(Context context, String rootName) {
		sdcardRoot = new File(Environment.getExternalStorageDirectory(), rootName);
	}

	public static void initCacheFileDir(Context context) {
		cacheRoot = context.getCacheDir();
	}

	public static boolean sdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * sdcard上的文件,没有sdcard时返回null
	 */
	public static File mkdirSdcardFile(String dir, String name) {
		if (sdcardRoot == null || !sdcardExist()) {
			return null;
		}
		return mkdirFile(sdcardRoot, dir, name);
	}

	public static File mkdirCacheFile(String dir, String name) {
		// There is no null check, so if initCacheFileDir has not run, root.getPath() throws.
		return mkdirFile(cacheRoot, dir, name);
	}

	/**
	 * 删除sdcard上的目录内容,isDeleteSelf为true时连目录一起删除
	 */
	public static void deleteSdcardDirectory(String dir, boolean isDeleteSelf) {
		if (sdcardRoot != null && sdcardExist()) {
			deleteFile(new File(sdcardRoot, dir), isDeleteSelf);
		}
	}

	/**
	 * Recursive: children are always deleted, and isDeleteSelf only decides about the top entry. A
	 * plain file has a null listFiles, so it is simply deleted when isDeleteSelf is true.
	 */
	private static void deleteFile(File file, boolean isDeleteSelf) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f, true);
			}
		}
		if (isDeleteSelf) {
			file.delete();
		}
	}

	/**
	 * 建好目录,文件名里的/ : ?等字符转义(文件名可能是网址)
	 */
	private static File mkdirFile(File root, String dir, String name) {
		File folder = new File(root.getPath() + "/" + dir);
		// Runs on every lookup so the caller can write straight away; the result is not checked,
		// so a failure only shows when the file is opened.
		folder.mkdirs();
		try {
			// URLEncoder leaves * as it is, so it is replaced by hand: "a/b:c*" becomes
			// "a%2Fb%3Ac%2A".
			return new File(folder, URLEncoder.encode(name, "utf-8").replace("*", "%2A"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 support is guaranteed by the Java platform, so this branch is not expected to
			// run.
			throw new RuntimeException(e);
		}
	}
}
