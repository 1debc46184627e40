/*
 * Serializable set of unread counts for one client, plus a millisecond timestamp and two further
 * counters for lottery picks and trial comments.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

public class NewMessageBean implements Serializable {
	/**
	 * Public here, unlike in the other beans; serialization reads it at any access level.
	 */
	public static final long serialVersionUID = 1L;

	/**
	 * 最新消息参数 clientId客户端id systemCount系统消息数
	 * negativeCount差评/退回消息数 profitCount算币消息数 praiseCount好评消息数 subCommentCount 回复消息数
	 * currentTimeMillis
	 * 
	 */
	public String clientId;
	public int systemCount;
	public int negativeCount;
	public int profitCount;
	public int praiseCount;
	public int subCommentCount;
	public long currentTimeMillis;
	public int lotteryUnSelectCount;// 可选中奖数
	public int tmpIncludedCount;// 试用点评(播放引导页使用)

	/**
	 * Prints clientId, the five message counts and currentTimeMillis; lotteryUnSelectCount and
	 * tmpIncludedCount are left out of the output.
	 */
	@Override
	public String toString() {
		return "NewMessageBean [clientId=" + clientId + ", systemCount="
				+ systemCount + ", negativeCount=" + negativeCount
				+ ", profitCount=" + profitCount + ", praiseCount="
				+ praiseCount + ", subCommentCount=" + subCommentCount
				+ ",currentTimeMillis=" + currentTimeMillis + "]";
	}
}
