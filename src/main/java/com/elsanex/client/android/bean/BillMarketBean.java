/*
 * Serializable summary of a user's hires: employer id, hire count as an int, and accumulated and
 * today's commission as doubles.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class BillMarketBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String employerId;// String 所雇佣的用户Id
	public int empCount; // int 用户所雇佣的数量
	public double overCount;// Double 用户所积累的佣金。
	public double todayProfitCount;// 今日收益佣金
}
