/*
 * Serializable pair of an event date string and an integer total.
 */
package com.elsanex.client.android.bean;

import java.io.Serializable;

/**
 * 
 *消费list
 */
public class ExpensesBean implements Serializable{

	private static final long serialVersionUID = 1L;

	public String date;//String 事件日期  
	public int count;//Int  总数
}
