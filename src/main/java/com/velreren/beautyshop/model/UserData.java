package com.velreren.beautyshop.model;

import android.accounts.AccountManager;
import android.content.Context;

import com.velreren.beautyshopLib.sync.model.User;
import com.velreren.beautyshopLib.utils.Const;

import java.io.Serializable;

/**
 * The user's profile and bank card as the profile page edits them (getmyinfor). It copies the
 * logged-in User's id, phone, password, name and icon, and holds no Account, so it can travel in
 * a Bundle. isBankInfo tells PostUserDataTask to post the bank card only.
 */
public class UserData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String password;
	private String phone;
	private String name;
	private String province;
	private String city;
	private String county;
	private String area;
	private String email;
	private String bankUser;
	private String bankName;
	private String bankAcc;
	private String bankCode;
	private String iconUrl;
	private boolean isBankInfo;

	public UserData(User user) {
		id = user.getId();
		password = user.getPassword();
		phone = user.getPhone();
		name = user.getName();
		iconUrl = user.getIconUrl();
	}

	/**
	 * Writes the saved name, phone and icon into the logged-in User and its account.
	 */
	public void updateUser(Context context) {
		User user = Const.user(context);
		user.setName(name);
		user.setPhone(phone);
		user.setIconUrl(iconUrl);
		AccountManager am = AccountManager.get(context);
		am.setUserData(user.getAccount(), "name", name);
		am.setUserData(user.getAccount(), "phone", phone);
		am.setUserData(user.getAccount(), "iconUrl", iconUrl);
	}

	/**
	 * Writes a newly bound phone and its password into the logged-in User and its account.
	 */
	public void updateUserAcc(Context context) {
		User user = Const.user(context);
		user.setPhone(phone);
		user.setPassword(password);
		AccountManager am = AccountManager.get(context);
		am.setPassword(user.getAccount(), password);
		am.setUserData(user.getAccount(), "phone", phone);
	}

	public String getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBankUser() {
		return bankUser;
	}

	public void setBankUser(String bankUser) {
		this.bankUser = bankUser;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * The card number (the answer's "bankCode").
	 */
	public String getBankAcc() {
		return bankAcc;
	}

	public void setBankAcc(String bankAcc) {
		this.bankAcc = bankAcc;
	}

	/**
	 * The bank's code from the bank list (the answer's "bankNumber").
	 */
	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isBankInfo() {
		return isBankInfo;
	}

	public void setBankInfo(boolean isBankInfo) {
		this.isBankInfo = isBankInfo;
	}
}
