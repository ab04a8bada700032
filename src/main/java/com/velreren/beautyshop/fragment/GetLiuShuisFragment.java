/*
 * Lists the logged-in user's stores of one of two store types, showing each store's avatar, name,
 * phone, total sales and total profit. Tapping a row opens OldModulesActivity with that row's
 * record and the current store type. Refresh and load-more each build a GetLiuShuisTask for page 1
 * or for the page after mPageIndex. The task copies mLiuShuiType when it is built, so changing the
 * type while a request is running does not change that request's parameters, its count report or
 * its messages. onPostExecute passes the reply's store count to the getCountSuccess hook, parses
 * the rows, saves the ResultStatus in rs and calls onGetDatasFinish.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.LiuShuis;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLiuShuisFragment extends BaseLoaderPtrListFragment<LiuShuis> 
{
	public LiuShuiType mLiuShuiType = LiuShuiType.ZHIYINGDIAN;
	public ResultStatus rs;
	/**
	 * Each constant pairs the store-type code sent to the server with the title resource used in
	 * the "no more" message.
	 */
	public enum LiuShuiType{
		ZHIYINGDIAN(1, R.string.zhiYingDian),
		FENDIAN(2, R.string.fenDian);

		public int type;
		public int titleID;
		private LiuShuiType(int type, int titleID){
			this.type = type;
			this.titleID = titleID;
		}
	}
	
	protected class LiuShuisAdatper extends BaseLoaderDataAdapter {
		TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
		/**
		 * getColor is keyed by the phone number, so the same phone always gets the same avatar
		 * color.
		 */
		private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
		private ArrayList<LiuShuis> liushuis = new ArrayList<LiuShuis>(0);

		public LiuShuisAdatper() {
			super(0);
		}

		@Override
		public void setDatas(ArrayList<LiuShuis> dataList) {
			liushuis = dataList;
			notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<LiuShuis> dataList) {
			liushuis.addAll(dataList);
			notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			liushuis.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return liushuis.size();
		}

		@Override
		public Object getItem(int position) {
			return liushuis.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LiuShuis liuShui = liushuis.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.item_liushui, parent, false);
				holder = new ViewHolder();
				
				holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holder.ivPic1 = (ImageView) convertView.findViewById(R.id.ivPic1);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvCash = (TextView) convertView.findViewById(R.id.tvCash);
				holder.tvMyProfit = (TextView) convertView.findViewById(R.id.tvMyProfit);
				holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(liuShui.getUsername());
        	holder.tvPhone.setText(liuShui.getPhone());
			holder.tvCash.setText("总销售额：￥" + liuShui.getTotal_price());
        	holder.tvMyProfit.setText("总分润额：￥" + liuShui.getMyProfit());
        	
        	// Every branch sets both image views' visibility, because a recycled row may still
        	// show the previous store's avatar. A non-empty image string is loaded into ivPic1,
        	// using displayImageHostUrl when it contains "http" and displayImage otherwise.
        	// Without an image, a round letter avatar is drawn in ivPic. With neither an image nor
        	// a username, both image views are hidden.
        	if(PControler2.isNotEmpty(liuShui.getImages())){
        		holder.ivPic.setVisibility(View.INVISIBLE);
				holder.ivPic1.setVisibility(View.VISIBLE);
				if(liuShui.getImages().contains("http")){
					displayImageHostUrl(liuShui.getImages(),
							holder.ivPic1);
				}else{
					displayImage(liuShui.getImages(),
							holder.ivPic1);
				}
				
			}else if(PControler2.isNotEmpty(liuShui.getUsername())){
				holder.ivPic1.setVisibility(View.INVISIBLE);
				holder.ivPic.setVisibility(View.VISIBLE);
				// Uses the first character of the username, so "Anna" gives an avatar showing "A".
				TextDrawable drawable = mDrawableBuilder.build(
						String.valueOf(liuShui.getUsername().charAt(0)),
						mColorGenerator.getColor(liuShui.getPhone()));
				holder.ivPic.setImageDrawable(drawable);
			}else{
				holder.ivPic.setVisibility(View.INVISIBLE);
				holder.ivPic1.setVisibility(View.INVISIBLE);
			}
			

			// The record is stored under the row's own view id, and onClick reads it back with the
			// same key.
			convertView.setTag(convertView.getId(), liuShui);
			convertView.setOnClickListener(clickListener);
			return convertView;
		}
		
		public class ViewHolder {
			ImageView ivPic;
			ImageView ivPic1;
			TextView tvName;
			TextView tvMyProfit;
			TextView tvCash;
			TextView tvPhone;
		}

		
		@Override
		protected void onClick(View v) {
			LiuShuis liuShui = (LiuShuis) v.getTag(v.getId());
			Intent intent = new Intent(getActivity(), OldModulesActivity.class);
			// FRAGMENT_ID is the id of the tapped row's view, which is also the key its record was
			// stored under.
			intent.putExtra("FRAGMENT_ID", v.getId());
			intent.putExtra("liushui", liuShui);
			intent.putExtra("storetype", mLiuShuiType.type);
			startActivity(intent);
		}
	}

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetLiuShuisTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		mLoadMoreTask = new GetLiuShuisTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}


	public class GetLiuShuisTask extends AsyncTask<Void, Void, String> {
		private int pageindex;
		private LiuShuiType taskType;// 之前状态，刷新时使用

		public GetLiuShuisTask(int pageindex) {
			this.context_ = getActivity();
			this.pageindex = pageindex;
			// Copies the current type, so the request below and the count report in onPostExecute
			// both use the type that was active when the task was built.
			taskType = mLiuShuiType;
		}

		@Override
		protected String doInBackground(Void... params) {
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] {
					"aim", "getstore", "userid",
					String.valueOf(Const.user(context_).getId()), "storetype",
					String.valueOf(taskType.type), "pagesize", "20",
					"pageindex", String.valueOf(pageindex) });
			String myResult;
			
			try {
				myResult = OkHttpTools.toString("http://server.shop.example/json/index.ashx", myParams, 1);
			} catch (IOException e1) {
				myResult = NET_ERROR;
				e1.printStackTrace();
			}

			return myResult;
		}

		@Override
		protected void onPostExecute(String myResult) 
		{
			// rs is a public field and is replaced each time a task finishes, so it always holds
			// the result of the most recent reply.
			rs = getResultStatus(myResult);
			ArrayList<LiuShuis> liushuis = null;
			if (rs.isStatusOK()) 
			{
				try 
				{
					JSONObject json = new JSONObject(myResult);
					// optInt gives 0 when "storecount" is missing. The count is reported before
					// the status flag is checked, so it is reported even when the server returns
					// an error.
					int count = json.optInt("storecount");
					
					getCountSuccess(count, taskType.type);
					
					if (json.getBoolean("status")) 
					{
						liushuis = ResourceMaker.parseLiuShuis(json);
					} 
					else 
					{
						rs.setMsg(json.getString("errormsg"));
					}
					
					
					
					if(liushuis != null)
					{
						if (liushuis.size() == 0) 
						{
							String title = context_.getString(taskType.titleID);
							// Only a later page gets the "no more" message, with the store type's
							// title filled in; an empty page 1 keeps whatever message rs already
							// holds.
							if (pageindex != 1) 
							{
								rs.setMsg(context_.getString(R.string.noMore_detailDian,
										title));
							}
						}
					}
					

				} 
				catch (JSONException e) 
				{
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			if (getActivity() != null) 
			{
				onGetDatasFinish(liushuis, rs.getMsg());
			}
			super.onPostExecute(myResult);
		}
	}
	
	/**
	 * This hook does nothing here. onPostExecute calls it whenever the reply status is OK and the
	 * JSON parses, passing the store count and the task's type code (1 or 2).
	 */
	public void getCountSuccess(int count, int storeType)
	{
		
	}
}
