package com.velreren.beautyshop.model;

import java.util.ArrayList;

/**
 * A product with its sizes (attr); filled by Gson from the getallattr answer (data), so the field
 * names are the JSON keys.
 */
public class Attribute {
	private String productid;
	private String name;
	private String titleimg;
	private ArrayList<AttrItem> attr;

	public String getProductid() {
		return productid;
	}

	public String getName() {
		return name;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public ArrayList<AttrItem> getAttr() {
		return attr;
	}
}
