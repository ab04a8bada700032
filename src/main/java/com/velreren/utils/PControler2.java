/*
 * Static helpers: toasts that skip null contexts and empty text, emptiness and e-mail checks,
 * clipboard copy, colour to hex, and name/value lists. It also builds a province, city and county
 * spinner chain from a JSON raw resource shaped as {province: {city: [county, …]}}. Choosing a
 * province refills the city spinner, and choosing a city refills the county spinner, with each
 * choice reported to the listener. A preset name is applied only the first time each level is
 * filled.
 */
package com.velreren.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleAddressListener;
import com.velreren.publicLib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PControler2 {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** resId 为 0 不提示 (callers pass 0 on success) */
	public static void makeToast(Context context, int resId, int duration) {
		// A resId of 0 or a null context shows nothing.
		if (context != null && resId != 0)
			makeToast(context, context.getString(resId), duration);
	}

	/** 空字符串不提示 */
	public static void makeToast(Context context, String msg, int duration) {
		if (context != null && !TextUtils.isEmpty(msg))
			Toast.makeText(context, msg, duration).show();
	}

	public static boolean isEmpty(String s) {
		// Whitespace counts as content here, so " " is not empty.
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * With no arguments this returns true.
	 */
	public static boolean isAllNotEmpty(String... strings) {
		for (String s : strings)
			if (isEmpty(s))
				return false;
		return true;
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s.trim()).matches();
	}

	/** 复制到剪贴板并提示 */
	public static void copyStringToClip(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
		makeToast(context, R.string.hasCopyToClip, Toast.LENGTH_SHORT);
	}

	/** 颜色资源转 "#RRGGBB" (for html font tags) */
	public static String getHexColor(Context context, int colorRes) {
		// Masking drops the alpha byte and %06X pads to six digits. For example, 0x80FF0000 gives
		// "#FF0000" and 0xFF000000FF gives "#0000FF".
		return String.format("#%06X", context.getResources().getColor(colorRes) & 0xFFFFFF);
	}

	/** 名/值交替的字符串转请求参数; 末尾落单的名字忽略 */
	public static ArrayList<BasicNameValuePair> getParams(String... nameValues) {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(nameValues.length / 2);
		// The loop stops before a last unpaired name: ("a", "1", "b") gives only a=1.
		for (int i = 0; i + 1 < nameValues.length; i += 2)
			params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		return params;
	}

	public static void syso(Object o) {
		if (Const2.DEVELOPER_MODE2)
			System.out.println(o);
	}

	/**
	 * 省市区三级联动: fills the spinners from res/raw/public_lib_regions.json, selects the names given in
	 * selectedNames {province, city, county} (added to a list that lacks them), and reports each
	 * selection to the listener.
	 */
	public static void setupAddressSpinner(Activity activity, String[] selectedNames, final Spinner provinceSpinner,
			final Spinner citySpinner, final Spinner countySpinner, final SimpleAddressListener listener) {
		// The array is cloned because setItems sets each used level to null, and the three
		// listeners share this copy. The caller's array is left unchanged, and each preset is used
		// only once.
		final String[] selected = selectedNames == null ? null : selectedNames.clone();
		final JSONObject regions = readRegions(activity);
		final Context context = activity;
		// Only the province spinner is filled here. The city and county spinners are filled from
		// the listeners below once a selection is reported.
		setItems(context, provinceSpinner, names(regions), selected, 0);
		provinceSpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String province = (String) parent.getItemAtPosition(position);
				listener.onProvinceSelected(province);
				// An unknown province, such as a preset name missing from the JSON, gives a null
				// object and an empty city list. The city preset may still be added to that list.
				setItems(context, citySpinner, names(regions.optJSONObject(province)), selected, 1);
			}
		});
		citySpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String city = (String) parent.getItemAtPosition(position);
				listener.onCitySelected(city);
				// The province is read from the spinner's current item rather than from an earlier
				// captured value.
				JSONObject cities = regions.optJSONObject((String) provinceSpinner.getSelectedItem());
				JSONArray counties = cities == null ? null : cities.optJSONArray(city);
				ArrayList<String> names = new ArrayList<String>();
				// A city missing from the JSON gives an empty county list.
				for (int i = 0; counties != null && i < counties.length(); i++)
					names.add(counties.optString(i));
				setItems(context, countySpinner, names, selected, 2);
			}
		});
		countySpinner.setOnItemSelectedListener(new SimpleItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				listener.onCountySelected((String) parent.getItemAtPosition(position));
			}
		});
	}

	private static void setItems(Context context, Spinner spinner, ArrayList<String> names, String[] selected,
			int level) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, names);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// the given name is selected on the first fill only (kept in the list when missing from it)
		int selection = 0;
		// Example: selected {"A", "B", ""}. On the first province fill, "A" is chosen and its slot
		// set to null, so later province changes start at position 0. The empty county entry is
		// ignored.
		if (selected != null && selected.length > level && isNotEmpty(selected[level])) {
			// A preset missing from the data is added at the front so it can still be shown and
			// chosen.
			if (!names.contains(selected[level]))
				names.add(0, selected[level]);
			selection = names.indexOf(selected[level]);
			selected[level] = null;
		}
		spinner.setAdapter(adapter);
		// Position 0 is already the default, so only a later position needs setSelection.
		if (selection > 0)
			spinner.setSelection(selection);
	}

	private static ArrayList<String> names(JSONObject json) {
		ArrayList<String> names = new ArrayList<String>();
		if (json != null)
			for (Iterator<String> it = json.keys(); it.hasNext();)
				names.add(it.next());
		return names;
	}

	private static JSONObject readRegions(Context context) {
		InputStream in = context.getResources().openRawResource(R.raw.public_lib_regions);
		try {
			// The "\\A" delimiter makes the Scanner return the whole stream as one token. Bad JSON
			// is rethrown unchecked.
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				// Runs on both success and failure, so the raw resource stream is always closed.
				in.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}

	/**
	 * Leaves only onItemSelected to be written by the three listeners above.
	 */
	private abstract static class SimpleItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}
}
