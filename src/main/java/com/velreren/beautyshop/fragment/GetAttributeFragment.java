/*
 * Loads the attribute set of one goods item from the shop's JSON endpoint and lets subclasses show
 * it as editable price rows. onCreate reads the goods id from the launching intent.
 * startRefreshTask then runs GetAttributeTask on the shared limited executor, and its
 * onPostExecute stores the parsed Attribute in mAttribute before calling onGetAttributeFinish.
 * Subclasses pass attribute lists to setupGoodsPriceLayout, whose edit fields write typed prices
 * straight back into the AttrItem objects they show.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.AttrItem;
import com.velreren.beautyshop.model.Attribute;
import com.velreren.beautyshop.model.ResultObject;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

public abstract class GetAttributeFragment extends BaseFragment {

	/**
	 * Null until a request succeeds with a true body status; a later failed request leaves the
	 * previous value in place.
	 */
	protected Attribute mAttribute;

	private String mGoodsId;
	
	private GetAttributeTask mRefreshTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sent as the pid parameter; String.valueOf in the task turns a missing extra into the
		// text "null".
		mGoodsId = (String) getActivity().getIntent().getSerializableExtra("fragment_item");
	}
	
	/**
	 * Appends one row per AttrItem without removing existing children, so calling it twice shows
	 * each size twice; a null list adds nothing.
	 */
	protected void setupGoodsPriceLayout(LinearLayout linearLayout, ArrayList<AttrItem>attrs) {
		if (attrs != null) {
			LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();
			
			for (int i = 0; i < attrs.size(); i++) {
				View convertView = mLayoutInflater.inflate(R.layout.item_goods_price, null);
				
				TextView tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				TextView tvRawPrice = (TextView) convertView.findViewById(R.id.tvRawPrice);
				EditText etNewPrice = (EditText) convertView.findViewById(R.id.etNewPrice);
				final AttrItem attrItem = attrs.get(i);

				tvSize.setText(attrItem.getSize());
				tvRawPrice.setText(getString(R.string.rawPrice_rmb) + attrItem.getBasePrice());
				etNewPrice.setText("" + attrItem.getPrice());
				// Edits go straight into the shared AttrItem, so its price follows the field: text
				// Float cannot parse, such as an empty field or "abc", stores 0, while "12.5"
				// stores 12.5.
				etNewPrice.addTextChangedListener(new SimpleTextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						float newPrice = 0;
						try {
							newPrice = Float.valueOf(s.toString());
						} catch (NumberFormatException e) {
						}
						attrItem.setPrice(newPrice);
					}
				});
				etNewPrice.setSelectAllOnFocus(true);

				// Selecting all text on focus means typing replaces the old price instead of
				// appending to it.
				etNewPrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus && v instanceof EditText) {
							((EditText) v).selectAll();
						}
					}
				});
				
				linearLayout.addView(convertView);
			}
			
		}
	}

	/**
	 * Called after every finished request while the fragment is attached, failures included, so
	 * implementations must cope with mAttribute still being null.
	 */
	protected abstract void onGetAttributeFinish();

	protected void startRefreshTask() {
		mRefreshTask = new GetAttributeTask();
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRefreshTask != null)
			mRefreshTask.cancel(true);
	}

	protected class GetAttributeTask extends AsyncTask<Void, Void, String> {

		public GetAttributeTask() {
			context_ = getActivity();
		}

		@Override
		protected String doInBackground(Void... params) {

			// Posts aim=getallattr with the logged-in user's id as uid and the goods id as pid.
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] { "aim", "getallattr", "uid", "" + Const.user(getActivity()).getId(), "pid", String.valueOf(mGoodsId) });
			String myResult;
			try {
				myResult = OkHttpTools.toString("http://api.shop.example/json/index.ashx", myParams, 1);
			} catch (Exception e) {
				// Any failure becomes the NET_ERROR marker, which onPostExecute hands to
				// getResultStatus like any other response.
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			// Once the fragment is detached, the result is dropped entirely: no finish callback,
			// no toast and no super.onPostExecute.
			if (getActivity() != null) {
				ResultStatus rs = getResultStatus(result);
				if (rs.isStatusOK()) {
					try {
						Gson gson = new Gson();
						ResultObject<Attribute> ro = gson.fromJson(result, new TypeToken<ResultObject<Attribute>>() {
						}.getType());
						// The server's errormsg replaces the status message even on success; data
						// is stored only when the body's own status flag is true.
						rs.setMsg(ro.getErrormsg());
						if (ro.isStatus()) {
							mAttribute = ro.getData();
						}
					} catch (JsonSyntaxException e) {
						rs.setMsg(getString(R.string.jsonError));
						e.printStackTrace();
					}
				}
				onGetAttributeFinish();
				makeToast(rs.getMsg(), Toast.LENGTH_LONG);
				super.onPostExecute(result);
			}
		}

	}

}
