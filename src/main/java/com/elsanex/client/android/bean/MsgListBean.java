/*
 * Serializable message page: leafData lists MessageBean entries, each with a sender wrapping a
 * user id, a creation time and the message text.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static class SystemUserBean implements Serializable {
		
		public String userId;
	}

	public static class MessageBean implements Serializable {
		public SystemUserBean sendMiniUser;
		public String createTime;
		public String messageContext;
	}

	/**
	 * Null until assigned; no empty list is created.
	 */
	public ArrayList<MessageBean> leafData;

}
