/*
 * Serializable lottery ticket record: prize identity and images, value and market price, winner,
 * number limits, purchased numbers, share and buy counts, product type, and flags for prompting
 * and prior participation.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 奖券信息
 * 
 * lotteryId抽奖id
 * String lotteryName奖券名子
 * lotteryWinningNo中奖幸运号码
 * lotteryStatus奖券状态
 * 1，newed新增
 * 2，autoed自动（优惠券类型）
 * 3，pulished发布（等待中奖率看好的商品）
 * 4，matching正式发布（吉币参与，有中奖概率）
 * 5，winning已中奖
 * 6，unWin未中奖(中将为中将Id)
 * 7，getAward已领奖
 * 8，finished完结
 * double lotteryPrice奖券总价值
 * String lotteryImgs奖券图片
 * String lotteryMarketPrice奖券市场价格
 * String lotteryWinnerId中奖用户Id
 * String lotteryWinnerName中奖用户名
 * int lotteryMaxNo总共数量
 * String lotteryPurchasedNo已经购买的幸运号（0,20,101，。。。。。）
 * int lotteryShearCount分享奖券数
 * String lastActiviTime最近活动时间
 * int buyCount购买注数
 * int lotteryPurchasedCount实际购买的注数
 * String createTime创建时间
 */

public class PrizeInfoBean implements Serializable{
	private static final long serialVersionUID = 1L;
	public String lotteryId;
	public String lotteryName;
	public String lotteryWinningNo;
	/**
	 * An int matched against the numbered states in the header, while productType below is a
	 * string code, so each needs its own comparison style.
	 */
	public int lotteryStatus;
	public double lotteryPrice;
	public String lotteryImgs;
	public String lotteryMarketPrice;
	public String lotteryWinnerId;
	public String lotteryWinnerName;
	public int lotteryMaxNo;
	/**
	 * A single comma-separated string of numbers rather than a list, so callers must split it
	 * before counting; lotteryPurchasedCount holds the count as an int.
	 */
	public String lotteryPurchasedNo;
	public int lotteryShearCount;
	public String lastActiviTime;
	public int buyCount;
	public int lotteryPurchasedCount;
	public String createTime;
	public String productType;// 奖券产品类型（20。实物，15。算币，10。优惠券） 
	public String productUrl;// String 产品所在地址 
	public String nos;// String 奖券注数 
	public boolean prompt;
	public boolean participate;// 是否参与过
	public String lotteryInfo;// account_easy账号 account_hard 密码 account_alp支付宝,"pls_write-into"填写地址
}
