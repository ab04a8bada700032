/*
 * Serializable snapshot of the signed-in user, filled by initUser from an Android account's
 * password and user data. Each field is read from a same-named user-data key, apart from the
 * password, which comes from the account's password slot. Strings, numbers and booleans are each
 * converted with a fallback. updateUserType changes the type both on the object from Const.user
 * and in the account's stored data.
 */
package com.velreren.beautyshopLib.sync.model;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.velreren.beautyshopLib.utils.Const;
import com.velreren.utils.PControler2;

import java.io.Serializable;

public class User implements Serializable {
	private static final long serialVersionUID = -7138088263745167020L;
	private static final String USER_DATA="user_data";

	/**
	 * Type codes tested by isCustomer and isShopkeeper; updateUserType stores them as decimal text
	 * under "userType".
	 */
	public static final int SHOPKEEPER = 4;
	public static final int CUSTOMER = 5;

	private String id = "";
	private int userType;
	private boolean isDataOK;
	private boolean isFirstLogin;
	private boolean isPaid;
	private String name;
	private String phone;
	private String password;
	private float regFee;//建档费
	private Account account;
	private String iconUrl="";
	private String bandingBossId;
	private String bandingBossName="";
	private String token;
	public String getId() {
		return id;
	}
	private static User user;
	
	public void setId(String id) {
		this.id = id;
	}
 
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public boolean isDataOK() {
		return isDataOK;
	}

	public void setDataOK(boolean isDataOK) {
		this.isDataOK = isDataOK;
	}
	public boolean isFirstLogin() {
		return isFirstLogin;
	}

	public void setFirstLogin(boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}
	public boolean isPaid() {
		return isPaid;
	}

	public void setPaid(boolean isPaid) {
		this.isPaid = isPaid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public float getRegFee() {
		return regFee;
	}

	public void setRegFee(float regFee) {
		this.regFee = regFee;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}
	
	/**
	 * A field with no stored value comes back as "", 0 or false, depending on its type; the
	 * account itself is kept last.
	 */
	public void initUser(AccountManager am,Account account){
		// an 11-character account name is the phone number itself
		if(account.name.length()==11){
			this.setPhone(account.name);
		}else{
			this.setPhone(getStringData(am, account, "phone"));
		}
		// The password comes from the AccountManager password slot, not from user data.
		this.setPassword(am.getPassword(account));
		this.setId(getStringData(am,account,"id"));
		this.setUserType(getIntData(am,account,"userType"));
		this.setDataOK(getBooleanData(am,account,"isDataOK"));
		this.setPaid(getBooleanData(am,account,"isPaid"));
		this.setName(getStringData(am,account,"name"));
		this.setRegFee(getFloatData(am,account,"regFee"));
		this.setIconUrl(getStringData(am, account, "iconUrl"));
		this.setBandingBossId(getStringData(am, account, "bandingBossId"));
		this.setBandingBossName(getStringData(am, account, "bandingBossName"));
		this.setToken(getStringData(am, account, "token"));
		this.setAccount(account);
	}
	
	/**
	 * Empty or unparseable text yields 0: "abc" logs a NumberFormatException and returns 0, and
	 * "5" returns 5.
	 */
	private int getIntData(AccountManager am,Account account,String key){
		String data=am.getUserData(account, key);
		int v=0;
		if(PControler2.isNotEmpty(data)){
			try{
				v=Integer.valueOf(data);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return v;
		
	}
	
	/**
	 * Parses the same way as getIntData, so "12.5" gives 12.5f and bad text gives 0.
	 */
	private float getFloatData(AccountManager am,Account account,String key){
		String data=am.getUserData(account, key);
		float v=0;
		if(PControler2.isNotEmpty(data)){
			try{
				v=Float.valueOf(data);
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}
		return v;
	}
	
	/**
	 * Values PControler2 judges empty are returned as "".
	 */
	private String getStringData(AccountManager am,Account account,String key){
		String data=am.getUserData(account, key);
		if(PControler2.isEmpty(data))
			data="";
		return data;
	}
	
	private boolean getBooleanData(AccountManager am,Account account, String key){
		String isbool=am.getUserData(account, key);
		// Boolean.valueOf is true only for "true" in any letter case; null or any other text gives
		// false.
		return Boolean.valueOf(isbool);
	}
	
	@Override
	public String toString() {
		// Phone, password, token and id are left out of this text.
		return "userType:"+userType+"||isDataOK:"+isDataOK+"||isPaid:"+isPaid+"||name:"+name+"||regFee:"+regFee+"||bandingBossId:"+bandingBossId;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBandingBossId() {
		return bandingBossId;
	}

	public void setBandingBossId(String bandingBossId) {
		this.bandingBossId = bandingBossId;
	}

	public String getBandingBossName() {
		return bandingBossName;
	}

	public void setBandingBossName(String bandingBossName) {
		this.bandingBossName = bandingBossName;
	}
	public void setToken(String token){
		this.token=token;
	}
	public String getToken(){
		return token;
	}
	public boolean isCustomer(){
		return userType == CUSTOMER;
	}

	public boolean isShopkeeper(){
		return userType == SHOPKEEPER;
	}

	/**
	 * Nothing happens when Const.user returns null. Otherwise the type is set in memory and saved
	 * as text such as "5", which getIntData reads back in initUser.
	 */
	public static void updateUserType(Context context, int userType) {
		if (Const.user(context) != null) {
			Const.user(context).setUserType(userType);
			AccountManager am=AccountManager.get(context);
			am.setUserData(Const.user(context).getAccount(), "userType", (userType + "")); // 更新本地用户类型
		}
	}
	
}
