package com.velreren.beautyshop.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One store of the store statistics; passed to the store's detail page as the "liushui" extra.
 */
public class LiuShuis implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String username;
	private String phone;
	private String images;
	private double total_price;
	private double myProfit;

	/**
	 * images is optional ("" when absent); the other keys are required.
	 */
	public LiuShuis(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		username = jsonObject.getString("username");
		phone = jsonObject.getString("phone");
		images = jsonObject.optString("images");
		total_price = jsonObject.getDouble("total_price");
		myProfit = jsonObject.getDouble("myProfit");
	}

	public String getId() {
		return id;
	}

	public String getUsername() {
		return username;
	}

	public String getPhone() {
		return phone;
	}

	public String getImages() {
		return images;
	}

	public double getTotal_price() {
		return total_price;
	}

	public double getMyProfit() {
		return myProfit;
	}
}
