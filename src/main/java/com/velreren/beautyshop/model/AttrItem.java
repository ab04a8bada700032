package com.velreren.beautyshop.model;

import java.io.Serializable;

/**
 * One size of a product with its base price and the shop's price; filled by Gson from the
 * getallattr answer (data.attr[]), so the field names are the JSON keys.
 */
public class AttrItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String attributeId;
	private String size;
	private float basePrice;
	private float price;

	public String getAttributeId() {
		return attributeId;
	}

	public String getSize() {
		return size;
	}

	public float getBasePrice() {
		return basePrice;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
