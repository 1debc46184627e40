/*
 * Process-wide in-memory key/value store; every instance reads and writes one static synchronized
 * map, so instances are interchangeable and keep nothing of their own.
 */
package com.elsanex.client.android.utils;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存,整个进程共用
 */
public class SaveCacheData {

	private static final Map<String, Object> cache = Collections
			.synchronizedMap(new HashMap<String, Object>());

	public SaveCacheData(Context context) {
	}

	public Object getCacheObj(String key) {
		return cache.get(key);
	}

	public void saveCacheObj(Object obj, String key) {
		cache.put(key, obj);
	}
}
