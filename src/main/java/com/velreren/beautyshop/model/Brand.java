package com.velreren.beautyshop.model;

/**
 * A brand of the search filters; id "title" and "empty" mark the header and filler cells of the
 * grid. Type extends it.
 */
public class Brand {
	private String id;
	private String string;
	private int BrandType;
	private String ImagePath;
	private boolean isChecked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public int getBrandType() {
		return BrandType;
	}

	public void setBrandType(int brandType) {
		BrandType = brandType;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
