/*
 * Serializable recycle-bin entry: remark, check time, picture and comment id, plus an isExpand
 * flag that starts false.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class RecycleBillBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public String adminRemark;
	public String checkedTime;
	public PictureBean commentPic;
	public String commentId;

	public boolean isExpand;

}
