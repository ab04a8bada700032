package com.velreren.beautyshop.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bank of the bank list; passed back to the caller as the "selectedItem" extra.
 */
public class Bank implements Serializable {
	private static final long serialVersionUID = 1L;
	private String bankName;
	private String bankCode;

	public Bank(JSONObject jsonObject) throws JSONException {
		bankName = jsonObject.getString("bankName");
		bankCode = jsonObject.getString("bankCode");
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	/**
	 * The list shows this text.
	 */
	@Override
	public String toString() {
		return bankName;
	}
}
