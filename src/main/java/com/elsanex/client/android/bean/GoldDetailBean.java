/*
 * Serializable line of a coin history: record id and type, owner id, amount as a double, related
 * auction and product, and creation time.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 算币明细
 * 
 */
public class GoldDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;
	public String consumptionRecodeId;// 算币明细id
	public String userId;// 拥有算币ID
	public String consumptionRecodeType;// 明细类型
	public double consumptionRecodeMlb;// 消费算币数量
	public String auctionId;// 拍卖商品ID
	public String productName;// 商品名称
	public String createTime;// 产生时间
}
