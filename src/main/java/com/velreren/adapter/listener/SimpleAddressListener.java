/*
 * Empty callbacks for province, city and county picks, so a caller overrides only the steps it
 * needs.
 */
package com.velreren.adapter.listener;

/**
 * 省市区选择回调
 */
public class SimpleAddressListener {

	public void onProvinceSelected(String provinceName) {
	}

	public void onCitySelected(String cityName) {
	}

	public void onCountySelected(String countyName) {
	}
}
