/*
 * Serializable record of one participant: user id and name, avatar address, lucky number, join
 * time and city, all kept as strings.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 参与人信息
 * 
 */
public class ActorInfoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userId;
	public String userName;// 参与人用户名
	public String userHeard;// 头像地址
	public String lotteryNo;// 幸运号码
	public String createTime;// 参与时间
	public String city;// 城市

}
