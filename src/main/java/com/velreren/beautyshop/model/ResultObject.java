package com.velreren.beautyshop.model;

/**
 * The common answer {"status":bool, "errormsg":"", "data":T}, read by Gson.
 */
public class ResultObject<T> {
	private boolean status;
	private String errormsg;
	private T data;

	public boolean isStatus() {
		return status;
	}

	public String getErrormsg() {
		return errormsg;
	}

	public T getData() {
		return data;
	}
}
