/*
 * Writes debug messages to the Android log, tagging each one with a fixed tag for its area so
 * output can be filtered by tag. Every method checks AppClass.IS_SHOW_DEBUG at the moment it is
 * called and logs nothing while that flag is false, so later calls follow any change to the flag.
 * All output goes through Log.i at info level, including logError, which JsonUtils calls when Gson
 * fails to parse. The tag constants are the only state, and the methods can be called in any
 * order.
 */
package com.elsanex.client.android.utils;

import android.util.Log;

import com.elsanex.client.android.AppClass;

/*****************************
 * log的提示工具
 *****************************/
public class LogUtils {

	/**
	 * These values are the tags that logcat filters match on, so changing one moves its messages
	 * out of any existing filter for the old tag.
	 */
	private final static String LOG_MAIN = "log_main";
	private final static String LOG_GUIDE = "log_guide";
	private final static String LOG_TIME = "log_time";
	private final static String LOG_MAP = "log_map";
	private final static String LOG_NETWORK = "log_network";
	private final static String LOG_UPDATA = "log_updata";
	private final static String LOG_ONESELF = "log_myself";
	private final static String LOG_ACOUNT = "log_acount";
	private final static String LOG_IMG = "log_img";
	private final static String LOG_SERVICE = "log_service";
	private final static String LOG_ERROR = "log_error";
	private final static String LOG_FILE = "log_file";
	private final static String LOG_APPLICATION = "log_app";
	private final static String LOG_TAKE_HPOTO = "log_take_photo";
	private final static String LOG_EDIT_PHOTO = "log_edit_photo";
	private static String LOG_Activity = "log_activity";
	private static String LOG_MESSAGE = "log_message";
	/**
	 * Public, unlike the other tags, so other classes can log or filter under this same tag.
	 */
	public final static String LOG_CONVERSION = "log_conversion";
	private static String LOG_AUCTION = "log_auction";
	private static String LOG_AUCTION_data="log_auction_data";
	private final static String LOG_ONCLICK="log_onclick";
	private final static String LOG_OTHER_PLAT="log_plat";
	private static String LOG_VIEW="log_view";
	private final static String LOG_Goods_data="log_goods";
	private final static String LOG_FUN="log_fun";

	/**
	 * Passes msg to Log.i unchanged, with no +"" conversion, as do the methods down to
	 * logActivity.
	 */
	public static void logMain(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_MAIN, msg);
		}
	}

	public static void logGuide(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_GUIDE, msg);
		}
	}

	public static void logTime(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_TIME, msg);
		}
	}

	/**
	 * Logs under the LOG_MAP tag, "log_map", even though the method is named logLocal.
	 */
	public static void logLocal(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_MAP, msg);
		}
	}

	public static void logNetwork(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_NETWORK, msg);
		}
	}

	public static void logUpdata(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_UPDATA, msg);
		}
	}

	/**
	 * The tag written here is "log_myself", not "log_oneself".
	 */
	public static void logOneself(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_ONESELF, msg);
		}
	}

	public static void logSignAcount(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_ACOUNT, msg);
		}
	}

	public static void logImg(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_IMG, msg);
		}
	}

	public static void logService(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_SERVICE, msg);
		}
	}

	/**
	 * Uses Log.i rather than Log.e, so a filter on error level will not show these messages; only
	 * the log_error tag sets them apart.
	 */
	public static void logError(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_ERROR, msg);
		}
	}

	public static void logFile(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_FILE, msg);
		}
	}

	public static void logApplication(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_APPLICATION, msg);
		}
	}

	public static void logTakePhoto(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_TAKE_HPOTO, msg);
		}
	}

	public static void logEditPhoto(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_EDIT_PHOTO, msg);
		}
	}

	public static void logActivity(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_Activity, msg);
		}
	}

	/**
	 * Takes any Object, and msg + "" turns it into text through toString, or into "null" when it
	 * is null; for example, logMessage(42) logs "42".
	 */
	public static void logMessage(Object msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_MESSAGE, msg + "");
		}
	}
	
	/**
	 * 打印拍卖日志
	 * @param msg
	 */
	public static void logAuction(String msg) {
		// The parameter is already a String, so msg + "" changes the text only when msg is null,
		// turning it into "null".
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_AUCTION, msg+"");
		}
	}

	/**
	 * 打印拍卖日志解析数据
	 * @param msg
	 */
	public static void logAuctionData(String msg) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_AUCTION_data, msg+"");
		}
	}

	/**
	 * 打印商品日志解析数据
	 * @param string
	 */
	public static void logGoods(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_Goods_data, string+"");
		}
	}

	/**
	 * 打印点击事件的日志
	 * @param string
	 */
	public static void logOnclick(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_ONCLICK, string+"");
		}
		
	}
	
	/**
	 * 打印分享登录的日志
	 * @param string
	 */
	public static void logOtherPlat(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_OTHER_PLAT, string+"");
		}
		
	}

	/**
	 * 打印在oncreate里面等view的方法
	 * @param string
	 */
	public static void logView(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_VIEW, string+"");
		}
		
	}

	/**
	 * 打印一定要执行的方法
	 * @param string
	 */
	public static void logFun(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_FUN, string+"");
		}
		
	}

	/**
	 * 打印转化类的代码
	 * @param obj
	 */
	public static void logConversion(String obj) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i(LOG_CONVERSION, obj+"");
		}
		
	}
	/**雇佣相关的测试*/
	public static void logEmploy(Object obj) {
		// From here on, tags are written as inline literals rather than constants, so renaming one
		// means editing the call itself.
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("log_employ",""+obj);
		}
		
	}
	/**注册相关的测试*/
	public static void logRegister(Object obj) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("log_register",""+obj);
		}
		
	}
	/**分享相关的测试*/
	public static void logShare(Object obj) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("log_share",""+obj);
		}
	}

	/**打印online相关的测试*/
	public static void logOnline(Object obj) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("log_online",""+obj);
		}
	}

	/*******************************************************
	 * 查找相关的测试
	 * @param msg
	 */
	public static void logFind(String msg){
		// Unlike the methods around it, the tag starts with "test_", not "log_", so a logcat
		// filter on "log_" will not catch it.
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("test_find", msg);
		}
	}
	/**
	 * Passes string to Log.i with no +"" conversion, the same as logFind.
	 */
	public static void logMonthBill(String string) {
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("test_month",string);
		}
		
	}
	/*******************************************************
	 * 以下为帮助界面的相关,
	 * 
	 * @param obj
	 */
	public static void logHelp(Object obj){
		// Converts obj to text with obj + "", the same way as logMessage.
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("test_help", obj+"");
		}
	}
	

	/*******************************************************
	 * 我的奖品相关
	 * 
	 * @param obj
	 */
	public static void logPrize(Object obj){
		// Uses the tag "test_prize", which no other method in this class shares.
		if (AppClass.IS_SHOW_DEBUG) {
			Log.i("test_prize", obj+"");
		}
	}
	
}
