/*
 * Lets the user tick product types and brands and enter a keyword, then returns the choice to the
 * calling activity as a result. onCreateView starts GetTypeBrandTask, which fetches both lists off
 * the main thread, parses them in onPostExecute and hands them to onGetDataFinish. That method
 * fills two grids with checkbox rows from TypeBrandAdapter and wires select-all/none, the clear
 * button and the search button. Each checkbox keeps its model object's checked flag in step, and
 * the search button reads only those flags. Ids passed in through the intent decide which boxes
 * start checked.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Brand;
import com.velreren.beautyshop.model.Type;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsFragment extends BaseFragment {
	private View mLayout;
	/**
	 * Comma-joined ids of the previously selected types and brands. The empty default matches no
	 * id, so nothing starts checked.
	 */
	protected String mTypes = "";
	protected String mBrands = "";
	protected String mKeywords = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getActivity().getIntent();
		// The caller's current selection is passed in as comma-joined ids. The adapter uses it to
		// pre-check boxes. Without them (as ModulesActivity hosts it) nothing is pre-checked.
		mKeywords = intent.getStringExtra("keywords");
		// hasExtra keeps the empty default when the extra is absent, so the comma wrapping in
		// getView works on a string.
		mTypes = intent.hasExtra("types") ? intent.getStringExtra("types") : mTypes;
		mBrands = intent.hasExtra("brands") ? intent.getStringExtra("brands") : mBrands;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fr_search_goods, container, false);
		// The task's constructor calls showLoading, so the loading indicator appears while the
		// view is still being created.
		new GetTypeBrandTask().executeOnExecutor(
				Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
		return mLayout;
	}

	/**
	 * Either array may be null after a failed request or parse, or empty, so each grid is filled
	 * only for a non-empty list. The search box and button are wired in every case.
	 */
	private void onGetDataFinish(final Type[] typeList, final Brand[] brandList) {

		if (typeList != null && typeList.length > 0) {
			final GridLayout typeGrid = (GridLayout) mLayout
					.findViewById(R.id.gridType);
			// The adapter only manufactures row views and is never attached to the grid. Child i
			// of the grid therefore belongs to typeList[i], which the select-all handlers rely on.
			TypeBrandAdapter typeAdapter = new TypeBrandAdapter(typeList);
			for (int i = 0; i < typeList.length; i++) {
				android.support.v7.widget.GridLayout.LayoutParams params = new android.support.v7.widget.GridLayout.LayoutParams();
				// A weight of 1 with FILL makes the cells in a row share the column width equally.
				params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
						GridLayout.FILL, 1f);
				typeGrid.addView(typeAdapter.getView(i, null, null), params);
			}
			mLayout.findViewById(R.id.tvSelectAllType).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Both the model flag and the visible box are set. Setting the box
							// also fires its listener, which writes the same value again.
							for (int i = 0; i < typeList.length; i++) {
								typeList[i].setChecked(true);
								((CheckBox) typeGrid.getChildAt(i)
										.findViewById(R.id.checkBox))
										.setChecked(true);
							}
						}
					});
			mLayout.findViewById(R.id.tvUnselectAllType).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < typeList.length; i++) {
								typeList[i].setChecked(false);
								((CheckBox) typeGrid.getChildAt(i)
										.findViewById(R.id.checkBox))
										.setChecked(false);
							}
						}
					});

		}

		if (brandList != null && brandList.length > 0) {
			final GridLayout brandGrid = (GridLayout) mLayout
					.findViewById(R.id.gridBrand);
			TypeBrandAdapter brandAdapter = new TypeBrandAdapter(brandList);
			for (int i = 0; i < brandList.length; i++) {
				android.support.v7.widget.GridLayout.LayoutParams params = new android.support.v7.widget.GridLayout.LayoutParams();
				params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED,
						GridLayout.FILL, 1f);
				brandGrid.addView(brandAdapter.getView(i, null, null), params);
			}

			mLayout.findViewById(R.id.tvSelectAllBrand).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < brandList.length; i++) {
								brandList[i].setChecked(true);
								((CheckBox) brandGrid.getChildAt(i)
										.findViewById(R.id.checkBox))
										.setChecked(true);
							}
						}
					});
			mLayout.findViewById(R.id.tvUnselectAllBrand).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							for (int i = 0; i < brandList.length; i++) {
								brandList[i].setChecked(false);
								((CheckBox) brandGrid.getChildAt(i)
										.findViewById(R.id.checkBox))
										.setChecked(false);
							}
						}
					});
		}

		final EditText etSearch = (EditText) mLayout
				.findViewById(R.id.etSearch);
		final View ibClear = mLayout.findViewById(R.id.ibClear);
		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		// The clear button is visible only while the box holds text.
		etSearch.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					ibClear.setVisibility(View.VISIBLE);
				} else {
					ibClear.setVisibility(View.GONE);
				}
			}

		});
		etSearch.clearFocus();

		mLayout.findViewById(R.id.tvSearch).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Ids are collected with a trailing comma that is trimmed below. Names are
						// joined with spaces, and their trailing space is kept.
						String keywords = etSearch.getText().toString();
						String types = "";
						String typeNames = "";
						String brands = "";
						String brandNames = "";
						if (typeList != null && typeList.length > 0) {
							for (int i = 0; i < typeList.length; i++) {
								if (typeList[i].isChecked()) {
									types += typeList[i].getId() + ",";
									typeNames += typeList[i].getString() + " ";
								}
							}

						}

						if (brandList != null && brandList.length > 0) {
							for (int i = 0; i < brandList.length; i++) {
								if (brandList[i].isChecked()) {
									brands += brandList[i].getId() + ",";
									brandNames += brandList[i].getString()
											+ " ";
								}
							}
						}

						// Cuts at the last comma, so checked ids 3 and 7 give "3,7," and then
						// "3,7". With nothing checked the string stays empty.
						if (types.contains(",")) {
							types = types.substring(0, types.lastIndexOf(","));
						}

						if (brands.contains(",")) {
							brands = brands.substring(0,
									brands.lastIndexOf(","));
						}

						// These keys are the result contract. setResult must come before finish
						// for the caller to receive it.
						Intent data = new Intent();
						data.putExtra("keywords", keywords);
						data.putExtra("types", types);
						data.putExtra("brands", brands);
						data.putExtra("typeNames", typeNames);
						data.putExtra("brandNames", brandNames);

						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();

					}
				});

	}

	/**
	 * Serves both lists: the instanceof check below tells Type rows from Brand rows, since a
	 * Type[] can be passed where Brand[] is expected.
	 */
	public class TypeBrandAdapter extends BaseAdapter {
		private Brand[] mBrandList;

		public TypeBrandAdapter(Brand[] brandList) {
			this.mBrandList = brandList;
		}

		@Override
		public int getCount() {
			return mBrandList.length;
		}

		@Override
		public Object getItem(int position) {
			return mBrandList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Brand brand = mBrandList[position];
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_search, null);

				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkBox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Wrapping both sides in commas matches whole ids only. With mTypes "3,17", the id 1
			// looks for ",1," in ",3,17," and is not found, although "17" contains "1".
			if (brand instanceof Type) {
				if (("," + mTypes + ",").contains("," + brand.getId() + ",")) {
					brand.setChecked(true);
				} else {
					brand.setChecked(false);
				}
				// Type rows get a 6-em width and brand rows a 9-em width.
				holder.checkBox.setEms(6);
			} else {
				if (("," + mBrands + ",").contains("," + brand.getId() + ",")) {
					brand.setChecked(true);
				} else {
					brand.setChecked(false);
				}
				holder.checkBox.setEms(9);
			}

			// The listener is attached before the box is set, so its callback writes back the flag
			// just computed. Afterwards it keeps the model in step with user taps.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							brand.setChecked(isChecked);
						}
					});
			if (brand.isChecked()) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			holder.checkBox.setText(brand.getString());
			return convertView;
		}

		private class ViewHolder {
			public CheckBox checkBox;
		}
	}

	/**
	 * Created on the main thread: the constructor binds the activity as context and shows the
	 * loading indicator that onPostExecute dismisses.
	 */
	public class GetTypeBrandTask extends AsyncTask<Void, Void, String> {

		public GetTypeBrandTask() {
			this.context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				result = OkHttpTools.toString("http://server.example/json/index.ashx",
						getParams(new String[] { "aim", "getbrand" }),
						1);

			} catch (Exception e) {
				// Any failure of the request becomes NET_ERROR, which getResultStatus turns into a
				// non-OK status so no parsing is attempted.
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment is no longer attached, it only dismisses the loading indicator and
			// skips the toast and the UI work.
			if (getActivity() == null) {
				dismissLoading();
				return;
			}
			ResultStatus rs = getResultStatus(result);
			Type[] typeList = null;
			Brand[] brandList = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A response whose status is false carries its own text in "error", which
					// becomes the toast message and leaves both lists null.
					if (jsonObject.getBoolean("status")) {
						// 项目列表
						JSONArray typeArray = jsonObject.getJSONArray("type");
						typeList = new Type[typeArray.length()];
						for (int i = 0; i < typeArray.length(); i++) {
							JSONObject typeJsonObject = typeArray
									.getJSONObject(i);
							Type type = new Type();
							type.setId(typeJsonObject.getString("id"));
							type.setString(typeJsonObject.getString("name"));
							type.setChecked(false);

							typeList[i] = type;
						}

						JSONArray brandArray = jsonObject.getJSONArray("brand");
						brandList = new Brand[brandArray.length()];
						for (int i = 0; i < brandArray.length(); i++) {
							JSONObject brandJsonObject = brandArray
									.getJSONObject(i);
							Brand brand = new Brand();
							brand.setId(brandJsonObject.getString("id"));
							brand.setString(brandJsonObject.getString("name"));
							brand.setChecked(false);

							brandList[i] = brand;
						}
						// If both lists are empty, the toast shows both messages joined by two
						// spaces. If only brands are empty, the brand message is appended to
						// whatever message rs already holds. The empty arrays still reach
						// onGetDataFinish, which skips them.
						if (typeList.length == 0) {
							rs.setMsg(context_.getString(R.string.typeIsEmpty));
						}
						if (brandList.length == 0) {
							rs.setMsg(rs.getMsg()
									+ "  "
									+ context_.getString(R.string.brandIsEmpty));
						}
					} else {
						rs.setMsg(jsonObject.getString("error"));
					}
				} catch (JSONException e) {
					// A parse error replaces the message with the JSON error text and drops the partly
					// filled lists.
					typeList = null;
					brandList = null;
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// The loading indicator is dismissed and the status message shown as a toast on every
			// path, success included.
			dismissLoading();
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			if (getActivity() != null) {
				onGetDataFinish(typeList, brandList);
			}
			super.onPostExecute(result);
		}
	}

}
