/*
 * Static helpers for the Android client. Most of them parse server timestamps in "yyyy-MM-dd
 * HH:mm:ss" and turn them into Chinese month and day labels, countdown strings or lock checks.
 * Others handle small view tasks (soft keyboard, character counter, list height, fonts,
 * screenshot), device and user identity kept in both SaveCacheData and SaveSdcardData,
 * registration GET requests sent through NetWorkCore, and strings of numbers joined by "###". Each
 * date helper builds its own SimpleDateFormat, catches ParseException, prints it and returns a
 * fallback value, so callers never see the exception. Implementing AllUri is what lets
 * REGISTER_URI and the storage key constants be used unqualified.
 */
package com.elsanex.client.android.utils;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elsanex.client.android.AppClass;
import com.elsanex.client.android.bean.UserInfoBean;
import com.elsanex.client.android.http.AllUri;
import com.elsanex.client.android.http.NetWorkCore;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class StaticMethod implements AllUri {

	/**
	 * Null gives "未知", but an unparsable string gives an empty string because result2 starts
	 * empty. A valid input becomes a two-digit month and day, for example month 3, day 7 becomes
	 * "03月07日".
	 */
	public static String formatValidDate(String res) {
		if(res==null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}
	
	/**
	 * Unlike formatValidDate, a parse failure also yields "未知", because result2 starts with that
	 * value. The output adds hour and minute, for example "03月07日08:05".
	 */
	public static String formatValidDateMinute(String res) {
		if(res==null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "未知" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}

	/**
	 * The output uses a two-digit year before the month, with a space before the time. A parse
	 * failure returns an empty string.
	 */
	public static String formatDay(String res) {
		if(res==null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("yy年MM月dd日 HH:mm");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}
	
	/**
	 * Returns the day of month as a two-digit string such as "07". The literal "0" is returned
	 * only when parsing fails.
	 */
	public static String getDay(String res) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "0" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("dd");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}

	/**
	 * Formatting with "HH" and then parsing with Integer.parseInt drops the leading zero, so "08"
	 * becomes 8. Null or unparsable input returns 0, which cannot be told apart from midnight.
	 */
	public static int getHour(String res) {
		if(res==null)return 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		int result2 = 0 ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("HH");
			result2 = Integer.parseInt(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}
	
	/**
	 * Uses the same route as getHour with "mm", so minute "05" becomes 5. Null or failure gives 0.
	 */
	public static int getMinute(String res) {
		if(res==null)return 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		int result2 = 0 ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf = new SimpleDateFormat("mm");
			result2 = Integer.parseInt(sdf.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}
	
	
	/**
	 * The int cast truncates toward zero: 3.9 gives "3" and -3.9 gives "-3". No rounding and no
	 * fraction are kept.
	 */
	public static String formatFloat(double values) {
		return (int)values+"";
	}
	/**
	 * Focus is requested first so the field can take input. showSoftInput then runs 400 ms later
	 * on the thread of a new Timer created by each call, not on the UI thread.
	 */
	public static void openKeyboard(final EditText et) {
		et.setFocusable(true); 
		et.setFocusableInTouchMode(true); 
		et.requestFocus(); 
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
			}
		}, 400);
	}
	
	/**
	 * Only the EditText's window token decides which window loses the keyboard. The context is
	 * used solely to reach the input method service.
	 */
	public static void closeKeyboard(Context context,EditText et){
		InputMethodManager manager =  (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * Single static value shared by every setCount call, and overwritten by each one. It holds the
	 * parsed maximum length most recently passed in.
	 */
	private static int remainCount =0;

	/**
	 * maxLength must be a decimal string, otherwise Integer.parseInt throws NumberFormatException.
	 * The field is capped at that length, and the label reads textHead + remaining + textEnd. For
	 * example, with "140" and 12 typed characters the label shows textHead + "128" + textEnd.
	 */
	public static final void setCount(final String maxLength, final TextView tvContextCount, final EditText etContext, final String textHead, final String textEnd){
		TextWatcher teWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// The remaining count is recomputed from the maxLength string on every edit, not
				// from remainCount.
				tvContextCount.setText(textHead + (Integer.parseInt(maxLength) -s.length())+ textEnd);
			}
		};
		remainCount = Integer.parseInt(maxLength);

		// setFilters replaces every filter the EditText already had with just this length filter.
		etContext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(remainCount) });  
		// Sets the initial label to the full allowance before any text is typed.
		tvContextCount.setText(textHead + maxLength + textEnd);
		// Each call adds one more watcher. Calling setCount twice on the same field leaves two
		// watchers updating labels.
		etContext.addTextChangedListener(teWatcher);

	}
	
	/**
	 * Sets the ListView height to the sum of its rows' heights plus dividers and a fixed 200 extra
	 * pixels. measure(0, 0) uses MeasureSpec value 0, which is UNSPECIFIED mode for both sides, so
	 * each row reports its natural height. Example: 3 rows of 100 px with 2 px dividers gives 300
	 * + 2*2 + 200 = 504.
	 */
	public static void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter there are no rows to measure, so the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // The list must already carry layout params, because the computed height is written into
        // them.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With 0 rows the divider term is negative: 0 + dividerHeight*(-1) + 200.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+200;
        listView.setLayoutParams(params);
    }
	
	
	/**
	 * Date.getMonth is zero-based, so a value of 9 or more means October to December, the months
	 * with two-digit numbers. Other months print without a leading zero, for example index 2
	 * prints "3月". Days stay two-digit, and two spaces separate the date from the time.
	 */
	public static String formatDate(String res) {
		if(res == null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "未知" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf; 
			if(date.getMonth()>=9)sdf = new SimpleDateFormat("MM月dd日  HH:mm");
			else sdf = new SimpleDateFormat("M月dd日  HH:mm");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}
	
	
	/**
	 * Works like formatDate but puts a two-digit year first, for example "21年3月07日  08:05".
	 */
	public static String formatDateYYMMDDHHMM(String res) {
		if(res == null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "未知" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf; 
			if(date.getMonth()>=9)sdf = new SimpleDateFormat("yy年MM月dd日  HH:mm");
			else sdf = new SimpleDateFormat("yy年M月dd日  HH:mm");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}


	/**
	 * Works like formatDate, except that a tab character separates the date from the time.
	 */
	public static String formatDateT(String res) {
		if(res == null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "未知" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf; 
			if(date.getMonth()>=9)sdf = new SimpleDateFormat("MM月dd日\tHH:mm");
			else sdf = new SimpleDateFormat("M月dd日\tHH:mm");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}

	
	
	/**
	 * Works like formatDate but includes seconds, with a single space before the time.
	 */
	public static String formatDateMMSS(String res) {
		if(res == null)return "未知";
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		String result2 = "未知" ;
		try {
			date = dateFormat.parse(res);
			SimpleDateFormat sdf; 
			if(date.getMonth()>=9)sdf = new SimpleDateFormat("MM月dd日 HH:mm:ss");
			else sdf = new SimpleDateFormat("M月dd日 HH:mm:ss");
			result2 = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;
	}

	/**
	 * Labels a timestamp relative to today: "今天 HH:mm", "明天 HH:mm", or a month and day for every
	 * other day, past ones included. When _isNormal is true, the time is first moved back
	 * 172800000 ms (48 hours). A parse failure returns an empty string.
	 */
	public static String formatTodayTomorrowaDate(String res,boolean _isNormal){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date oldDate;
		String result2 = "" ;
		try {
			oldDate = dateFormat.parse(res);
			long time = oldDate.getTime();
			if(_isNormal)time = time - 172800000L;
			Date date = new Date(time);
			SimpleDateFormat sdf;
			Date nowDate = new Date();
			// new Date(year, month, day) builds local midnight for both dates, so offset counts
			// calendar days, not elapsed 24-hour spans. Rounding absorbs a 23- or 25-hour
			// daylight-saving day. Example: tomorrow at 09:30 gives midnights 86400000 ms apart,
			// so offset is 1.
			int offset = (int) Math.round((new Date(date.getYear(), date.getMonth(), date.getDate()).getTime() - new Date(nowDate.getYear(), nowDate.getMonth(), nowDate.getDate()).getTime()) / 86400000.0);
			switch ( offset ) 
			{
			case 0:
				sdf = new SimpleDateFormat("HH:mm");
				result2 ="今天 "+sdf.format(date);
				break;
			case 1:
				sdf = new SimpleDateFormat("HH:mm");
				result2 ="明天 "+sdf.format(date);
				break;
			default:
				if(date.getMonth()>=9)sdf = new SimpleDateFormat("MM月dd日");
				else sdf = new SimpleDateFormat("M月dd日");
				result2 = sdf.format(date);
				break;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result2;

	}

	/**
	 * The date starts as the current time and is replaced only on a successful parse. Unparsable
	 * input therefore yields today's "MM月dd日" instead of an empty string.
	 */
	public static String forDate(String res) { 
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Date date = new Date();
		try { 
			date = new Date(dateFormat.parse(res).getTime()); 
		} catch (ParseException e) { 
			e.printStackTrace(); 
		} 
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日"); 

		return sdf.format(date); 
	}


	/**
	 * Forces the decor view to the full display size, reads its drawing cache, and returns it as
	 * JPEG bytes at quality 60. The bitmap is compressed while the cache is still enabled, before
	 * disabling it at the end.
	 */
	public static byte[] shotFile(Activity act) {
		// 获取windows中最顶层的view   
		View view = act.getWindow().getDecorView();
		WindowManager wm = act.getWindowManager();  
		Display display = wm.getDefaultDisplay();  

		view.layout(0, 0, display.getWidth(), display.getHeight()); 

		view.setDrawingCacheEnabled(true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		Bitmap bitmap = view.getDrawingCache();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 60,baos);

		view.layout(0, 0, display.getWidth(), display.getHeight()); 
		view.setDrawingCacheEnabled(false); 

		return baos.toByteArray();
	}

	/**
	 * The comma-separated fields are read from the right: seconds last, then minutes, hours and
	 * days. "5,3" becomes "00:05:03", and "1,2,3,4" becomes "1天  02:03:04". Only the exact empty
	 * string short-circuits to "00:00", and the day part appears only when it is non-zero.
	 */
	public static CharSequence formatTotalTime(String countdownForBegun) {
		if("".equals(countdownForBegun))return "00:00";
		String[] res = countdownForBegun.trim().split(",");
		int second = Integer.parseInt(res[res.length-1]);
		int minute = 0;
		int hours = 0;
		int day = 0;
		if(res.length>1)minute = Integer.parseInt(res[res.length-2]);
		if(res.length>2)hours = Integer.parseInt(res[res.length-3]);
		if(res.length>3)day =  Integer.parseInt(res[res.length-4]);
		StringBuilder sb = new StringBuilder();
		if(day!=0)sb.append(day+"天  ");
		if(hours<=9)sb.append("0"+hours+":");
		else sb.append(hours+":");
		if(minute<=9)sb.append("0"+minute+":");
		else sb.append(minute+":");
		if(second<=9)sb.append("0");
		sb.append(second);
		return sb.toString();
	}
	
	/**
	 * Parses fields the same way as formatTotalTime but pads each through getFormat00 and adds
	 * 时/分/秒 labels. "5,3" gives "00时05分03秒". Days appear only when positive, for example "2,1,0,9"
	 * gives "02天01时00分09秒". Null or empty input gives "00:00:00".
	 */
	public static CharSequence formatTotalTimeHourMinute(String countdownForBegun) {
		if(countdownForBegun==null)return "00:00:00";
		else if("".equals(countdownForBegun))return "00:00:00";
		String[] res = countdownForBegun.trim().split(",");
		int second = Integer.parseInt(res[res.length-1]);
		int minute = 0;
		int hours = 0;
		int day = 0;
		if(res.length>1)minute = Integer.parseInt(res[res.length-2]);
		if(res.length>2)hours = Integer.parseInt(res[res.length-3]);
		if(res.length>3)day =  Integer.parseInt(res[res.length-4]);
		StringBuilder sb = new StringBuilder();
		if(day>0)sb.append(getFormat00(day)+"天");
		sb.append(getFormat00(hours)+"时");
		sb.append(getFormat00(minute)+"分");
		sb.append(getFormat00(second)+"秒");
		return sb.toString();
	}
	
	public static int blanceTime(String auctionBeginTime, int perTime) {
		return 0;
	}

	/**
	 * Uses the default locale's number format with at most 2 decimals, then strips commas. A
	 * result longer than 10 characters is cut to its first 9. Example: 123456789.12 formats as
	 * "123456789.12" (12 characters), which becomes "123456789". 1234567.891 becomes "1234567.89",
	 * exactly 10 characters, and is kept.
	 */
	public static String getNuber(double values) {
		NumberFormat ddf1= NumberFormat.getNumberInstance() ;
		ddf1.setMaximumFractionDigits(2);
		String s= ddf1.format(values).replaceAll(",", "");
		if(s.length()>10)s = s.substring(0,9);
		return s;
	}

	/**
	 * Splits end minus begin into days, hours, minutes and seconds by subtracting the larger units
	 * already counted. Days appear only when positive. Minutes appear whenever hours are positive,
	 * even if zero. Seconds always appear. Example: 3725000 ms gives "1小时2分钟5秒". Because both
	 * parses come before any append, a parse failure returns an empty string.
	 */
	public static CharSequence getTotalTime(String auctionEndTime, String auctionBeginTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder res = new StringBuilder();
		try {
			long end = dateFormat.parse(auctionEndTime).getTime();
			long front = dateFormat.parse(auctionBeginTime).getTime();
			final long time = end - front;
			long day = time/(1000 * 60 * 60 * 24);
			long hour =time/(1000 * 60 * 60) - 24*day;
			long min =time/(1000 * 60) - 24*day*60-hour*60;
			long s = time/1000 - 24*day*60*60-hour*60*60-min*60;
			if(day>0)res.append(day).append("天");
			if(hour>0){
				res.append(hour).append("小时");
				res.append(min).append("分钟");
			}else if(min>0){
				res.append(min).append("分钟");
			}
			res.append(s).append("秒");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res.toString();
	}
	
	/**
	 * True only when lockTime parses and lies after the current moment. Null or unparsable input
	 * counts as not locked.
	 */
	public static boolean isUserLock(String lockTime) {
		boolean isLock = false;
		if(lockTime==null)return isLock;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				final long time = dateFormat.parse(lockTime).getTime();
				isLock = time > new Date().getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		return isLock;
	}


	/**
	 * Date.getDay is the day of the week (0 = Sunday to 6 = Saturday), not the day of the month.
	 * The 0 returned on failure is the same as Sunday.
	 */
	public static int getDayInt(String res) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int day = 0;
		try {
			Date date = dateFormat.parse(res);
			day = date.getDay();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}

	/**
	 * Produces hours, then "小时", then minutes with no unit and no padding, so 08:05 gives "8小时5".
	 * "1小时" is returned only when parsing fails.
	 */
	public static String getHoursMinute(String res) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String result = "1小时";
		try {
			final Date date = dateFormat.parse(res);
			StringBuilder builder = new StringBuilder();
			builder.append(date.getHours()).append("小时").append(date.getMinutes());
			result = builder.toString();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Calendar.MONTH is zero-based, so the middle field is one less than the calendar month: March
	 * appears as 2. The result has the form "year,monthIndex,day".
	 */
	public static String getNowYMDay() {
		final Calendar cal = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		builder.append(cal.get(Calendar.YEAR)).append(",");
		builder.append(cal.get(Calendar.MONTH)).append(",");
		builder.append(cal.get(Calendar.DAY_OF_MONTH));
		return builder.toString();
	}


	/**
	 * Returns the telephony device id joined directly to ANDROID_ID with no separator. A null
	 * context or a null telephony id returns an empty string, and then ANDROID_ID is not read.
	 * Reading the telephony id needs the phone-state permission.
	 */
	public static String getDeviceId(Context context) {
		if(context==null)return "";
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); 
		String deviceId = manager.getDeviceId();
		if(deviceId==null)return "";
		String androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
		Log.i("info", "设备id:"+deviceId+","+androidId);
		return deviceId+androidId;
	}


	/**                   
	 * 获取倒计时剩余总共的秒数       
	 * @param countdownForFinish
	 * @return 
	 */
	public static int timeForgetsecond(String countdownForFinish) {
		// Unlike formatTotalTime, fields are read from the left and at least four are required
		// (day, hour, minute, second). Fewer fields, or null, give 0. Example: "1,2,3,4" gives
		// 86400 + 7200 + 180 + 4 = 93784.
		int timeSECOND = 0;
		if(countdownForFinish!=null){
			String[] res = countdownForFinish.split(",");
			if(res.length>3){
				int day = Integer.parseInt(res[0]);
				int hour = Integer.parseInt(res[1]);
				int min = Integer.parseInt(res[2]);
				int sec = Integer.parseInt(res[3]);
				timeSECOND = day*24*3600+hour*3600+min*60+sec;
			}
		}
		return timeSECOND;
	}
	
	/**
	 * 距离结束剩余多少时间
	 * @param countdownForFinish
	 * @return
	 */
	public static String timeForEnd(String countdownForFinish) {
		// The absolute difference from now is used, so past and future times produce the same
		// text. Only days, hours and minutes are appended, each two-digit. Example: 93784000 ms
		// gives "01天02时03分". A parse failure returns an empty string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		StringBuilder res = new StringBuilder();
		try {
			long end = dateFormat.parse(countdownForFinish).getTime();
			final long time =Math.abs(end - System.currentTimeMillis());
			long day = time/(1000 * 60 * 60 * 24);
			long hour =time/(1000 * 60 * 60) - 24*day;
			long min =time/(1000 * 60) - 24*day*60-hour*60;
			long s = time/1000 - 24*day*60*60-hour*60*60-min*60;
			res.append(getFormat00(day)).append("天");
			res.append(getFormat00(hour)).append("时");
			res.append(getFormat00(min)).append("分");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res.toString();
	}
	

	/**
	 * "%02d" accepts only integral values such as Integer or Long, so passing a String or Double
	 * throws IllegalFormatConversionException. Values pad to two digits: 5 gives "05" and 123
	 * stays "123".
	 */
	public static String getFormat00(Object value) {
		return String.format("%02d", value);
	}


	/**
	 * Maps 0 to 6 onto the Chinese numerals one to seven, shifted up by one. Any other value,
	 * including negatives, returns "一", the same as 0.
	 */
	public static CharSequence getIntToCap(int i) {
		String result = "一";
		switch (i) {
		case 0:
			result = "一";
			break;
		case 1:
			result = "二";
			break;
		case 2:
			result = "三";
			break;
		case 3:
			result = "四";
			break;
		case 4:
			result = "五";
			break;
		case 5:
			result = "六";
			break;
		case 6:
			result = "七";
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Sends the device id as userRegisterPhoneCode along with a fixed app version and device type.
	 * The request and the handler are passed to NetWorkCore.doGet, and no body argument is given.
	 */
	public static void registerUser(final Context context, final Handler handler) {
		StringBuilder builder = new StringBuilder();
		builder.append("&userRegisterPhoneCode=").append(getDeviceId(context));
		builder.append("&appVersion=5");
		builder.append("&userDeviceType=Android");
		NetWorkCore.doGet(REGISTER_URI+"?"+builder.toString(), null, handler, context);
	}

	/**
	 * Adds userMark and userSubMark to the registration query. Both go through Uri.encode so
	 * characters such as spaces or '&' cannot split the query.
	 */
	public static void registerUserFindApk(final Context context,
			final Handler handler,final String userMark,final String channelIId) {
		StringBuilder builder = new StringBuilder();
		builder.append("userRegisterPhoneCode=").append(getDeviceId(context));
		builder.append("&appVersion=5");
		builder.append("&userDeviceType=Android");
		builder.append("&userMark=").append(Uri.encode(userMark));
		builder.append("&userSubMark=").append(Uri.encode(channelIId));
		NetWorkCore.doGet(REGISTER_URI+"?"+builder.toString(), null, handler, context);
	}
	
	/**
	 * The phone code and password are encoded and appended as query parameters of the same
	 * registration GET request.
	 */
	public static void registerUserPhone(final Context context, final Handler handler,final String phoneCode,final String pwd) {
		StringBuilder builder = new StringBuilder();
		builder.append("userRegisterPhoneCode=").append(getDeviceId(context));
		builder.append("&appVersion=5");
		builder.append("&userDeviceType=Android");
		builder.append("&userLogginPhoneCode=").append(Uri.encode(phoneCode));
		builder.append("&userPasswd=").append(Uri.encode(pwd));
		NetWorkCore.doGet(REGISTER_URI+"?"+builder.toString(), null, handler, context);
	}

	/**
	 * Writes a record straight into the SMS content provider. Type "2" is the sent-message box and
	 * "1" marks it read, with the date stored as epoch milliseconds. Nothing is transmitted; only
	 * the provider row is created.
	 */
	public static void senMessageMyself(Context context,String phone,String message ) {
		ContentResolver cr = context.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("address", phone);
		values.put("type", "2");
		values.put("read", "1");
		values.put("body",message); 
		values.put("date", new Date().getTime());		
		cr.insert(Uri.parse("content://sms/"), values);
	}


	/**
	 * Looks in the cache first, then on the sd card, and only then creates a random UUID, which it
	 * stores in both places. A value found only on the sd card is returned without being copied
	 * into the cache, so that lookup repeats on later calls. Only the path that finds an existing
	 * value logs it.
	 */
	public static String getUUid(final Context context) {
		final SaveCacheData cacheData = new SaveCacheData(context);
		String uuid = (String) cacheData.getCacheObj(uuid_name);
		if(uuid==null){
			final SaveSdcardData sData = new SaveSdcardData(context,properties_dir);
			uuid = (String) sData.getObj(uuid_name);
			if(uuid==null){
				uuid = UUID.randomUUID().toString();
				cacheData.saveCacheObj(uuid, uuid_name);
				sData.saveObj(uuid_name, uuid);
				return uuid;
			}
		}
		LogUtils.logService("uuid:"+uuid);
		return uuid;
	}

	/**
	 * Keeps the two stores in step: a cache hit is copied to the sd card, and an sd-card hit is
	 * copied to the cache. When neither store holds a value, the method returns null.
	 */
	public static String getCurrentUserid(Context context) {
		SaveCacheData cacheData = new SaveCacheData(context);
		String current_id = (String) cacheData.getCacheObj(current_user_id);
		SaveSdcardData sData = new SaveSdcardData(context,properties_dir);
		if(current_id==null){
			current_id = (String) sData.getObj(current_user_id);
			if(current_id==null) {
				cacheData.saveCacheObj(current_id, current_user_id);
				sData.saveObj(current_user_id, current_id);
				return current_id;
			}
			else  cacheData.saveCacheObj(current_id, current_user_id);
		}
		else{
			sData.saveObj(current_user_id, current_id);
		}
		LogUtils.logSignAcount("get-id:"+current_id);
		return current_id;
	}

	/**
	 * A null id is ignored, so this method cannot clear the stored current user.
	 */
	public static void setCurrentUserId(String mId,Context mContext) {
		if(mId != null){
			SaveCacheData cacheData = new SaveCacheData(mContext);
			cacheData.saveCacheObj(mId, current_user_id);
			SaveSdcardData sData = new SaveSdcardData(mContext,properties_dir);
			sData.saveObj(current_user_id, mId);
		}
	}

	/**
	 * Reads a string from the application's manifest meta-data. "empty" is returned only when the
	 * package lookup fails; a missing key yields whatever Bundle.getString gives for it.
	 */
	public static String getAppMeta(Context mContext,String key) {
		String values;
		try {
			final ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			values = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			values = "empty";
			e.printStackTrace();
		}
		return values;
	}
	
	/**
	 * Writes into the metaData bundle of the ApplicationInfo obtained in this call. Nothing here
	 * persists it or hands it back to the package manager.
	 */
	public static void setAppMeta(Context mContext, String key,String values) {
		try {
			final ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
			appInfo.metaData.putString(key,values);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes the bean's user the current one, then saves the bean under user_info in an sd-card
	 * store named after that user id.
	 */
	public static void setOldUserData(final Context context,final UserInfoBean infoBean) {
		if(infoBean!=null){
			setCurrentUserId(infoBean.userId,context);
			final SaveSdcardData sData = new SaveSdcardData(context, infoBean.userId);
			sData.saveObj(user_info, infoBean);
		}
	}

	/**
	 * Instrumentation.sendKeyDownUpSync may not run on the main thread, so a new thread is started
	 * for each key. Any exception is only logged through LogUtils.
	 */
	public static void sendKeyCode(final int keyCode){
		Thread thread = new Thread(){
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					LogUtils.logService(e.toString());
				}
			}
		};
		thread.start();
	}

	/**
	 * The day key is "year-1900,zeroBasedMonth,dayOfMonth", built from the deprecated Date
	 * getters. It must match the key built in saveTodaySzdCount. A null user, a missing map or a
	 * missing key all give 0.
	 */
	public static int getTodaySzdCount(Context mContext, String userId,long nowTime) {
		int szdCount = 0;
		if(userId!=null){
			SaveSdcardData sData = new SaveSdcardData(mContext, userId);
			final Date date = new Date(nowTime);
			final HashMap<String,Integer> szd_count = (HashMap<String, Integer>) sData.getObj(user_szd_count);
			if(szd_count!=null){
				final String key = date.getYear()+","+date.getMonth()+","+date.getDate();
				final Integer value = szd_count.get(key);
				if(value!=null)szdCount = value;
			}
		}
		return szdCount;
	}

	/**
	 * Reads the per-user map, adds one to the count for createTime's day, and writes the whole map
	 * back. With no stored map a new one starts, so the first save stores 1 and the next stores 2.
	 * If createTime does not parse, nothing is saved.
	 */
	public static void saveTodaySzdCount(Context mContext, String userId,String createTime) {
		if(userId!=null){
			SaveSdcardData sData = new SaveSdcardData(mContext, userId);
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				final Date date = dateFormat.parse(createTime);
				final HashMap<String,Integer> szd_count = (HashMap<String, Integer>) sData.getObj(user_szd_count);
				Integer value = 0;
				final String key = date.getYear()+","+date.getMonth()+","+date.getDate();
				HashMap<String,Integer> temp = null;
				if(szd_count==null)temp = new HashMap<String,Integer>();
				else {
					value = szd_count.get(key);
					temp = szd_count;
				}
				if(value==null)value=0;
				value++;
				temp.put(key, value);
				sData.saveObj(user_szd_count, temp);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * True when the two times are more than 3 days apart in either direction, that is 259200000
	 * ms. That product still fits in an int.
	 */
	public static boolean isUpdataShow(Date currentTime,  Date lastTime) {
		final long outTime = Math.abs(currentTime.getTime()-lastTime.getTime());
		return outTime>(1000 * 60 * 60 * 24 * 3);
	}


	/**
	 * The order sets the indices returned by getCurrentBillType. The last entry, "其他", is the
	 * fallback used by both lookups.
	 */
	public static String[] BillTypeArray = { "餐饮", "交通", "购物", "娱乐", "医教", "家居", "投资", "人情", "生意", "其他" };

	/**
	 * Returns the matching array element itself. Null, empty or unknown types map to "其他".
	 */
	public static CharSequence setBillType(String billType) {
		if(!TextUtils.isEmpty(billType)){
			for(String type:BillTypeArray){
				if(billType.equals(type))return type;
			}
		}
		return "其他";
	}


	/**
	 * Returns the index of an exact match, otherwise the last index (9, "其他").
	 */
	public static int getCurrentBillType(String billType) {
		if(!TextUtils.isEmpty(billType)){
			for(int i = 0 ; i< BillTypeArray.length;i++){
				final String type = BillTypeArray[i];
				if(billType.equals(type))return i;
			}
		}
		return BillTypeArray.length-1;
	}

	/**
	 * Parsed with the shared AppClass.dateFormat rather than a local formatter. True only when
	 * createTime parses to a moment still in the future.
	 */
	public static boolean auditingTimeLock(String createTime) {
		if(createTime != null){
			try {
				Date date = AppClass.dateFormat.parse(createTime);
				if(System.currentTimeMillis() < date.getTime())return true;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return false;
	}


	  /**
	   * Joins elements with a custom separator and adds brackets only when isStr is true. Example:
	   * [1,2,3] with "-" gives "1-2-3", or "[1-2-3]" when isStr is true. An empty collection gives
	   * "[]" or an empty string. A collection that contains itself prints a placeholder instead of
	   * recursing.
	   */
	  public static String forToString(Collection collection,String separator,boolean isStr) {
		  Iterator i = collection.iterator();
	        if (! i.hasNext())
	            return isStr?"[]":"";
	        StringBuilder sb = new StringBuilder();
	        if(isStr)sb.append('[');
	        for (;;) {
	            Object e = i.next();
	            if(e==collection)e ="(this Collection)";
	            sb.append(e);
	            if (! i.hasNext())
	            	if(isStr)return sb.append(']').toString();
	            	else return sb.toString();
	            sb.append(separator);
	        }
	    }



	/**
	 * Input longer than 301 characters is cut to its first 300. Then "###" separators become
	 * commas, so "3###15###27" gives "3,15,27". A string with no separator comes back unchanged,
	 * and null or empty gives "--".
	 */
	public static String getAllNumber(String number) {
		if(TextUtils.isEmpty(number))return "--";
		else if(number.length()>301)number = number.substring(0,300);
		String[] resArray = number.split("###");
		if(resArray == null)return "--";
		if(resArray.length==1)return number+"";
		StringBuilder sb = new StringBuilder(100);
		for(String res:resArray){
			sb.append(res).append(",");
		}
		return sb.toString().substring(0, sb.length()-1);
	}

	/**
	 * Any TextView, which includes subclasses such as Button and EditText, gets the typeface.
	 * Other ViewGroups are walked recursively, and each recursive call loads the font asset again
	 * from path.
	 */
	public static void changeFonts(ViewGroup root,String path,Activity act) {
		Typeface tf = Typeface.createFromAsset(act.getAssets(), path);
		for (int i = 0; i <root.getChildCount(); i++) {
			View v = root.getChildAt(i);
			if (v instanceof TextView) {
				((TextView) v).setTypeface(tf);
			}else if(v instanceof Button){
				((Button) v).setTypeface(tf);
			}else if(v instanceof EditText){
				((EditText) v).setTypeface(tf);
			}
			else if (v instanceof ViewGroup) {
				changeFonts((ViewGroup) v,path,act);
			}
		}
	}
	
	 /**
	  * Converts full-width characters to half-width. The ideographic space U+3000 becomes an ASCII
	  * space, and characters from U+FF01 to U+FF5E move down by 65248 (0xFEE0) into ASCII 0x21 to
	  * 0x7E, so full-width 'Ａ' (U+FF21) becomes 'A'. Input is trimmed first.
	  */
	 public static String ToDBC(String input) {
	        char[] c = input.trim().toCharArray();
	     for (int i = 0; i < c.length; i++) {
	         if (c[i] == '\u3000') {
	             c[i] = ' ';
	         } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
	             c[i] = (char) (c[i] - 65248);

	         }
	     }
	     return new String(c);
	 }
	 
	 /**
	  * Puts a space after each listed Chinese punctuation mark; the full-width comma also gets one
	  * before it. Example: "甲，乙" becomes "甲 ， 乙".
	  */
	 public static String toFuck(String s){
		 return s.replaceAll("，"," ， ").replaceAll("“","“ ").replaceAll("”","” ").replaceAll("《","《 ").replaceAll("》","》 ").replaceAll("：","： ").replaceAll("。","。 ").replaceAll("、","、 ").replaceAll("[·]", "· ");
	 }

	/**
	 * Scans every installed application for one fixed package name. The loop keeps going after a
	 * match, and the result is true if any entry matches.
	 */
	public static boolean isInstallWechat(Context context){
		List<ApplicationInfo> applicationInfos = context.getPackageManager().getInstalledApplications(0);
		boolean isInstallWeixin=false;    				//判断微信是否安装
		Iterator iterator = applicationInfos.iterator();
		while(iterator.hasNext()){
			ApplicationInfo productInfo = (ApplicationInfo)iterator.next();
			if("com.tencent.mm".equals(productInfo.packageName)){
				isInstallWeixin=true;
			}
		}
		return isInstallWeixin;
	}

	/**
	 * False when there is no active network. Otherwise true only when the active network is of
	 * Wi-Fi type.
	 */
	public static boolean isWifi(Context mContext) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext
	            .getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetInfo != null
	            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Counts "###"-separated entries: null or empty gives 0, no separator gives 1, and "3###15"
	 * gives 2. split drops trailing empty pieces, so "3###" counts 1.
	 */
	public static int getPrizeCount(String purchasedNo) {
		int count = 0;
		if(!TextUtils.isEmpty(purchasedNo)){
			if(!purchasedNo.contains("###"))count = 1;
			else {
				final String[] array = purchasedNo.split("###");
				if(array!=null)count = array.length;
			}
		}
		return count;
	}

	/**
	 * True when createTime lies after a fixed cutoff. Empty or unparsable input also counts as
	 * new.
	 */
	public static boolean isNewUser(String createTime) {
		boolean isNew = true;
		if(!TextUtils.isEmpty(createTime)){
			try {
				long create = AppClass.dateFormat.parse(createTime).getTime();
				long now = AppClass.dateFormat.parse("2015-03-15 00:00:00").getTime();
				isNew = create > now;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isNew;
	}

	/**
	 * Returns the numbers in [startNumber, endNumber] that are neither selected nor already
	 * purchased. Start is raised to at least 1 and end to at least 0. Example: start 0, end 5,
	 * selected [2], purchased "1###4" gives [3, 5]. contains boxes i to an Integer, so numbers are
	 * compared by value.
	 */
	public static ArrayList<Integer> getSurplusNumber(String lotteryPurchasedNo,ArrayList<Integer> selecList,int startNumber,int endNumber) {
		endNumber = endNumber>=0?endNumber:0;
		startNumber = startNumber<=0?1:startNumber;
		final ArrayList<Integer> list = new ArrayList<Integer>();
		if(TextUtils.isEmpty(lotteryPurchasedNo)){
			for(int i = startNumber;i<=endNumber;i++){
				if(!selecList.contains(i))list.add(i);
			}
			return list;
		}
		ArrayList<Integer> yetList = getNumberArray(lotteryPurchasedNo);
		list.clear();
		for(int i = startNumber;i<=endNumber;i++){
			if(!selecList.contains(i)&&!yetList.contains(i))list.add(i);
		}
		return list;
	}

	/**
	 * Null or empty input returns null, not an empty list. A non-numeric piece throws
	 * NumberFormatException. A single number without a separator becomes a one-element list.
	 */
	public static ArrayList<Integer> getNumberArray(String number) {
		ArrayList<Integer> resList = null;
		if(TextUtils.isEmpty(number))return resList;
		if(number.contains("###")){
			String[] array = number.split("###");
			resList = new ArrayList<Integer>();
			for(int i = 0; i<array.length;i++){
				resList.add(Integer.parseInt(array[i]));
			}
			return resList;
		}
		resList = new ArrayList<Integer>();
		resList.add(Integer.parseInt(number));
		return resList;
	}

}
