/*
 * Searches and pages through the user's customers and shows them in a pull-to-refresh list with
 * avatars. GetCustomersTask sends the values held in mKeywords, mDate, mOrderBy and sortby with 24
 * records per page, so subclasses set these fields before starting a refresh. The parsed customers
 * and a message go to onGetDatasFinish. CustomersAdapter draws each row with either a loaded
 * picture or a lettered badge, and a tap opens OldModulesActivity with that customer.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Customer;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.utils.ColorGenerator;
import com.velreren.beautyshopLib.utils.Const;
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

public abstract class GetCustomersFragment extends BaseLoaderPtrListFragment<Customer> {

	/**
	 * Empty strings send the key and moon parameters blank.
	 */
	protected String mKeywords = "";
	protected String mDate = "";
	
	/**
	 * Joined directly with sortby, so each OrderBy value carries a trailing space: CREATE_DATE
	 * with "desc" sends "create_date desc".
	 */
	public String mOrderBy = OrderBy.CREATE_DATE.toString();	
	/**
	 * Sort direction appended after mOrderBy; package-private, so other classes in this package
	 * can change it.
	 */
	String sortby = "desc";

	/**
	 * toString returns the raw column text with its trailing space, which the orderby parameter
	 * relies on.
	 */
	protected enum OrderBy {
		CREATE_DATE("create_date "), ORDERNUM("orderNum "), TOTAL_PRICE("total_price ");

		private String value;

		private OrderBy(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return value;
		}
	}

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetCustomersTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
	}

	@Override
	protected void startLoadMoreTask() {
		// If mPageIndex is 2, this requests page 3.
		mLoadMoreTask = new GetCustomersTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
	}

	protected class GetCustomersTask extends AsyncTask<Void, Void, String> {

		private int pageIndex;

		public GetCustomersTask(int pageIndex) {
			context_ = getActivity();
			this.pageIndex = pageIndex;
		}

		@Override
		protected String doInBackground(Void... params) {

			// For page 2 with the defaults this sends empty key and moon, size 24, orderby
			// "create_date desc" and index 2.
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] { "aim", "customers", "userid", Const.user(context_).getId() + "", "key", mKeywords, "moon", mDate, "size", "24", "orderby", mOrderBy + sortby, "index", pageIndex + "" });
			String myResult;
			try {
				myResult = OkHttpTools.toString("https://api.shop.example/json/index.ashx", myParams, 1);
			} catch (Exception e) {
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			// Stays null when the request or parsing fails, so onGetDatasFinish can tell a failure
			// apart from an empty page.
			ArrayList<Customer> customers = null;
			if (rs.isStatusOK()) {
				try {
					customers = ResourceMaker.parseCustomers(new JSONObject(result));
					// An empty first page means there are no customers; an empty later page means
					// the end of the list was reached.
					if (customers != null && customers.size() == 0) {
						if (pageIndex == 1) {
							rs.setMsg(context_.getString(R.string.noCustomers));
						} else {
							rs.setMsg(context_.getString(R.string.noMoreCusomers));
						}
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}

			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			// The toast is shown even when detached; the list is updated only while attached.
			if (getActivity() != null) {
				onGetDatasFinish(customers, rs.getMsg());
			}
			super.onPostExecute(result);
		}

	}

	protected class CustomersAdapter extends BaseLoaderDataAdapter {
		/**
		 * One round-badge builder is reused for every row.
		 */
		TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
		private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
		private ArrayList<Customer> customers = new ArrayList<Customer>(0);

		public CustomersAdapter() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<Customer> orders) {
			// Keeps the given list itself rather than a copy, so later addDatas and clearDatas
			// calls change the caller's list.
			this.customers = orders;
			this.notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<Customer> orders) {
			this.customers.addAll(orders);
			this.notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			this.customers.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return customers.size();
		}

		@Override
		public Object getItem(int position) {
			return customers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Customer customer = customers.get(position);
			ViewHolder holder;

			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_customer, parent, false);

				holder = new ViewHolder();
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.ivPic1 = (ImageView) convertView.findViewById(R.id.ivPic1);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				holder.tvWeixinNo = (TextView) convertView.findViewById(R.id.tvWeixinNo);
				holder.tvTurnover = (TextView) convertView.findViewById(R.id.tvTurnover);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(customer.getName());
			holder.tvPhone.setText(customer.getPhone());
			holder.tvWeixinNo.setText(getString(R.string.last_deal_time) + customer.getLastDealTime());
			holder.tvTurnover.setText(getString(R.string.turnover_) + customer.getTurnover());
			// There are three cases. A non-empty image path shows ivPic1; otherwise a non-empty
			// name shows a lettered badge in ivPic; otherwise both views are hidden. Each case
			// sets both visibilities because rows are recycled.
			if (PControler2.isNotEmpty(customer.getImgUrl())) {
				holder.ivPic.setVisibility(View.INVISIBLE);				
				holder.ivPic1.setVisibility(View.VISIBLE);
				// Paths containing "http" are treated as full addresses for displayImageHostUrl,
				// and others, such as a relative path like img/a.jpg, go to displayImage.
				if(customer.getImgUrl().contains("http"))
				{
					displayImageHostUrl(customer.getImgUrl(),holder.ivPic1);
				}else{
					displayImage(customer.getImgUrl(),holder.ivPic1);
				}
				
				
			} else if (PControler2.isNotEmpty(customer.getName())) {	
				// No picture: show a round badge with the first letter of the name
				holder.ivPic1.setVisibility(View.INVISIBLE);
				holder.ivPic.setVisibility(View.VISIBLE);
				// The letter is the name's first character, so a name starting with W shows W; the
				// colour comes from mColorGenerator, given the phone string.
				TextDrawable drawable = mDrawableBuilder.build(String.valueOf(customer.getName().charAt(0)), mColorGenerator.getColor(customer.getPhone()));
				holder.ivPic.setImageDrawable(drawable);				
			} else {
				holder.ivPic.setVisibility(View.INVISIBLE);
				holder.ivPic1.setVisibility(View.INVISIBLE);
			}
			// The Customer is stored under the view id as key for onClick, while the ViewHolder
			// stays in the untagged slot.
			convertView.setTag(convertView.getId(),customer);
			convertView.setOnClickListener(clickListener);

			return convertView;
		}

		@Override
		protected void onClick(View v) {
			// Reads back the Customer set in getView and passes it whole as the customer extra.
			Customer customer = (Customer) v.getTag(v.getId());
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			intent.putExtra("FRAGMENT_ID", v.getId());
			intent.putExtra("customer", customer);
			startActivity(intent);
		}

		private class ViewHolder {
			public ImageView ivPic;
			public ImageView ivPic1;			
			public TextView tvName;
			public TextView tvPhone;
			/**
			 * Shows the last deal time text set in getView.
			 */
			public TextView tvWeixinNo;
			public TextView tvTurnover;
			

		}

	}

}
