/*
 * Serializable entry for one hired user: name and avatar, current and accumulated coins as
 * doubles, a note, a timestamp and a yearly display count.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class EmployInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public double currentMlb;// 当前算币
	public double overJB;// 积累的计币数
	public String employeeId;// 雇员Id(雇员吉币算币都转给雇员)
	public String info;// 备注
	public String timestamp;
	public String userName;// 被雇佣人名字
	public String userHeader;
	public int userDoShowDetailCount;// 年度单方向展示详单条数

}
