// Stand-in for the Umeng push SDK's UMessage: the fields of one pushed message.
package com.umeng.message.entity;

/**
 * Keeps only four fields, unlike Umeng's UMessage, which carries more, such as msg_id and extra.
 */
public class UMessage {
	public String	custom;
	public int		builder_id;
	public String	title;
	public String	text;
}
