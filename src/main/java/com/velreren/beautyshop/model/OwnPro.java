/*
 * Holds one activity: the JSON constructor fills every field except shopList from one list
 * element, the id-only constructor leaves the rest null or zero, and setters change the remaining
 * fields. shopList arrives only through setShopList, and getShopIds and getShopNames both read it
 * through join, so the two strings line up entry for entry.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One own project (activity): prices, four images, its dates and the stores it runs at
 * (shopList: store id to store name).
 */
public class OwnPro implements Serializable {
	private static final long serialVersionUID = 1L;
	private String activityId;
	private String title;
	private int originalPrice;
	private int presentPrice;
	private int integral;
	private String remark;
	private ArrayList<String> images;
	private String startDateTime;
	private String endDateTime;
	private HashMap<String, String> shopList;

	/**
	 * Leaves every reference field null and the three ints at zero.
	 */
	public OwnPro() {
	}

	/**
	 * Sets only the id, so images and shopList stay null: getImages returns null and both join
	 * getters return an empty string until the setters run.
	 */
	public OwnPro(String activityId) {
		this.activityId = activityId;
	}

	/**
	 * One list element; every key is required, and images is an array of image paths.
	 */
	public OwnPro(JSONObject jsonObject) throws JSONException {
		// Each get call throws JSONException when its key is absent or its value cannot be read as
		// the requested type, so one bad element aborts the whole parse.
		activityId = jsonObject.getString("activityId");
		title = jsonObject.getString("title");
		originalPrice = jsonObject.getInt("originalPrice");
		presentPrice = jsonObject.getInt("presentPrice");
		integral = jsonObject.getInt("integral");
		remark = jsonObject.getString("remark");
		JSONArray array = jsonObject.getJSONArray("images");
		images = new ArrayList<String>(array.length());
		for (int i = 0; i < array.length(); i++) {
			images.add(array.getString(i));
		}
		startDateTime = jsonObject.getString("startDateTime");
		endDateTime = jsonObject.getString("endDateTime");
	}

	public String getActivityId() {
		return activityId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
	}

	public int getPresentPrice() {
		return presentPrice;
	}

	public void setPresentPrice(int presentPrice) {
		this.presentPrice = presentPrice;
	}

	public int getIntegral() {
		return integral;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ArrayList<String> getImages() {
		return images;
	}

	public void setImages(ArrayList<String> images) {
		this.images = images;
	}

	public String getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(String startDateTime) {
		this.startDateTime = startDateTime;
	}

	public String getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(String endDateTime) {
		this.endDateTime = endDateTime;
	}

	/**
	 * Keeps the caller's map itself, so later changes to that map show up in getShopIds and
	 * getShopNames.
	 */
	public void setShopList(HashMap<String, String> shopList) {
		this.shopList = shopList;
	}

	/**
	 * The store ids joined with ",", in the same order as getShopNames.
	 */
	public String getShopIds() {
		return join(true);
	}

	/**
	 * The store names joined with ",".
	 */
	public String getShopNames() {
		return join(false);
	}

	/**
	 * Builds from keys when ids is true, otherwise from values, and adds a comma only once the
	 * builder already holds text. A map {"7":"East","9":"West"} gives "7,9" or "East,West" in the
	 * HashMap's own iteration order, not insertion order; a null or empty map gives "".
	 */
	private String join(boolean ids) {
		StringBuilder sb = new StringBuilder();
		if (shopList != null) {
			for (Map.Entry<String, String> entry : shopList.entrySet()) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(ids ? entry.getKey() : entry.getValue());
			}
		}
		return sb.toString();
	}
}
