package com.velreren.beautyshop.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the income list: type 1 income, 2 withdrawal, 3 reward (0 when the answer gives
 * none; the list then uses the type it asked for).
 */
public class Income {
	private int type;
	private String money;
	private String date;
	private String remark;
	private String relationName;

	/**
	 * money and date are required; type, remark and relationName are optional.
	 */
	public Income(JSONObject jsonObject) throws JSONException {
		type = jsonObject.optInt("type");
		money = jsonObject.getString("money");
		date = jsonObject.getString("date");
		remark = jsonObject.optString("remark");
		relationName = jsonObject.optString("relationName");
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMoney() {
		return money;
	}

	public String getDate() {
		return date;
	}

	public String getRemark() {
		return remark;
	}

	public String getRelationName() {
		return relationName;
	}
}
