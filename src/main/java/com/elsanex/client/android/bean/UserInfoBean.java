/*
 * Serializable profile of one user: identity, signature and grade, current and total coins as
 * doubles, referral and employer ids, social counters, avatar picture, gender, device ids and
 * account flags. Most counters are strings, so numeric use needs parsing, and Integer.parseInt
 * throws NumberFormatException on null or non-digit text.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 用户信息 用户基本信息存储
 * 
 */
public class UserInfoBean implements Serializable {

	private static final long serialVersionUID = -5473226148228464269L;

	// 用户id
	public String userId;
	// 用户名字
	public String userName;
	// 用户标签
	public String userSignature;
	// 用户等级
	public String userGrade;
	// 当前算币数
	public double userCurrentMlb;
	// 累积算币数
	public double userTotalMlb;
	// 推荐人Id
	public String recommendedUserId;
	// 推荐人Id
	public String recommendedId;
	// 雇主Id
	public String employerId;
	// 用户点评赞数
	public String userDoPraiseCount;
	// 用户点评被赞数
	public String userRePraiseCount;
	// 用户点评踩数
	public String userDoNegativeCount;
	// 用户点评被踩数
	public String userReNegativeCount;
	// 用户关注了多少人
	public String userDoAttentionCount;
	// 用户被多少人关注
	public String userReAttentionCount;

	// 用户可雇佣人数
	public int employeeCount;
	// 雇佣开始时间
	public String doBegTime;
	public int theDayShowDetailCount;// 当天显示翻牌器
	public String userGpsCity;
	// 用户头像路径
	public PictureBean userHeaderPic;
	// 用户性别 1，男 2，女性
	public String userGender;
	// 用户创建时间
	public String createTime;
	// 点评客户端Id
	public String clientId;
	// 点评机码
	public String commentDeviceType;
	public String firstUpdateUserName;
	public String firstShearComment;
	public String lockTime;
	public String freezeVerifyCategory; // 冻结原因
	public String userLogginPhoneCode;

	/**
	 * A String here, while EmployInfo holds a field of the same name as an int, and
	 * theDayShowDetailCount above is an int.
	 */
	public String userDoShowDetailCount;
	public boolean update;
	public boolean attentioned;

}
