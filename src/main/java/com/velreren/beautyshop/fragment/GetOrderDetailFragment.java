/*
 * Loads one order's details and lists its goods. onCreate takes the Order from the hosting
 * activity's "order" intent extra, so it must run before any refresh. GetOrderDetailTask asks the
 * JSON endpoint for aim=orderdetail with the order and buyer ids and, on success, updates that
 * same Order in place from the reply's data object. The Order is then handed to the list through
 * onGetDatasFinish and to subclasses through onGetOrderFinish. startLoadMoreTask does nothing, and
 * OrderGoodsAdapter binds goods rows and opens tracking or preview pages on click.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Goods;
import com.velreren.beautyshop.model.Order;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrderDetailFragment extends BaseLoaderPtrListFragment<Goods> {
	
	/**
	 * Read by the task and given to subclasses; the task updates this object in place rather than
	 * replacing it.
	 */
	private Order mOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrder = (Order) getActivity().getIntent().getSerializableExtra("order");
	}
	
	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetOrderDetailTask();
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}
	
	protected class GetOrderDetailTask extends AsyncTask<Void, Void, String> {

	    public GetOrderDetailTask() {
	    	context_ = getActivity();
	    }

	    protected String doInBackground(Void... args) {

	    	String myResult = null;

	    	// Pairs are read two at a time: aim=orderdetail, orderid and the buyer's id as userid.
	    	ArrayList<BasicNameValuePair> myParams = getParams(new String[] {
	    			"aim", "orderdetail",
	    			"orderid", mOrder.getId(),
	    			"userid", mOrder.getBuyerId() });

	    	try {
	    		myResult = OkHttpTools.toString("http://server.shop.example/json/index.ashx", myParams, 1);
	    	} catch (Exception e) {
	    		// Failures become the NET_ERROR marker, which getResultStatus later reports.
	    		myResult = NET_ERROR;
	    		e.printStackTrace();
	    	}

	    	return myResult;
	    }

	    protected void onPostExecute(String result) {
	    	
        	// Everything, including the base onPostExecute call, is skipped once the fragment has
        	// no activity.
        	if (getActivity() != null) {
        		
        		ResultStatus rs = getResultStatus(result);
    	    	
	        	if (rs.isStatusOK()) {
	        		try {
	    				JSONObject jsonObject = new JSONObject(result);
						// Once the body parses, the server's errormsg becomes the shown message,
						// and data is applied only when the status flag is true. A missing key
						// throws JSONException, which replaces the message with the JSON error
						// text.
						rs.setMsg(jsonObject.getString("errormsg"));
						if (jsonObject.getBoolean("status")) {
							mOrder.update(jsonObject.getJSONObject("data"));
						}
	    			} catch (JSONException e) {
	    				rs.setMsg(getString_(R.string.jsonError));
	    				e.printStackTrace();
	    			}
	        	}
	        	
        		// Goods are delivered even on failure, so the list shows whatever the Order held
        		// from the intent or from an earlier update.
        		onGetDatasFinish(mOrder.getGoodsList(), rs.getMsg());
        		onGetOrderFinish(mOrder);
        		
        		makeToast(rs.getMsg(), Toast.LENGTH_LONG);

	        	super.onPostExecute(result);
	        	
        	}
	    }
	}
	
	@Override
	protected void startLoadMoreTask() {
	}
	
	/**
	 * Called after each refresh with the same Order instance, whether or not the update succeeded.
	 */
	protected abstract void onGetOrderFinish(Order order);
	
	/**
	 * Uses the same list-reference rules as the news adapter: setDatas swaps the list, while
	 * addDatas and clearDatas change the current one.
	 */
	protected class OrderGoodsAdapter extends BaseLoaderDataAdapter {
		
		@SuppressWarnings("synthetic-access")
		private ArrayList<Goods> goodsList = new ArrayList<Goods>(0);
		LayoutInflater mLayoutInflater;
		
		public OrderGoodsAdapter() {
			super(0);
			// The inflater is taken from the activity here, so the adapter has to be built while
			// the fragment is attached.
			mLayoutInflater = getActivity().getLayoutInflater();
		}
    	
    	@SuppressWarnings("synthetic-access")
    	public void setDatas(ArrayList<Goods> goodsList) {
    		this.goodsList = goodsList;
    		notifyDataSetChanged();
    	}
    	
    	@SuppressWarnings("synthetic-access")
    	public void addDatas(ArrayList<Goods> goodsList) {
    		this.goodsList.addAll(goodsList);
    		notifyDataSetChanged();
    	}
    	
    	@SuppressWarnings("synthetic-access")
		public void clearDatas() {
    		goodsList.clear();
    		notifyDataSetChanged();
    	}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public int getCount() {
			return goodsList.size();
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		private class ViewHolder {
			public ImageView ivPic;
			public TextView tvName;
			public TextView tvSize;
			public TextView tvPriceNum;
			public TextView tvGoodsStatus;
			public TextView tvLX;
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_order_detail_goods, null);

				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
				holder.tvPriceNum = (TextView) convertView.findViewById(R.id.tvPriceNum);
				holder.tvGoodsStatus = (TextView) convertView.findViewById(R.id.tvGoodsStatus);
				holder.tvLX = (TextView) convertView.findViewById(R.id.tvLX);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Goods goods = goodsList.get(position);
			String imgUrl = goods.getMainImgUrl();
			// Image loading is skipped when the goods item has no image URL.
			if (!PControler2.isEmpty(imgUrl)) {
				displayImage(imgUrl, holder.ivPic);
			}
			holder.tvName.setText(goods.getName());
			holder.tvSize.setText(goods.getSize());
			// Shows price and quantity, e.g. a price of 12.5 and num 2 give "12.5x2".
			holder.tvPriceNum.setText(goods.getWeiShanPrice() + "x" + goods.getNum());
			holder.tvGoodsStatus.setText(goods.getStatus().strId);
			// Only the two known types set tvLX: normal hides it, and discount shows it with its
			// label. Any other type leaves the view as the previous bind left it.
			if ("normal".equals(goods.getType())) {
				holder.tvLX.setVisibility(View.INVISIBLE);
			} else if ("discount".equals(goods.getType())) {
				holder.tvLX.setVisibility(View.VISIBLE);
				holder.tvLX.setText("特卖");
			}
			
			// The Goods is stored as a tag keyed by the row's view id for onClick to read back.
			convertView.setTag(convertView.getId(), goods);
			convertView.setOnClickListener(clickListener);

			return convertView;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected void onClick(View v) {
			// Dispatches on the clicked view's id. Express info opens the tracking URL in
			// OldModulesActivity, and a goods item opens the preview URL in WXPayEntryActivity;
			// both pass the id as FRAGMENT_ID. The instanceof checks skip views whose tag is not a
			// Goods.
			Object goods = v.getTag(v.getId());
			switch (v.getId()) {
			case R.id.expressInfo:
	            if (goods instanceof Goods) {
	            	String expressUrl = Urls.getExpresssUrl(((Goods) goods).getEmsName(), ((Goods) goods).getEmsNum());
	                Intent intent = new Intent(getActivity(), OldModulesActivity.class);
	                intent.putExtra("FRAGMENT_ID", v.getId());
	                intent.putExtra("url", expressUrl);
	            	startActivity(intent);
	            }
				break;
			case R.id.goodsItem:
				if (goods instanceof Goods) {
	                String goodsUrl = Urls.getGoodsPreviewUrl(getActivity(), ((Goods) goods).getId());
	                Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
	                intent.putExtra("FRAGMENT_ID", v.getId());
	                intent.putExtra("url", goodsUrl);
	            	startActivity(intent);
	            }
				break;

			default:
				break;
			}
		}
	}
	
}
