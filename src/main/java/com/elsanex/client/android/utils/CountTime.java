/*
 * Times one span at a time for logging: countStart keeps the key and start time in static fields,
 * and countEnd logs the elapsed milliseconds only when its key matches the last one started.
 */
package com.elsanex.client.android.utils;

/**
 * 计时
 * 
 */
public class CountTime {

	private static long time = 0;
	private static String keyValues = "";

	public static void  countStart(String key) {
			time = System.currentTimeMillis();
			keyValues = key;
	}

	public static void countEnd(String key) {
			if(keyValues.equals(key)){
				LogUtils.logTime(key+",用时:"+(System.currentTimeMillis() - time)+"毫秒");
			}else{
				LogUtils.logTime("not find this key:"+key);
			}
	}
}
