/*
 * Only getters and setters over twelve String fields, with no parsing or validation, so prices,
 * points and dates hold the entered text as is. Because untouched fields are null, an empty string
 * the user set is a real value, distinct from no change.
 */
package com.velreren.beautyshop.model;

/**
 * What the user typed or picked on the create/edit project page; a field stays null until set,
 * and PostOwnCreateDataTask then takes the loaded project's value.
 */
public class OwnCreateData {
	private String title;
	private String remark;
	private String originalPrice;
	private String presentPrice;
	private String integral;
	private String startDateTime;
	private String endDateTime;
	private String shopId;
	/**
	 * The four filedata slots are set independently, so any of them can stay null while later ones
	 * are filled.
	 */
	private String filedata1;
	private String filedata2;
	private String filedata3;
	private String filedata4;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getPresentPrice() {
		return presentPrice;
	}

	public void setPresentPrice(String presentPrice) {
		this.presentPrice = presentPrice;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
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

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getFiledata1() {
		return filedata1;
	}

	public void setFiledata1(String filedata1) {
		this.filedata1 = filedata1;
	}

	public String getFiledata2() {
		return filedata2;
	}

	public void setFiledata2(String filedata2) {
		this.filedata2 = filedata2;
	}

	public String getFiledata3() {
		return filedata3;
	}

	public void setFiledata3(String filedata3) {
		this.filedata3 = filedata3;
	}

	public String getFiledata4() {
		return filedata4;
	}

	public void setFiledata4(String filedata4) {
		this.filedata4 = filedata4;
	}
}
