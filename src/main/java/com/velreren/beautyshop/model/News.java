package com.velreren.beautyshop.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of the news list; images is the image path under Const2.IMG_HOST.
 */
public class News {
	private String id;
	private String title;
	private String time;
	private String message;
	private String images;

	/**
	 * images is optional ("" when absent); the other keys are required.
	 */
	public News(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		title = jsonObject.getString("title");
		time = jsonObject.getString("time");
		message = jsonObject.getString("message");
		images = jsonObject.optString("images");
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getMessage() {
		return message;
	}

	public String getImages() {
		return images;
	}
}
