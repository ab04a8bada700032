/*
 * Extends Brand and overrides its string, checked and image-path accessors so they use this
 * class's own fields. It adds an explanation, a type string and a list of Functions.
 */
package com.velreren.beautyshop.model;

import java.util.ArrayList;

public  class Type extends Brand {
	private boolean isChecked;
	private String Explain;
	private String ImagePath;
	private String type;
	private String string;
	/**
	 * Stays null until setFunctions is called; nothing here creates an empty list.
	 */
	private ArrayList<Functions> functions;

	public ArrayList<Functions> getFunctions() {
		return functions;
	}
	public void setFunctions(ArrayList<Functions> functions) {
		this.functions = functions;
	}
	@Override
	public String getString() {
		return string;
	}
	@Override
	public void setString(String string) {
		this.string = string;
	}
	@Override
	public boolean isChecked() {
		return isChecked;
	}
	@Override
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	@Override
	public String getImagePath() {
		return ImagePath;
	}
	@Override
	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}
	public void setExplain(String explain) {
		Explain = explain;
	}
	public String getExplain() {
		return Explain;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
}
