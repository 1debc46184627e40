/*
 * Keeps serialized objects and bitmaps as one file per key under a directory, preferring external
 * storage and falling back to the cache root through FileOperate. All instances share one static
 * lock around reads and writes, so file I/O is serialized across every directory. Reads return
 * null when the file is absent or cannot be read.
 */
package com.elsanex.client.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 把对象和图片保存在sdcard的目录下,一个key一个文件;没有sdcard时存在缓存目录
 */
public class SaveSdcardData {

	private static final Object lock = new Object();
	/**
	 * A subdirectory below the storage root; the tests pass a user id, which gives each user
	 * separate files.
	 */
	private String dir;

	public SaveSdcardData(Context context, String dir) {
		this.dir = dir;
	}

	/**
	 * External storage wins when it is mounted, so a value saved while unmounted lands in the
	 * cache root and will not be found once storage mounts again.
	 */
	private File getFile(String key) {
		File file = FileOperate.mkdirSdcardFile(dir, key);
		return file != null ? file : FileOperate.mkdirCacheFile(dir, key);
	}

	public String getFilePath(String key) {
		return getFile(key).getPath();
	}

	/**
	 * 读取对象,没有或读取失败时返回null
	 */
	public Object getObj(String key) {
		File file = getFile(key);
		// The existence check runs outside the lock.
		if (!file.exists()) {
			return null;
		}
		synchronized (lock) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				try {
					return in.readObject();
				} finally {
					in.close();
				}
			} catch (Exception e) {
				LogUtils.logFile("读取失败:" + file.getPath());
				return null;
			}
		}
	}

	public void saveObj(String key, Object obj) {
		File file = getFile(key);
		synchronized (lock) {
			try {
				// Overwrites any earlier file for the key; a non-Serializable object throws
				// NotSerializableException, an IOException that is only printed.
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
				try {
					out.writeObject(obj);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void deleteObj(String key) {
		// Runs outside the lock; a missing file is ignored.
		getFile(key).delete();
	}

	/**
	 * It only checks that the key's file exists, whatever it holds.
	 */
	public boolean isCacheBitmap(String key) {
		return getFile(key).exists();
	}

	public Bitmap getCacheBitmap(String key) {
		File file = getFile(key);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/**
	 * 保存图片,有透明的存png,否则存jpg
	 */
	public void saveBitmap(Bitmap bmp, String key) {
		if (bmp == null) {
			return;
		}
		File file = getFile(key);
		synchronized (lock) {
			try {
				FileOutputStream out = new FileOutputStream(file);
				// Bitmaps with alpha keep it as PNG; opaque ones are stored as JPEG at quality
				// 100.
				bmp.compress(bmp.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
