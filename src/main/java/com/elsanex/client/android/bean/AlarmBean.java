/*
 * Serializable reminder for an auction item; every field, including the seconds until the item
 * starts, is carried as a string.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class AlarmBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String auctionId;// 提醒商品id
	public String auctionType;// 提醒拍卖类型（大拍30）、（小拍20）、（免费10）
	public String second;// 提醒开始时间（到商品开始拍卖时间的秒）
	public String auctionName;// 商品名
	public String endTime;

}
