/*
 * Serializable bundle of six string fields (picture base path, chosen day value, time, result
 * context, comment id and share cut path), with a toString that prints them.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class GenerateBean implements Serializable {
	private static final long serialVersionUID = -5093968555002334574L;
	public String pictureBasePath;// 完成后的中间图片路径
	public String percentageOfTheDay;// 选中后的语点值
	public String time;
	public String commentReContext;// 完成路径
	public String commentId;
	public String shareCutPath;


	/**
	 * Null fields print as "null" because string concatenation converts them, so this call never
	 * throws on unset fields.
	 */
	@Override
	public String toString() {
		return "GenerateBean [pictureBasePath=" + pictureBasePath
				+ ", percentageOfTheDay=" + percentageOfTheDay + ", time="
				+ time + ", commentReContext=" + commentReContext
				+ ", commentId=" + commentId + ", shareCutPath=" + shareCutPath
				+ "]";
	}



}
