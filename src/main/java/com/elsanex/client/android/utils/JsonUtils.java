package com.elsanex.client.android.utils;

import com.google.gson.Gson;

/**
 * 自定义json解析工具类
 */
public class JsonUtils {

	/**
	 * 用json解析出对象
	 * 
	 * @param obj
	 *            数据体
	 * @param cls
	 *            类属性
	 * @return 对象的实体
	 */
	public static <T> T getObjFromeJSONObject(Object obj, Class<T> cls) {
		Gson gson = new Gson();
		T info = null;
		try {
			// obj is parsed through its string form; any parse failure is logged and null is
			// returned.
			info = gson.fromJson(obj + "", cls);
		} catch (Exception e) {
			LogUtils.logError("josn数据解析错误!---" + obj);
			e.printStackTrace();
		}
		return info;
	}
}
