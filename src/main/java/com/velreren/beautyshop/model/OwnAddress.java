package com.velreren.beautyshop.model;

/**
 * One of the shop's addresses (a store) that a project can run at; checked while picked.
 */
public class OwnAddress {
	private String shopId;
	private String shopName;
	private boolean isChecked;

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
