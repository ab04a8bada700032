package com.velreren.beautyshop.model;

import com.velreren.beautyshop.fragment.GetOrdersFragment;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One order of the order list, passed to the order detail page as the "order" extra; update
 * adds the receiver and express fields from the orderdetail answer.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String no;
	private String buyerId;
	private String createAcc;
	private String createTime;
	private String price;
	private GetOrdersFragment.OrderType orderType;
	private ArrayList<Goods> goodsList;

	private String linkMan;
	private String mobile;
	private String province;
	private String city;
	private String county;
	private String area;
	private String postcode;
	private String expressName;
	private String expressNo;

	/**
	 * createAcc is optional; the other keys are required. orderType is the int status
	 * (GetOrdersFragment.OrderType.type).
	 */
	public Order(JSONObject jsonObject) throws JSONException {
		id = jsonObject.getString("id");
		no = jsonObject.getString("no");
		buyerId = jsonObject.getString("buyerId");
		createAcc = jsonObject.optString("createAcc");
		createTime = jsonObject.getString("createTime");
		price = jsonObject.getString("price");
		orderType = GetOrdersFragment.OrderType.type(jsonObject.getInt("orderType"));
		goodsList = parseGoods(jsonObject.getJSONArray("goods"));
	}

	/**
	 * Reads the detail: receiver, address, express (expressName and expressNo optional) and the
	 * goods again.
	 */
	public void update(JSONObject jsonObject) throws JSONException {
		linkMan = jsonObject.getString("linkMan");
		mobile = jsonObject.getString("mobile");
		province = jsonObject.getString("province");
		city = jsonObject.getString("city");
		county = jsonObject.getString("county");
		area = jsonObject.getString("area");
		postcode = jsonObject.getString("postcode");
		expressName = jsonObject.optString("expressName");
		expressNo = jsonObject.optString("expressNo");
		goodsList = parseGoods(jsonObject.getJSONArray("goods"));
	}

	/**
	 * Goods keys: the Goods.subGoods keys (productId, productName, productImg, size, type) and
	 * price, num and status (int, GetOrdersFragment.OrderType.type).
	 */
	private static ArrayList<Goods> parseGoods(JSONArray jsonArray) throws JSONException {
		ArrayList<Goods> list = new ArrayList<Goods>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json = jsonArray.getJSONObject(i);
			Goods goods = new Goods().subGoods(json);
			goods.setWeiShanPrice(json.getString("price"));
			goods.setNum(json.getInt("num"));
			goods.setStatus(GetOrdersFragment.OrderType.type(json.getInt("status")));
			list.add(goods);
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public String getNo() {
		return no;
	}

	public String getBuyerId() {
		return buyerId;
	}

	public String getCreateAcc() {
		return createAcc;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getPrice() {
		return price;
	}

	public GetOrdersFragment.OrderType getOrderType() {
		return orderType;
	}

	public ArrayList<Goods> getGoodsList() {
		return goodsList;
	}

	public String getLinkMan() {
		return linkMan;
	}

	public String getMobile() {
		return mobile;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCounty() {
		return county;
	}

	public String getArea() {
		return area;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getExpressName() {
		return expressName;
	}

	public String getExpressNo() {
		return expressNo;
	}
}
