/*
 * Holds a shop's name, province, city, area, street address and coordinates, all read from a JSON
 * object as strings. Every key is required: getString throws JSONException when one is missing, so
 * a partial answer yields no object at all. Being Serializable lets it travel in an intent extra.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop of a nearby-shop detail page, with its map position; passed to the map page as the
 * "shop" extra.
 */
public class NearbyDetailShop implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shopName;
	private String provinces;
	private String city;
	private String area;
	private String address;
	private String longitude;
	private String latitude;

	public NearbyDetailShop(JSONObject jsonObject) throws JSONException {
		shopName = jsonObject.getString("shopName");
		provinces = jsonObject.getString("provinces");
		city = jsonObject.getString("city");
		area = jsonObject.getString("area");
		address = jsonObject.getString("address");
		// Coordinates stay strings as the server sends them, so a caller must parse them before
		// using them as numbers.
		longitude = jsonObject.getString("longitude");
		latitude = jsonObject.getString("latitude");
	}

	public String getShopName() {
		return shopName;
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

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}
}
