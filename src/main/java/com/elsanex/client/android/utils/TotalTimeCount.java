/*
 * Counts down from a time given as comma-separated day, hour, minute and second fields. A
 * background thread started by the constructor posts the remaining time once a second to the given
 * Handler, as a String in msg.obj, and ends after sending "00:00:00" or once stop() is called. The
 * fields times and isRun are shared between the callers and that thread.
 */
package com.elsanex.client.android.utils;

import android.os.Handler;
import android.os.Message;

public class TotalTimeCount {
	private Thread countdownThread = new Thread() {
		public void run() {
			while (times >= 0) {
				try {
					// The thread sleeps before each message, so the first update arrives about one
					// second after construction and shows the full starting value.
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!isRun) {
					break;
				}
				// Example: times 3725 gives s 5, m 62 % 60 = 2, h 1, which is formatted as
				// "01:02:05".
				int s = times % 60;//秒
				int m = times / 60;//返回给定时间内的分钟（一小时内）
				if (m >= 60) {
					m = m % 60;
				}
				int h = times / 3600;
				if (h >= 24) {
					h = h % 24;
				}//返回给定时间内的小时（一天内）
				int day = times / 86400;
				if (day > 86400) {
					day = (day % 24) * 3600;
				}//返回给定时间内的天
				Message msg = handler.obtainMessage();
				if (day == 0 && m == 0 && s == 0 && h == 0) {
					msg.obj = "00:00:00";
					handler.sendMessage(msg);
					break;
				} else if (day > 0) {
					// A whole day or more is shown with a "天 " prefix before the hh:mm:ss part.
					msg.obj = day + "天 "+ StaticMethod.getFormat00(h) + ":"+ StaticMethod.getFormat00(m) + ":"+ StaticMethod.getFormat00(s);
				} else {
					msg.obj = StaticMethod.getFormat00(h) + ":"+ StaticMethod.getFormat00(m) + ":"+ StaticMethod.getFormat00(s);
				}
				handler.sendMessage(msg);
				times--;
			}
		}
	};
	private Handler handler;// 消息的发送
	private int times = 0;// 总计多少秒
	private volatile boolean isRun = true;

	/***
	 * 
	 * @param countdownForBegun
	 *            距离开始还有多少秒,目前只支持多到天(d,h,m,s)
	 * @param resData
	 */
	public TotalTimeCount(String countdownForBegun, Handler resData) {
		handler = resData;
		// Empty or null input returns before the thread starts, so no message is ever sent.
		if ("".equals(countdownForBegun) || null == countdownForBegun) {
			return;
		}
		// Fields are read from the right, so shorter forms work: "1,30" means 1 minute 30 seconds,
		// giving 90. A field that is not a number throws NumberFormatException.
		String res[] = countdownForBegun.trim().split(",");
		int d = 0, h = 0, m = 0, s = 0;
		s = Integer.parseInt(res[res.length - 1]);//得到秒
		if (res.length > 1) {
			m = Integer.parseInt(res[res.length - 2]);//得到分钟
		}
		if (res.length > 2) {
			h = Integer.parseInt(res[res.length - 3]);//得到小时
		}
		if (res.length > 3) {
			d = Integer.parseInt(res[res.length - 4]);//得到天
		}
		times = m * 60 + s + h * 3600 + d * 24 * 3600;
		System.out.println("多少秒:" + times);
		countdownThread.start();
	}

	/***
	 * 停止计时
	 */
	public void stop() {
		// The thread checks this flag only after its current sleep, so it stops within about a
		// second and sends nothing more.
		this.isRun = false;
	}

	/***
	 * 
	 * @param countdownForBegun
	 *            距离开始还有多少秒,目前只支持多到天(d,h,m,s)
	 */
	public void count(String countdownForBegun) {
		String res[] = countdownForBegun.trim().split(",");
		int d = 0, h = 0, m = 0, s = 0;
		s = Integer.parseInt(res[res.length - 1]);//得到秒
		if (res.length > 1) {
			m = Integer.parseInt(res[res.length - 2]);//得到分钟
		}
		if (res.length > 2) {
			h = Integer.parseInt(res[res.length - 3]);//得到小时
		}
		if (res.length > 3) {
			d = Integer.parseInt(res[res.length - 4]);//得到天
		}
		// This resets the remaining seconds without starting the thread; the running loop picks up
		// the new value on its next pass.
		times = m * 60 + s + h * 3600 + d * 24 * 3600;
	}

}
