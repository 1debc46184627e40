/*
 * Serializable item offered for exchange: id, name, images, price and limits, begin and end times,
 * status, version, and counters for interest and participation. All times and countdowns are
 * strings. Unlike GoodsBean, countdownForIncrementTime here is a String, so logic shared between
 * the two classes must convert it.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 兑换商品
 *
 *	编号	名称	说明
	ConversionId	String	兑换商品id
	ConversionName	String	兑换商品名
	ConversionImgs	String	商品图片(多url以|分割，最多5张)
	ConversionPrice	Int	商品价格
	ConversionMaxNo	Int	最大兑换数量
	ConversionBeginTime	String	开始兑换时间
	ConversionEndTime	String	结束兑换时间
	ConversionStatus	String	商品状态(newed(新增),autoed(服务自动),finished（已结束），pulished（已发布）matching（已匹配，concealed （不可见）)
	Version	String	版本号
	CreateTime	String	创建时间
 *	countdownForBegun 距离商品开始
 *	countdownForFinish 距离商品结束时间 
 *  countdownForIncrementTime 更新时间
 *  conversionInfo 兑换商品信息
 *  productUrl 商品地址
 */
public class ConversionGoodsBean implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String  conversionId;
	public String  conversionName;
	/**
	 * Per the header, this holds up to five URLs joined by '|'. String.split takes a regex, so
	 * split it with "\\|"; a bare "|" splits between every character.
	 */
	public String  conversionImgs;
	public int  conversionPrice;
	public int  conversionMaxNo;
	public String  conversionBeginTime;
	public String  conversionEndTime;
	public String  conversionStatus;
	public String  version;
	public String  createTime;
	public String countdownForBegun; 
	public String countdownForFinish;
	public String countdownForIncrementTime;
	public String conversionInfo;
	public String productUrl;
	public boolean interested;//是否感兴趣
	public int conversionInterestedNo;//兑换人数
	public String conversionType;//兑换类型（500，券 300，流量 200，红包） 
	public String conversionMarketPrice;//String 商品市场价格 
	public String conversionReMark; //String 备注 
	public int conversionNo;//当前参与人次
}
