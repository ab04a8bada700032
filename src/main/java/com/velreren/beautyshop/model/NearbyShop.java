/*
 * Holds one nearby shop read from a JSON object. All eleven keys are required, since each
 * getString or getInt throws JSONException when its key is absent. Text fields keep the server's
 * strings unchanged, and consumption is the only value read as a number.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shop of the nearby list; passed to the shop's detail page as the "nearbyShop" extra. A
 * missing phone comes as the text "null".
 */
public class NearbyShop implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shopId;
	private String shopName;
	private String images;
	private String provinces;
	private String city;
	private String area;
	private String address;
	private String phone;
	private String otherPhone;
	/**
	 * distance is kept as the server formats it, not as a number.
	 */
	private String distance;
	private int consumption;

	public NearbyShop(JSONObject jsonObject) throws JSONException {
		shopId = jsonObject.getString("shopId");
		shopName = jsonObject.getString("shopName");
		images = jsonObject.getString("images");
		provinces = jsonObject.getString("provinces");
		city = jsonObject.getString("city");
		area = jsonObject.getString("area");
		address = jsonObject.getString("address");
		phone = jsonObject.getString("phone");
		otherPhone = jsonObject.getString("otherPhone");
		distance = jsonObject.getString("distance");
		// getInt also accepts a numeric string such as "25", but throws when the value is not a
		// number.
		consumption = jsonObject.getInt("consumption");
	}

	public String getShopId() {
		return shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public String getImages() {
		return images;
	}

	public String getProvinces() {
		return provinces;
	}

	public String getCity() {
		return city;
	}

	public String getArea() {
		return area;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public String getDistance() {
		return distance;
	}

	public int getConsumption() {
		return consumption;
	}
}
