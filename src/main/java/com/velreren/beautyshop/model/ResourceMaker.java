package com.velreren.beautyshop.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the list answers into models. The JSON shape each parser reads (element keys are those
 * of the model's JSONObject constructor):
 * <pre>
 * parseBanks(array)          [ {bankName, bankCode} ]                        (top-level array)
 * parseChatRecords(array)    [ {ts, newCount, customerId, shopkeeperId, customerName, msg} ]
 *                                                                            (top-level array)
 * parseIncomes(array)        the "data" array of {status, data:[...]}:
 *                            [ {type?, money, date, remark?, relationName?} ]
 * parseDailyData(array)      the dailyOrders / dailyTurnover / dailyVisitors array: [ {date, sum} ]
 * parseCustomers(root)       {data:[ {id, imgUrl, name, phone, weixinNo?, turnover, lastDealTime,
 *                                    lastDealProducts:[ {productId, productName, productImg, size, type?} ]} ]}
 * parseProducts(root)        {status, error, data:[ {id, productName, mainImgUrl, _size, _number,
 *                                    _finalPrice, _marketPrice, saleNum, onSaleDate, desc?} ]}
 * parseSearchGoods(root)     {status, error, data:[ {class, id, productName, mainImgUrl, size, _size,
 *                                    _number, _finalPrice, _marketPrice, saleNum, onSaleDate, desc?} ]}
 * parseLiuShuis(root)        {status, errormsg, storecount, data:[ {id, username, phone, images?,
 *                                    total_price, myProfit} ]}
 * parseLiuShuiDetail(root)   {status, errormsg, data:[ {order_id, totalPrice, expressPrice, myProfit,
 *                                    Integral} ]}
 * parseNews(root)            {data:[ {id, title, time, message, images?} ]}
 * parseOrders(root)          {data:[ {id, no, buyerId, createAcc?, createTime, price, orderType (int),
 *                                    goods:[ {productId, productName, productImg, size, type?, price,
 *                                    num, status (int)} ]} ]}
 * parseOwnPro(root)          {status, errormsg, data:[ {activityId, title, originalPrice, presentPrice,
 *                                    integral, remark, images:[4 paths], startDateTime, endDateTime} ]}
 * parseNearbyDetail(root)    {status, data:{shopName, provinces, city, area, address, longitude,
 *                                    latitude}, list:[ same element as parseOwnPro ]}
 * parseNearbyShops(root)     {status, errormsg, data:[ {shopId, shopName, images, provinces, city,
 *                                    area, address, phone, otherPhone, distance, consumption} ]}
 * parseProgoods(root)        {status, errormsg, data:[ {productId, productName, mainImgUrl, size,
 *                                    sellNumber, price, marketPrice} ]}
 * </pre>
 * "?" marks an optional key. Any other missing key throws JSONException.
 */
public class ResourceMaker {

	public static ArrayList<Bank> parseBanks(JSONArray jsonArray) throws JSONException {
		ArrayList<Bank> list = new ArrayList<Bank>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Bank(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<ChatRecord> parseChatRecords(JSONArray jsonArray) throws JSONException {
		ArrayList<ChatRecord> list = new ArrayList<ChatRecord>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new ChatRecord(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<Income> parseIncomes(JSONArray jsonArray) throws JSONException {
		ArrayList<Income> list = new ArrayList<Income>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Income(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<DailyData> parseDailyData(JSONArray jsonArray) throws JSONException {
		ArrayList<DailyData> list = new ArrayList<DailyData>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new DailyData(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<Customer> parseCustomers(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<Customer> list = new ArrayList<Customer>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Customer(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<Goods> parseProducts(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<Goods> list = new ArrayList<Goods>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Goods(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<SearchGoods> parseSearchGoods(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<SearchGoods> list = new ArrayList<SearchGoods>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new SearchGoods(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<LiuShuis> parseLiuShuis(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<LiuShuis> list = new ArrayList<LiuShuis>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new LiuShuis(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<LiuShuiDetail> parseLiuShuiDetail(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<LiuShuiDetail> list = new ArrayList<LiuShuiDetail>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new LiuShuiDetail(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<News> parseNews(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<News> list = new ArrayList<News>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new News(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<Order> parseOrders(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<Order> list = new ArrayList<Order>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new Order(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<OwnPro> parseOwnPro(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<OwnPro> list = new ArrayList<OwnPro>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new OwnPro(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * "data" holds the shop itself (NearbyDetailShop), so the projects come in "list".
	 */
	public static ArrayList<NearbyDetail> parseNearbyDetail(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("list");
		ArrayList<NearbyDetail> list = new ArrayList<NearbyDetail>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new NearbyDetail(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<NearbyShop> parseNearbyShops(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<NearbyShop> list = new ArrayList<NearbyShop>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new NearbyShop(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	public static ArrayList<ProGoods> parseProgoods(JSONObject root) throws JSONException {
		JSONArray jsonArray = root.getJSONArray("data");
		ArrayList<ProGoods> list = new ArrayList<ProGoods>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(new ProGoods(jsonArray.getJSONObject(i)));
		}
		return list;
	}
}
