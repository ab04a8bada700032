/*
 * Holds one chat summary: timestamp, newCount, customer and shopkeeper ids, customer name and last
 * message, filled either from JSON or from a single id.
 */
package com.velreren.beautyshop.model;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatRecord
{
	long ts;
	int newCount;
	
	int customerId;
	int shopkeeperId;
	
	String customerName;
	String msg;
	public int getCustomerId()
	{
		return customerId;
	}
	public void setCustomerId(int customerId)
	{
		this.customerId = customerId;
	}
	public String getCustomerName()
	{
		return customerName;
	}
	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}
	public long getTs()
	{
		return ts;
	}
	public void setTs(long ts)
	{
		this.ts = ts;
	}
	public int getShopkeeperId()
	{
		return shopkeeperId;
	}
	public void setShopkeeperId(int shopkeeperId)
	{
		this.shopkeeperId = shopkeeperId;
	}
	
	public int getNewCount()
	{
		return newCount;
	}
	public void setNewCount(int newCount)
	{
		this.newCount = newCount;
	}
	public String getMsg()
	{
		return msg;
	}
	public void setMsg(String msg)
	{
		this.msg = msg;
	}
	public ChatRecord(JSONObject json) throws JSONException
	{
		// All six keys are required; getLong, getInt and getString throw JSONException when a key
		// is missing or cannot be coerced.
		ts = json.getLong("ts");
		newCount = json.getInt("newCount");
		customerId = json.getInt("customerId");
		shopkeeperId = json.getInt("shopkeeperId");
		customerName = json.getString("customerName");
		msg = json.getString("msg");
	}
	public ChatRecord(int id)
	{
		// Builds sample data from one id: ts is the current time in milliseconds, newCount and
		// customerId equal id, and shopkeeperId is id + 1, so id 3 gives customer 3 and shopkeeper
		// 4.
		ts = new Date().getTime();
		newCount = id;
		customerId = id;
		shopkeeperId = id + 1;
		customerName = "标题标题标题";
		msg = "最新一条聊天内容";
	}
}
