package com.velreren.beautyshop.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One project of a nearby shop; the same shape as an own project.
 */
public class NearbyDetail extends OwnPro {
	private static final long serialVersionUID = 1L;

	public NearbyDetail(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
	}
}
