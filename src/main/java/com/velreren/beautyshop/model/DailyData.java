/*
 * One day's total for a chart: a date string and a float sum read from JSON. DataType lists three
 * series. Each one carries a request name (aim), a key name, a position index, a color resource
 * and a title resource, and getColorId maps a position back to its color.
 */
package com.velreren.beautyshop.model;

import com.velreren.beautyshop.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyData implements Serializable
{
	String date;

	float sum;

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public float getSum()
	{
		return sum;
	}

	public void setSum(float sum)
	{
		this.sum = sum;
	}
	
	public DailyData(JSONObject jsonObject) throws JSONException
	{
		date = jsonObject.getString("date"); 
		// getDouble is narrowed to float, so sums keep only about seven significant digits.
		sum = (float) jsonObject.getDouble("sum");             
	}
	
	public enum DataType
	{
		ORDERS("getordercount", "dailyOrders",0, R.color.color1_0, R.string.dailyOrders),
		TURNOVERS("getorderallpric", "dailyTurnover", 1, R.color.color2_0, R.string.dailyTurnover),
		VISITORS("getvisitercount", "dailyVisitors", 2, R.color.color3_0, R.string.dailyVisitors);
		
		public String aim = "";
		public String name = "";
		public int index;
		public int colorId;
		public int titleId;
		
		/**
		 * The index values 0, 1 and 2 follow declaration order, which getColorId depends on.
		 */
		DataType(String aim, String name, int index, int colorId, int titleId)
		{
			this.aim = aim;
			this.name = name;
			this.index = index;
			this.colorId = colorId;
			this.titleId = titleId;
		}
		
		/**
		 * Example: getColorId(1) returns TURNOVERS.colorId, while any index outside 0..2, such as
		 * 5, falls through the switch and returns 0.
		 */
		public static int getColorId(int index)
		{
			int colorId = 0;
			
			switch(index)
			{
				case 0:
					colorId = ORDERS.colorId;
					break;
				case 1:
					colorId = TURNOVERS.colorId;
					break;
				case 2:
					colorId = VISITORS.colorId;
					break;
			}
			
			return colorId;
		}
	}
	
}
