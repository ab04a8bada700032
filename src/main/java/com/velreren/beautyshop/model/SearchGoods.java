/*
 * Holds one product from a search result, read from a JSON object, and sorts a list of them into
 * sections by the "class" value. GetSearchGoods puts items whose class is "0" to "3" into four
 * lists and drops any list that is empty. It also drops the class "1" list unless the current user
 * is a shopkeeper. Each list it keeps then goes through addFooter, which appends a marker item
 * when the list holds exactly three entries.
 */
package com.velreren.beautyshop.model;

import android.content.Context;

import com.velreren.beautyshopLib.utils.Const;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索界面--商品搜索model
 */
public class SearchGoods implements Serializable{
	private String classs;//item种类
	private String id;//id
	private String productName;//商品名
	private String desc;//商品描述
	private String mainImgUrl;//图片地址
	private String size;//几包/箱
	private String _size;//360ml
	private String _number;//质保期
	private String _finalPrice;//采购/售价
	private String _marketPrice;//门市价
	private int saleNum;
	private String onSaleDate;
	
	public SearchGoods(){}
	
	/**
	 * Every field except desc is read with a get method, so a missing key throws JSONException and
	 * no object is built; desc uses optString, so a missing description becomes an empty string.
	 */
	public SearchGoods(JSONObject jsonGoods) throws JSONException{
		classs = jsonGoods.getString("class");
		id = jsonGoods.getString("id");
		productName = jsonGoods.getString("productName");
		mainImgUrl = jsonGoods.getString("mainImgUrl");
		size = jsonGoods.getString("size");
		_size = jsonGoods.getString("_size");
		_number = jsonGoods.getString("_number");
		_finalPrice = jsonGoods.getString("_finalPrice");
		_marketPrice = jsonGoods.getString("_marketPrice");
		saleNum = jsonGoods.getInt("saleNum");
		onSaleDate = jsonGoods.getString("onSaleDate");
		desc = jsonGoods.optString("desc");
	}
	
	/**
	 * 按classs分好
	 * @param gList
	 */
	public static ArrayList<ArrayList<SearchGoods>> GetSearchGoods(ArrayList<SearchGoods> gList, Context context){
		ArrayList<SearchGoods> g0s = new ArrayList<SearchGoods>();
		ArrayList<SearchGoods> g1s = new ArrayList<SearchGoods>();
		ArrayList<SearchGoods> g2s = new ArrayList<SearchGoods>();
		ArrayList<SearchGoods> g3s = new ArrayList<SearchGoods>();
		SearchGoods item;
		String classs;
		for (int i = 0; i < gList.size(); i++) {
			item = gList.get(i);
			classs = item.getClasss();
			// A null class throws NullPointerException here, and items whose class is anything
			// other than "0" to "3" are left out of every section.
			if (classs.equals("0")) {
				g0s.add(item);
			}else if (classs.equals("1")) {
				g1s.add(item);
			}else if (classs.equals("2")) {
				g2s.add(item);
			}else if (classs.equals("3")) {
				g3s.add(item);
			}
		}
		ArrayList<ArrayList<SearchGoods>> result = new ArrayList<ArrayList<SearchGoods>>();
		// Sections are added in class order 0, 1, 2, 3 and empty ones are skipped, so a list index
		// is not a class number; with items only in classes 0 and 2, class 2 ends up at index 1.
		if (g0s.size() > 0) {
			result.add(addFooter(g0s));
		}
		// The class "1" section is kept only when Const.user(context).isShopkeeper() returns true,
		// even if it has items.
		if ( g1s.size() > 0 && Const.user(context).isShopkeeper() ) {
			result.add(addFooter(g1s));
		}
		if ( g2s.size() > 0 ) {
			result.add(addFooter(g2s));
		}
		if ( g3s.size() > 0 ) {
			result.add(addFooter(g3s));
		}
		return result;
	}
	
	/**
	 * 每个种类，加个页脚
	 * @param gc
	 */
	public static ArrayList<SearchGoods> addFooter(ArrayList<SearchGoods> gc){
		// Only a list of exactly three gets the marker: a list of two or four is returned
		// unchanged. The marker has id "footer" and the class of the first item, and all its other
		// fields stay unset. The list passed in is changed in place and also returned.
		if (gc.size() == 3) {
			SearchGoods footer = new SearchGoods();
			footer.setId("footer");
			footer.setClasss(gc.get(0).getClasss());
			gc.add(footer);
		}
		return gc;
	}

	
	/*get、set*/
	public String getClasss() {
		return classs;
	}

	public void setClasss(String classs) {
		this.classs = classs;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMainImgUrl() {
		return mainImgUrl;
	}

	public void setMainImgUrl(String mainImgUrl) {
		this.mainImgUrl = mainImgUrl;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String get_size() {
		return _size;
	}

	public void set_size(String _size) {
		this._size = _size;
	}

	public String get_number() {
		return _number;
	}

	public void set_number(String _number) {
		this._number = _number;
	}

	public String get_finalPrice() {
		return _finalPrice;
	}

	public void set_finalPrice(String _finalPrice) {
		this._finalPrice = _finalPrice;
	}

	public String get_marketPrice() {
		return _marketPrice;
	}

	public void set_marketPrice(String _marketPrice) {
		this._marketPrice = _marketPrice;
	}
	


	public int getSaleNum() {
		return saleNum;
	}

	public void setSaleNum(int saleNum) {
		this.saleNum = saleNum;
	}

	public String getOnSaleDate() {
		return onSaleDate;
	}

	public void setOnSaleDate(String onSaleDate) {
		this.onSaleDate = onSaleDate;
	}

}
