/*
 * A selectable function entry holding an id, a name, the id of its type and a checked flag, which
 * is false until setChecked changes it.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;

public class Functions implements Serializable {

	private String FunId;
	private String FunName;	

	private String typeId;
	
	private boolean isChecked;
	
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getFunId() {
		return FunId;
	}
	
	public String getFunName() {
		return FunName;
	}

	public void setFunId(String funId) {
		FunId = funId;
	}

	public void setFunName(String funName) {
		FunName = funName;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

}
