/*
 * A serializable product record used in listings, orders and customer histories. It is filled in
 * one of two ways. The JSON constructor reads full listing keys such as _size, _finalPrice and
 * _marketPrice. subGoods reads the compact keys productId, productImg and size. Fields that
 * neither path reads, such as prices, num, status, id_, emsNum, emsName and sendTime, stay null or
 * 0 until their setters are called.
 */
package com.velreren.beautyshop.model;

import com.velreren.beautyshop.fragment.GetOrdersFragment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods implements Serializable
{
	private static final long serialVersionUID = 7896444463906822110L;
	String id; 
	String type;
	String id_; 
	String name; 
    String mainImgUrl; 
    String size; //_size
    private ArrayList<AttrItem> prices;
    String stock; //_number
    String weiShanPrice; //_finalPrice
    String marketPrice; //_marketPrice
    int saleNum;
    String onSaleDate;
    int num;
    GetOrdersFragment.OrderType status;
    String desc;
    String emsNum;
    String emsName;
    String sendTime;
    
    public String getEmsName()
	{
		return emsName;
	}
	public void setEmsName(String emsName)
	{
		this.emsName = emsName;
	}
	public String getEmsNum()
	{
		return emsNum;
	}
	public void setEmsNum(String emsNum)
	{
		this.emsNum = emsNum;
	}
	public String getSendTime()
	{
		return sendTime;
	}
	public void setSendTime(String sendTime)
	{
		this.sendTime = sendTime;
	}
	/**
	 * The empty constructor lets Customer build items as new Goods().subGoods(json).
	 */
	public Goods(){}
	
	public Goods(JSONObject jsonGoods) throws JSONException
    {
        // Every key except desc is required, and saleNum must coerce to int, or JSONException is
        // thrown; type is not read on this path.
        id = jsonGoods.getString("id");
        
        name = jsonGoods.getString("productName");
        mainImgUrl = jsonGoods.getString("mainImgUrl");
        size = jsonGoods.getString("_size");
        stock = jsonGoods.getString("_number");
        weiShanPrice = jsonGoods.getString("_finalPrice");
        marketPrice = jsonGoods.getString("_marketPrice");
        
        saleNum = jsonGoods.getInt("saleNum");
        onSaleDate = jsonGoods.getString("onSaleDate");
        // optString gives "" when desc is absent, so desc is never null after this constructor.
        desc = jsonGoods.optString("desc");
    }

	public Goods subGoods(JSONObject jsonGoods) throws JSONException
	{
		// Fills this object in place and returns it so the call can follow construction; only id,
		// name, mainImgUrl, size and type change, and every other field keeps its value. type uses
		// optString and becomes "" when absent.
		setId(jsonGoods.getString("productId"));
		setName(jsonGoods.getString("productName"));
		setMainImgUrl(jsonGoods.getString("productImg"));
		setSize(jsonGoods.getString("size"));
	    type = jsonGoods.optString("type");
	    return this;
	}
	
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}
	
    public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}
	

	public String getId_()
	{
		return id_;
	}

	public void setId_(String idInOrder)
	{
		this.id_ = idInOrder;
	}
	
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getMainImgUrl()
	{
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl)
	{
		this.mainImgUrl = mainImgUrl;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public int getSaleNum()
	{
		return saleNum;
	}

	public void setSaleNum(int saleNum)
	{
		this.saleNum = saleNum;
	}

	public String getOnSaleDate()
	{
		return onSaleDate;
	}

	public void setOnSaleDate(String onSaleDate)
	{
		this.onSaleDate = onSaleDate;
	}

	public int getNum()
	{
		return num;
	}

	public void setNum(int num)
	{
		this.num = num;
	}

	public String getWeiShanPrice()
	{
		return weiShanPrice;
	}

	public void setWeiShanPrice(String weiShanPrice)
	{
		this.weiShanPrice = weiShanPrice;
	}
	
	public GetOrdersFragment.OrderType getStatus()
	{
		return status;
	}

	public void setStatus(GetOrdersFragment.OrderType status)
	{
		this.status = status;
	}

	public ArrayList<AttrItem> getPrices()
	{
		return prices;
	}

	public void setPrices(ArrayList<AttrItem> prices)
	{
		this.prices = prices;
	}

	public String getDesc()
	{
		return desc;
	}

	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	public String getStock()
	{
		return stock;
	}
	public void setStock(String stock)
	{
		this.stock = stock;
	}
	public String getMarketPrice()
	{
		return marketPrice;
	}
	public void setMarketPrice(String marketPrice)
	{
		this.marketPrice = marketPrice;
	}
}
