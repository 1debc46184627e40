/*
 * Serializable description of one image: owning comment and user, full and thumbnail URLs with
 * their pixel sizes, type, creation time and an optional local path.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 网络图片地址封装类
 * 
 * generalPicUrl 原图url（完整url，图片可直接访问） generalPicThumbnailUrl 缩略图url（完整url，图片可直接访问）
 * generalPicType 图片类型(临时图片，普通图片，加边边图片)
 * 
 */
public class PictureBean implements Serializable {
	private static final long serialVersionUID = -4210378717573557756L;
	// 点评id
	public String commentId;
	// 用户id
	public String userId;
	// 图片url
	public String generalPicUrl;
	// 图片类型
	public String generalPicType;
	// 建立时间
	public String createTime;
	public String nativePicUrl;// 如果本地存在 该url不为null

	public String generalPicThumbnailUrl;
	/**
	 * Sizes default to 0 when never set, so any division by them needs a check first.
	 */
	public int generalPicWidth;
	public int generalPicHeight;
	public int generalPicThumbnailWidth;
	public int generalPicThumbnailHeight;

}
