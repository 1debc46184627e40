/*
 * Serializable comment record that nests its author as a UserInfoBean and two separate pictures,
 * commentPic and commentPicture, as PictureBean. Beside these it holds spending, share, vote and
 * reply counts and several status strings. Unset fields keep Java defaults; isIncluded is an
 * Integer, so it can be null where the int counts read 0.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 评论
 * 
 */
public class CommentBean implements Serializable {
	private static final long serialVersionUID = 8773166858254514504L;
	// 评论Id
	public String commentId;
	// 用户
	public UserInfoBean miniUser;
	// 消费金额
	public double commentSpending;
	// 分享次数
	public int commentShearCount;
	// 好评数量
	public int commentPraiseCount;
	// 差评数量
	public int commentNegativeCount;
	// 评论回复数
	public int commentSubCommentCount;
	// 可用状态
	public float verifyStatus;
	// 点评类型
	public int commentType;
	// 创建时间
	public String createTime;
	// 设备类型 手机端上传机码
	public String commentDeviceType;
	// 点评心情
	public String commentContext;
	// 账单打分
	public String percentageOfTheDay;
	// 系统评定状态信息信息
	public String commentReContext;
	// 业务状态
	public String commentBusinessStatus;
	// 审核状态
	public String commentCheckedStatus;

	public PictureBean commentPic;

	// 是否被录用
	public Integer isIncluded;
	
	//分享券条码
	public String voucherId;
	
	//分享券面值
	public String voucherDenomination;
	
	public PictureBean commentPicture;

}
