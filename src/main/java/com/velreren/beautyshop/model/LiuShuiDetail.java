/*
 * One record with an order id, total price, express price, profit and integral points, read from
 * JSON.
 */
package com.velreren.beautyshop.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LiuShuiDetail {
	private String order_id;
	private Double totalPrice;
	private Double expressPrice;
	private Double myProfit;
	private int Integral;
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public Double getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}
	public Double getExpressPrice() {
		return expressPrice;
	}
	public void setExpressPrice(Double expressPrice) {
		this.expressPrice = expressPrice;
	}
	public Double getMyProfit() {
		return myProfit;
	}
	public void setMyProfit(Double myProfit) {
		this.myProfit = myProfit;
	}
	public int getIntegral() {
		return Integral;
	}
	public void setIntegral(int integral) {
		Integral = integral;
	}
	
	
	public LiuShuiDetail(JSONObject jsonObject) throws JSONException
	{
		// All five keys are required, with the exact casing shown, including "Integral". The
		// getDouble results are boxed into the Double fields, so the getters return non-null
		// values until a setter passes null.
		this.order_id = jsonObject.getString("order_id");
		this.totalPrice = jsonObject.getDouble("totalPrice");
		this.expressPrice = jsonObject.getDouble("expressPrice");
		this.myProfit = jsonObject.getDouble("myProfit");
		this.Integral = jsonObject.getInt("Integral");
	}
}
