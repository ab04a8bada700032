/*
 * Holds a brand type code and an array of Brand, both private with no accessors.
 */
package com.velreren.beautyshop.model;

public class BrandList {
	
	private int BrandType;
	private Brand[] brand;

}
