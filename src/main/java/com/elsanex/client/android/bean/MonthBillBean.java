/*
 * Serializable monthly bill entry: amount as a double, category, spending time, saved image url,
 * integer verify type and linked comment id.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 月账单
 *
	编号	名称	说明
	spending	double	账单
	billCategory	String	账单类别
	spendingTime	String	消费时间
	verifyType	Int	账单审核属性
	commentId	String	评论Id
	url 保存的图片地址
 */
public class MonthBillBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public double spending;
	public String billCategory;
	public String spendingTime;
	public String url;
	public int verifyType;
	public String commentId;

}
