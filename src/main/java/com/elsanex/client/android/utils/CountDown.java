/*
 * Counts a time span down one second at a time on a background thread and sends each formatted
 * value to a Handler as msg.obj. The constructor parses the starting span. startRun ticks while
 * isRun is true, and setRun(false) ends it after the current tick. countTime works on the same
 * fields and can also be called directly.
 */
package com.elsanex.client.android.utils;

import android.os.Handler;
import android.os.Message;

public class CountDown {

	/**
	 * Reads comma-separated values from the right: "1,2,3,4" gives 1 day, 2 hours, 3 minutes and 4
	 * seconds, and "90" gives 90 seconds. An empty string leaves all of them at zero.
	 */
	public CountDown(String time, boolean isRun,Handler handler) {
		this.isRun = isRun;
		this.handler = handler;
		String[] res = time.split(",");
		sb = new StringBuffer();
		if(!"".equals(time)){
			second = Integer.parseInt(res[res.length-1]);
			if(res.length > 1){
				minute = Integer.parseInt(res[res.length-2]);
			}
			if(res.length > 2){
				hours = Integer.parseInt(res[res.length-3]);
			}
			if(res.length > 3){
				day = Integer.parseInt(res[res.length-4]);
			}
		}
	}

	/**天*/
	private int day = 0;
	/**小时*/
	private int hours = 0;
	/**分*/
	private int minute = 0;
	/**秒*/
	private int second = 0;
	/**是否在倒数*/
	private volatile boolean isRun;
	private Handler handler;
	private StringBuffer sb = null;
	/**进程执行次数*/
	private int times = 0;
	
	public void setRun(boolean isRun){
		this.isRun = isRun;
	}

	public void startRun(){
		new Thread(){
			public void run() {
				// isRun is volatile, so a setRun call from another thread is seen here; a thread
				// already sleeping still sends one more value before it stops.
				while (isRun) {

					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = handler.obtainMessage();
					msg.obj = countTime();
					handler.sendMessage(msg);
				} 
			};
		}.start();
	}

	/**
	 * Borrows from the next unit when one drops below zero, and day stays at zero, so a call from
	 * all zeros gives 23:59:59. Seconds are not padded: 0 h, 1 m, 5 s prints " 00:01:5".
	 */
	public String countTime() {
		times ++;
		second --;
		if(second < 0){
			second = 59;
			minute --;
			if(minute < 0){
				minute = 59;
				hours --;
				if(hours < 0){
					hours = 23;
					day --;
					if(day < 0){
						day = 0;
					}
				}
			}
		}

		sb.delete(0, sb.length());
		if(day != 0){
			sb.append(day+" 天  ");
		}
		if(hours <= 9){
			sb.append(" 0"+hours+":");
		}else{
			sb.append(hours+":");
		}
		if(minute <= 9){
			sb.append("0"+minute+":");
		}else{
			sb.append(minute+":");
		}
		sb.append(second);
		if(day == 0 && hours == 0 && minute == 0 && second == 0){
			return  " 00:00 ";
		}
		return sb.toString();
	}
}
