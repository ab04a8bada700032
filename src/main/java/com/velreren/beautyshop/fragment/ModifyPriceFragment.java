/*
 * Loads a product's attributes through the base class, shows the product's image, name and
 * attribute price rows, and posts the prices held in mAttribute back to the server. onViewCreated
 * stores the root view and starts the refresh, and onGetAttributeFinish later fills the views from
 * mAttribute. The OK action in the options menu checks that no attribute price is below its base
 * price before it starts PostAttributeTask. That task sends the XML built by getXml and, on
 * success, returns the first attribute's price to the calling activity and finishes it. onDestroy
 * cancels a post that is still running.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.AttrItem;
import com.velreren.beautyshop.model.ResultObject;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

public class ModifyPriceFragment extends GetAttributeFragment {

	@Override
	protected void onGetAttributeFinish() {
		// Skips the update when the fragment no longer has an activity or no attribute data was
		// loaded.
		if (getActivity() != null && mAttribute != null) {
			ImageView ivPic = (ImageView) layout.findViewById(R.id.ivPic);
			Picasso.with(getActivity()).load("http://server.shop.example" + mAttribute.getTitleimg()).into(ivPic);
			TextView tvName = (TextView) layout.findViewById(R.id.tvName);
			tvName.setText(mAttribute.getName());
			setupGoodsPriceLayout((LinearLayout) layout.findViewById(R.id.llayout), mAttribute.getAttr());
		}
	}
	/**
	 * Root view saved in onViewCreated. onGetAttributeFinish finds its views through it, so it
	 * must be set before the refresh task is started.
	 */
	View layout;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		layout = view;
		TextView tvModifyPriceHint = (TextView) view.findViewById(R.id.tvModifyPriceHint);
		// fromHtml renders the markup held in the string resource.
		tvModifyPriceHint.setText(Html.fromHtml(getString(R.string.modifyPriceHint)));
		startRefreshTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_modify_price, container, false);
	}

	/**
	 * Builds a payload of the form <xml u="userId"
	 * p="productId"><p><att>attributeId</att><prc>price</prc></p>…</xml>, with one p element per
	 * attribute in list order. If serialization throws, the stack trace is printed and whatever
	 * was written so far is returned.
	 */
	private String getXml() {
		StringWriter stringWriter = new StringWriter();
		XmlSerializer xmlSerializer = Xml.newSerializer();
		try {
			xmlSerializer.setOutput(stringWriter);
			xmlSerializer.startDocument("UTF-8", true);

			xmlSerializer.startTag("", "xml");

			xmlSerializer.attribute("", "u", Const.user(getActivity()).getId() + "");
			xmlSerializer.attribute("", "p", mAttribute.getProductid() + "");
			for (int i = 0; i < mAttribute.getAttr().size(); i++) {

				xmlSerializer.startTag("", "p");

				xmlSerializer.startTag("", "att");
				xmlSerializer.text(mAttribute.getAttr().get(i).getAttributeId());
				xmlSerializer.endTag("", "att");

				xmlSerializer.startTag("", "prc");
				xmlSerializer.text(mAttribute.getAttr().get(i).getPrice() + "");
				xmlSerializer.endTag("", "prc");

				xmlSerializer.endTag("", "p");
			}
			xmlSerializer.endTag("", "xml");

			xmlSerializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String xml = stringWriter.toString();
		// Strip the XML declaration
		if (xml.startsWith("<?xml ")) {
			// Drops everything up to and including the first "?>", so only the <xml …> element is
			// sent.
			int index = xml.indexOf("?>") + 2;
			xml = xml.substring(index);
		}
		return xml;
	}

	/**
	 * The constructor binds the task to the activity and shows the loading indicator at once,
	 * before the task is executed.
	 */
	private class PostAttributeTask extends AsyncTask<Void, Void, String> {
		public PostAttributeTask() {
			setContext_(ModifyPriceFragment.this.getActivity());
			showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				// Posts the XML as the form field "xml". An IOException is turned into NET_ERROR,
				// which getResultStatus then handles like any other response.
				result = OkHttpTools.toString("http://server.shop.example/json/index.ashx?aim=updateprice", getParams("xml", getXml()), 2);
			} catch (IOException e) {
				result = NET_ERROR;
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			if (rs.isStatusOK()) {
				try {
					Gson gson = new Gson();
					ResultObject ro = gson.fromJson(result, ResultObject.class);
					// The server's error message is the default. It is replaced with the success
					// text only when the parsed status is true.
					rs.setMsg(ro.getErrormsg());
					if (ro.isStatus()) {
						rs.setMsg(ModifyPriceFragment.this.getString(R.string.modify_success));
						// With an empty attribute list the activity stays open and only the
						// success toast appears.
						if (mAttribute.getAttr().size() > 0) {
							String price = mAttribute.getAttr().get(0).getPrice() + "";
							Intent intent = new Intent();
							intent.putExtra("price", price);
							ModifyPriceFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
							ModifyPriceFragment.this.getActivity().finish();
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					// A malformed body keeps the activity open and shows the JSON error text.
					rs.setMsg(ModifyPriceFragment.this.getString(R.string.jsonError));
				}
			}
			dismissLoading();
			// Runs whatever the status was, so every response ends with the loading indicator
			// dismissed and a toast of rs's message.
			makeToast(rs.getMsg(), Toast.LENGTH_LONG);
			super.onPostExecute(result);
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Shows the text action item and uses its TextView action view as the OK button.
		MenuItem itemActionLayout = menu.findItem(R.id.iconTextLayout);
		itemActionLayout.setVisible(true);
		TextView mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
		mActionLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// If the attributes never loaded, tapping OK retries the load instead of posting.
				if (mAttribute != null) {
					ArrayList<AttrItem> attrItems = mAttribute.getAttr();
					if (attrItems != null) {
						boolean isOK = true;
						int msgId = 0;
						for (int i = 0; i < attrItems.size(); i++) {
							AttrItem attrItem = attrItems.get(i);
							// Stops at the first attribute priced below its base price. One such
							// item blocks the whole post.
							if (attrItem.getPrice() < attrItem.getBasePrice()) {
								isOK = false;
								msgId = R.string.newPriceCanNotLessThanRawPrice;
								break;
							}
						}
						PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_LONG);
						if (isOK) {
							// Kept in a field so onDestroy can cancel it. It runs on the shared
							// limited executor.
							mPostAttributeTask = new PostAttributeTask();
							mPostAttributeTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
						}
					}
				} else {
					startRefreshTask();
				}

			}
		});

		mActionLayout.setText(R.string.ok);
		mActionLayout.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_tick_while, 0, 0, 0);
	}

	private PostAttributeTask mPostAttributeTask;

	@Override
	public void onDestroy() {
		// Requests cancellation with interruption so a post still in flight is stopped when the
		// fragment goes away.
		if (mPostAttributeTask != null) {
			mPostAttributeTask.cancel(true);
		}
		super.onDestroy();
	}
}
