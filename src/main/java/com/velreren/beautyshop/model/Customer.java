/*
 * A serializable customer record with contact details, turnover and last deal time as strings, a
 * list of recently bought Goods, and an alarm message that only setAlarmMsg fills. The JSON
 * constructor fills every field except alarmMsg. The id constructor fills fixed sample values and
 * leaves lastDealGoods null. toString returns the name, so widgets that print the object show that
 * name.
 */
package com.velreren.beautyshop.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements Serializable
{
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -182568992651188364L;
    String id;
    //客户ID

    String imgUrl;
    //imgUrl	绝对路径的客户脸部头像图片，String
    
    String name;
    //name	客户名称，String
    
    String phone;
    //phone	客户电话，String
    
    String weixinNo;
    //weixinNo	客户微信号，String
    
    String turnover;
    //turnover	成交总额，String
    
    String lastDealTime;
    //lastDealTime	最近购买时间，String
    
    ArrayList<Goods> lastDealGoods;
    //lastDealGoods	最近购买产品
    
    public String getId()
    {
        return id;
    }

    public String getImgUrl()
    {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl)
    {
        this.imgUrl = imgUrl;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getWeixinNo()
    {
        return weixinNo;
    }

    public void setWeixinNo(String weixinNo)
    {
        this.weixinNo = weixinNo;
    }

    public String getTurnover()
    {
        return turnover;
    }

    public void setTurnover(String turnover)
    {
        this.turnover = turnover;
    }

    public String getLastDealTime()
    {
        return lastDealTime;
    }

    public void setLastDealTime(String lastDealTime)
    {
        this.lastDealTime = lastDealTime;
    }

    public ArrayList<Goods> getLastDealGoods()
    {
        return lastDealGoods;
    }

    public void setLastDealGoods(ArrayList<Goods> lastDealGoods)
    {
        this.lastDealGoods = lastDealGoods;
    }
    
    public Customer(JSONObject jsonObject) throws JSONException
	{
    	id = jsonObject.getString("id");
        imgUrl = jsonObject.getString("imgUrl");
        name = jsonObject.getString("name");
        phone = jsonObject.getString("phone");
        // weixinNo is the only optional key; optString gives "" when it is missing, while every
        // getString here throws.
        weixinNo = jsonObject.optString("weixinNo");
        turnover = jsonObject.getString("turnover");
        lastDealTime = jsonObject.getString("lastDealTime");
        
        // The JSON key is lastDealProducts; each element goes through Goods.subGoods, which
        // requires productId, productName, productImg and size, so one bad element aborts the
        // whole constructor.
        JSONArray jsonArray = jsonObject.getJSONArray("lastDealProducts");
        // The capacity matches the array length; an empty array yields an empty list, not null.
        ArrayList<Goods> lastDealGoods = new ArrayList<Goods>(jsonArray.length());
                
        for (int i = 0; i < jsonArray.length(); i++)
        {
        	JSONObject json = jsonArray.getJSONObject(i);
        	Goods g = new Goods().subGoods(json);
        	
            lastDealGoods.add(g);
        }       
        
        this.lastDealGoods = lastDealGoods;
	}

    public Customer(String id)
    {
    	// Sample values only; lastDealGoods stays null here, so callers of getLastDealGoods must
    	// handle null for these objects.
    	this.id = id;
    	this.imgUrl = "http://shop.example/images/image5.png";
        this.name = "张三";
        this.phone = "13800000000";
        this.weixinNo = "weixin";
        this.turnover = "123";
        this.lastDealTime = "2014-05-12";
    }

	@Override
	public String toString()
	{
		return name;
	}
	
	/**
	 * 预警信息
	 */
	private String alarmMsg;

	public String getAlarmMsg() {
		return alarmMsg;
	}

	public void setAlarmMsg(String alarmMsg) {
		this.alarmMsg = alarmMsg;
	}
}
