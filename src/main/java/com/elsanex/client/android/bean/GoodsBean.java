/*
 * Serializable auction item holding product data, auction type and status strings, timing values,
 * and seller and delivery details. Prices are kept as strings, except auctionIncrementPrice.
 * userCount is the only field with an initializer, so it starts at 1, while every other number
 * starts at 0 and registration starts at false.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 拍卖商品
 * 
 */
public class GoodsBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String id;
	public String productName;// 拍卖品名称
	public String productImage;// 拍卖品图片(string数组结构第一张为主图)
	public String productInfo;// 拍卖品信息
	public String productType;// 拍卖品类型
	public String auctionBeginTime;// 拍卖品开始拍卖时间
	public String auctionEndTime;// 拍卖品结束拍卖时间
	public String auctionId;// 拍卖品id
	public String auctionType;// 拍卖类型（sub（小拍），big（大拍），free（免费拍））
	public String auctionMarketPrice;// 市场价格
	public String auctionTransactionPrice;// 成交价格
	public String auctionStartingPrice;// 起拍价格
	public String auctionRegistrationPrice;// 报名价格
	public int auctionRegistrationNo;// 大拍报名人数
	/**
	 * auctionIncrementTime and countdownForIncrementTime are whole seconds as ints, whereas
	 * countdownForBegun and countdownForFinish below are strings.
	 */
	public int auctionIncrementTime;// 拍卖加时时间（单位：秒）
	public double auctionIncrementPrice;// 拍卖加价数
	public int countdownForIncrementTime;// 拍卖加时倒计时（单位：秒）
	/**
	 * Status is a plain string, so comparisons must use the exact lowercase words listed, spelled
	 * as written, e.g. pulished and waitting.
	 */
	public String auctionStatus;// 状态 (muse"意淫"(商品信息未给)
									// newed"新增"(商品信息给，可报名)autoed"自主"(拍卖中，免费拍)
									// pulished"发布"(拍卖中，小拍)
									// matching"匹配"(拍卖中，大拍))
									// waitting "等待"（大拍 等待开始状态）
									// finished"完成
									// "concealed"隐藏"(商品信息可未给。大，免费)
	public int userCount = 1;
	public String oneAuctionPrice;// 竞拍点数
	public String auctionDeliveryAddress;// 中奖完成领取地址
	public String auctionDeliveryPhone;// 中奖完成领取电话号码
	public int auctionRegistrationMaxNo;// 大拍最大报名人数
	public String auctionCount;// 拍卖领取完的次数计数
	public String createTime;// 上传时间
	public String lastAuctionTime;// 上次拍卖成功额时间
	public String userId;// 用户名id
	public String userName;// 用户名
	public String version;// 当前
	public String countdownForBegun; // 距离开始时间
	public String countdownForFinish; // 距离钱结束时间
	public boolean registration;// 是否报名了
}
