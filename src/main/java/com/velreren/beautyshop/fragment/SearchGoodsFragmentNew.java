/*
 * Lets the user search goods by typing keywords, or by picking a goods type or a brand from two
 * grids that are filled from the server. onCreate reads the starting filters from the host
 * activity's intent, and onCreateView starts GetTypeBrandTask. That task fetches types and brands,
 * groups brands under titles with setBrandArray, shows a toast and passes the lists to
 * onGetDataFinish. Each of the three actions (type cell, brand cell, search button) builds an
 * intent that fills one filter and blanks the others. When the "fragment" extra is "0" that intent
 * is returned as the activity result; otherwise it opens OldModulesActivity.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.adapter.SearchBrandItemAdapter;
import com.velreren.beautyshop.adapter.SearchTypeAdapter;
import com.velreren.beautyshop.model.Brand;
import com.velreren.beautyshop.model.Type;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  SearchGoodsFragmentNew extends BaseFragment {

	/**
	 * Filters read from the launching intent in onCreate; mTypes and mBrands are handed to the
	 * grid adapters as the current selection.
	 */
	protected String mTypes = "";
	protected String mBrands = "";
	protected String mKeywords = "";
	/**
	 * classType goes out as the "class" request parameter and, with isOnShelves, picks the
	 * endpoint; fromFragment decides between returning a result and starting a new activity.
	 */
	protected String classType="";
	protected String fromFragment="";
	/**
	 * Stays false when the intent carries no "isOnShelves" extra.
	 */
	protected boolean isOnShelves;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras come from the host activity's intent, which is why this reads getActivity()
		// rather than fragment arguments.
		Intent intent = getActivity().getIntent();
		mKeywords = intent.getStringExtra("keywords");
		mTypes = intent.getStringExtra("types");
		mBrands = intent.getStringExtra("brands");
		classType=intent.getStringExtra("classType");
		fromFragment=intent.getStringExtra("fragment");
		isOnShelves = intent.getBooleanExtra("isOnShelves", false);
	}

	/**
	 * Kept so that onGetDataFinish can find the grids and search views once the background task
	 * finishes.
	 */
	private View mLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayout = inflater.inflate(R.layout.fr_search_goods_new, container,
				false);

		// A new task runs each time the view is created; its constructor shows the loading
		// indicator on the main thread before execution starts.
		new GetTypeBrandTask().executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		return mLayout;
	}

	/**
	 * Downloads types and brands in the background and turns the JSON into lists on the main
	 * thread; each list stays null unless the server reply parses with a true "status".
	 */
	public class GetTypeBrandTask extends AsyncTask<Void, Void, String> {

		public GetTypeBrandTask() {
			// Captured on the main thread; onPostExecute later uses it to look up the empty-list
			// message strings.
			context_ = getActivity();
			showLoading();
		}

		@Override
		protected String doInBackground(Void... v) {
			String result = "";
			try {
				String IP = "";
				// The webjson endpoint is used when the item is on shelves or classType is
				// anything but "0"; for example, isOnShelves false with classType "0" goes to
				// index.
				if (isOnShelves||!classType.equals("0")) {
					IP = "http://server.example/json/webjson.ashx";
				} else {
					IP = "http://server.example/json/index.ashx";
				}
				// The request parameters are given as key/value pairs: aim=getbrand, seller=the
				// current user's id and class=classType.
				result = OkHttpTools
						.toString(
								IP,
								getParams("aim", "getbrand", "seller", Const
										.user(getActivity()).getId(),"class",classType), 1);
			} catch (Exception e) {
				// Every failure becomes NET_ERROR, so onPostExecute always gets a string for
				// getResultStatus.
				result = NET_ERROR;
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// If the fragment has been detached, only the loading indicator is hidden; no toast is
			// shown and nothing is bound.
			if (getActivity() == null) {
				dismissLoading();
			} else {
				ResultStatus rs = getResultStatus(result);
				ArrayList<Type> typeList = null;
				ArrayList<Brand> brandList = null;
				if (rs.isStatusOK()) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// A false "status" means the server refused the request, and its "error"
						// text becomes the toast message.
						if (jsonObject.getBoolean("status")) {

							JSONArray typeArray = jsonObject
									.getJSONArray("type");
							// Each type starts unchecked. A missing key makes getString throw,
							// which jumps to the jsonError catch and keeps the entries parsed so
							// far.
							typeList = new ArrayList<>();
							for (int i = 0; i < typeArray.length(); i++) {
								JSONObject jsonObject1 = typeArray
										.getJSONObject(i);
								Type type = new Type();
								type.setId(jsonObject1.getString("id"));
								type.setString(jsonObject1.getString("name"));
								type.setImagePath(jsonObject1
										.getString("ImagePath"));
								type.setExplain(jsonObject1
										.getString("Explain"));
								type.setChecked(false);
								typeList.add(type);
							}

							JSONArray brandArray = jsonObject
									.getJSONArray("brand");
							brandList = new ArrayList<>(brandArray.length());
							List<Brand> brandsType1 = new ArrayList<>();
							List<Brand> brandsType2 = new ArrayList<>();
							List<Brand> brandsType3 = new ArrayList<>();
							for (int i = 0; i < brandArray.length(); i++) {
								JSONObject jsonObject1 = brandArray
										.getJSONObject(i);
								Brand brand = new Brand();
								brand.setId(jsonObject1.getString("id"));
								brand.setString(jsonObject1.getString("name"));
								brand.setBrandType(jsonObject1
										.getInt("BrandType"));
								brand.setImagePath(jsonObject1
										.getString("ImagePath"));
								brand.setChecked(false);
								// Brands whose BrandType is not 1, 2 or 3 are dropped.
								if (brand.getBrandType() == 1) {
									brandsType1.add(brand);
								} else if (brand.getBrandType() == 2) {
									brandsType2.add(brand);
								} else if (brand.getBrandType() == 3) {
									brandsType3.add(brand);
								}
							}
							// Groups are appended in a fixed order (type 1, then 2, then 3), each
							// starting with its own title cell; with no brand at all, none is.
							if (brandsType1.size() + brandsType2.size() + brandsType3.size() > 0) {
								brandList.addAll(setBrandArray(brandsType1, "国际品牌"));
								brandList.addAll(setBrandArray(brandsType2, "国货品牌"));
								brandList.addAll(setBrandArray(brandsType3, "独家品牌"));
							}
							// An empty type list replaces the message. An empty brand list appends
							// after two spaces, so when both are empty the toast shows the two
							// texts joined.
							if (typeList.size() == 0) {
								rs.setMsg(context_
										.getString(R.string.typeIsEmpty));
							}
							if (brandList.size() == 0) {
								rs.setMsg(rs.getMsg()
										+ "  "
										+ context_
												.getString(R.string.brandIsEmpty));
							}
						} else {
							rs.setMsg(jsonObject.getString("error"));
						}
					} catch (JSONException e) {
						rs.setMsg(getString_(R.string.jsonError));
						e.printStackTrace();
					}
				}
				dismissLoading();
				// The toast uses whatever message rs holds at this point: the status message, an
				// empty-list note, the server error or the JSON error.
				makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
				if (getActivity() != null) {
					// Either list may be null or partly filled here; onGetDataFinish checks both
					// before binding.
					onGetDataFinish(typeList, brandList);
				}
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * Mutates the given list and returns it: a "title" cell goes first, then "empty" cells pad the
	 * size up to a multiple of three so each group fills whole grid rows. With 4 brands, the title
	 * makes 5 and one pad makes 6; an empty group becomes its title plus two pads.
	 */
	public List<Brand> setBrandArray(List<Brand> brandList, String string) {
		Brand brand = new Brand();
		brand.setId("title");
		brand.setString(string);
		brandList.add(0, brand);
		if (brandList.size() % 3 != 0) {
			int endNum = 3 - brandList.size() % 3;
			for (int i = 0; i < endNum; i++) {
				Brand brand_ = new Brand();
				brand_.setId("empty");
				brandList.add(brand_);
			}
		}

		return brandList;
	}

	/**
	 * The grids are bound only for non-empty lists, but the search box and button are wired every
	 * time, even after a failed request.
	 */
	private void onGetDataFinish(ArrayList<Type> typeList,
			ArrayList<Brand> brandList) {
		if (typeList != null && typeList.size() > 0) {
			GridView typeGrid = (GridView) mLayout.findViewById(R.id.gridType);
			SearchTypeAdapter searchTypeAdapter = new SearchTypeAdapter(
					getActivity(), typeList, R.layout.item_search_type,
					mTypes, this, new SearchTypeAdapter.ItemClickListener() {
						@Override
						public void getType(String typeString,String typeNamesString) {
							Intent i;
							// For "0" the choice goes back to the calling activity; any other
							// value opens OldModulesActivity on the search goods screen.
							if(fromFragment.equals("0")){
								i=new Intent();
							}else {
								i = new Intent(getActivity(), OldModulesActivity.class);
							}
							// A type choice clears keywords and brands, so each search carries a
							// single kind of filter.
							i.putExtra("keywords", "");
							i.putExtra("types", typeString);
							i.putExtra("brands", "");
							i.putExtra("typeNames", typeNamesString);
							i.putExtra("brandNames", "");
							if(fromFragment.equals("0")){
								getActivity().setResult(Activity.RESULT_OK, i);
								getActivity().finish();
							}else {
								i.putExtra("FRAGMENT_ID",
										R.id.homepageSearchGoods);
								startActivity(i);
							}
						}
					});
			typeGrid.setAdapter(searchTypeAdapter);
		}

		if (brandList != null && brandList.size() > 0) {
			GridView brandGrid = (GridView) mLayout.findViewById(R.id.gridBrand);
			SearchBrandItemAdapter searchAdapter = new SearchBrandItemAdapter(
					brandList, getActivity(), mBrands,
					new SearchBrandItemAdapter.ItemClickListener() {
						@Override
						public void getType(String brandString,String brandNamesString) {
							Intent i;
							if(fromFragment.equals("0")){
								i=new Intent();
							}else {
								i = new Intent(getActivity(), OldModulesActivity.class);
							}
							// A brand choice likewise clears keywords and types.
							i.putExtra("keywords", "");
							i.putExtra("types", "");
							i.putExtra("brands", brandString);
							i.putExtra("typeNames", "");
							i.putExtra("brandNames", brandNamesString);
							if(fromFragment.equals("0")){
								getActivity().setResult(Activity.RESULT_OK, i);
								getActivity().finish();
							}else {
								i.putExtra("FRAGMENT_ID",
										R.id.homepageSearchGoods);
								startActivity(i);
							}
						}
					});
			brandGrid.setAdapter(searchAdapter);
		}

		final View ibClear = mLayout
				.findViewById(R.id.ibClear);
		final EditText etSearch = (EditText) mLayout.findViewById(R.id.etSearch);
		// Clearing the text fires the watcher below, which then hides this button.
		ibClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				etSearch.setText("");
			}
		});
		etSearch.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button is shown only while the field holds text.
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
						// The text is sent as typed, even when empty, with type and brand filters
						// blank.
						String q = etSearch.getText().toString();
						Intent i;
						if(fromFragment.equals("0")){
							i=new Intent();
						}else {
							i = new Intent(getActivity(), OldModulesActivity.class);
						}
						i.putExtra("keywords", q);
						i.putExtra("types", "");
						i.putExtra("brands", "");
						i.putExtra("typeNames", "");
						i.putExtra("brandNames", "");
						if(fromFragment.equals("0")){
							getActivity().setResult(Activity.RESULT_OK, i);
							getActivity().finish();
						}else {
							i.putExtra("FRAGMENT_ID",
									R.id.homepageSearchGoods);
							startActivity(i);
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
