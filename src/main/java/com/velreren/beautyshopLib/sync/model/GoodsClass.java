/*
 * Goods categories whose toString returns the code passed to the constructor.
 */
package com.velreren.beautyshopLib.sync.model;

public enum GoodsClass {
	NORMAL("0"),
	WELFARE("1"),
	DISCOUNT("2"),
	
	
	
	PROFESSION("0"),
	BONDED("3"),
	;
	
	private String value;
	
	private GoodsClass(String value) {
		this.value = value;
	}
	
	@Override
	public String toString() {
		return this.value;
	}

}
