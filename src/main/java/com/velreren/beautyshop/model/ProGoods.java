/*
 * Holds one professional-goods product read from a JSON element and offers it read-only; every
 * field, the price-like ones included, is kept as a string, so callers do any number formatting.
 */
package com.velreren.beautyshop.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product of the professional goods list.
 */
public class ProGoods {
	private String productId;
	private String productName;
	private String mainImgUrl;
	private String size;
	private String sellNumber;
	private String price;
	private String marketPrice;

	/**
	 * getString throws JSONException on any missing key, so one incomplete element fails the whole
	 * parseProgoods call.
	 */
	public ProGoods(JSONObject jsonObject) throws JSONException {
		productId = jsonObject.getString("productId");
		productName = jsonObject.getString("productName");
		mainImgUrl = jsonObject.getString("mainImgUrl");
		size = jsonObject.getString("size");
		sellNumber = jsonObject.getString("sellNumber");
		price = jsonObject.getString("price");
		marketPrice = jsonObject.getString("marketPrice");
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public String getSize() {
		return size;
	}

	public String getSellNumber() {
		return sellNumber;
	}

	public String getPrice() {
		return price;
	}

	public String getMarketPrice() {
		return marketPrice;
	}
}
