/*
 * Pages through the shopkeeper's chat conversations and shows them in a pull-to-refresh list.
 * startRefreshTask asks for page 1 and startLoadMoreTask for the page after mPageIndex, both
 * through GetChatRecordsTask. That task's onPostExecute parses the JSON array and hands the list
 * and a message to onGetDatasFinish. ChatRecordsAdapter holds the rows and draws each with its
 * unread count; a tap opens the chat page in OldModulesActivity and clears that record's unread
 * count locally.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.ChatRecord;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BasePtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public abstract class GetChatRecordsFragment extends BasePtrListFragment<ChatRecord> {

	@Override
	protected void startRefreshTask() {
		mRefreshTask = new GetChatRecordsTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
	}

	@Override
	protected void startLoadMoreTask() {
		// If mPageIndex is 2, this requests page 3.
		mLoadMoreTask = new GetChatRecordsTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
	}

	protected class GetChatRecordsTask extends AsyncTask<Void, Void, String> {

		/**
		 * 1 for a refresh and higher for load-more; it decides which empty-list message is shown.
		 */
		private int pageIndex;

		public GetChatRecordsTask(int pageIndex) {
			context_ = getActivity();
			this.pageIndex = pageIndex;
		}

		@Override
		protected String doInBackground(Void... params) {

			// Sends the logged-in user's id as shopkeeperId and the 1-based page number.
			ArrayList<BasicNameValuePair> myParams = getParams(new String[] { "shopkeeperId", Const.user(context_).getId() + "", "pageIndex", pageIndex + "" });

			String myResult;
			try {
				myResult = OkHttpTools.toString("http://203.0.113.10:8089/customers", myParams, 1);
			} catch (Exception e) {
				myResult = NET_ERROR;
				e.printStackTrace();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(String result) {
			ResultStatus rs = getResultStatus(result);
			// Stays null when the request or parsing fails, which lets onGetDatasFinish tell a
			// failure apart from an empty page.
			ArrayList<ChatRecord> dataList = null;
			if (rs.isStatusOK()) {
				try {
					dataList = ResourceMaker.parseChatRecords(new JSONArray(result));
					// An empty first page means there are no chats at all; an empty later page
					// means the end of the list was reached.
					if (dataList != null && dataList.size() == 0) {
						if (pageIndex == 1) {
							rs.setMsg(getString_(R.string.noChatRecords));
						} else {
							rs.setMsg(getString_(R.string.noMoreChatRecords));
						}
					}
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}

			// The toast is shown even when detached; the list is updated only while the fragment
			// is attached.
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			if (getActivity() != null) {
				onGetDatasFinish(dataList, rs.getMsg());
			}
			super.onPostExecute(result);
		}

	}

	protected class ChatRecordsAdapter extends BaseDataAdapter {

		/**
		 * Starts as an empty list so getCount works before the first setDatas.
		 */
		private ArrayList<ChatRecord> chatRecords = new ArrayList<ChatRecord>(0);

		public ChatRecordsAdapter() {
		}

		@Override
		public void setDatas(ArrayList<ChatRecord> dataList) {
			// Keeps the given list itself rather than a copy, so later addDatas and clearDatas
			// calls change the caller's list.
			this.chatRecords = dataList;
			this.notifyDataSetChanged();
		}

		@Override
		public void addDatas(ArrayList<ChatRecord> dataList) {
			this.chatRecords.addAll(dataList);
			this.notifyDataSetChanged();
		}

		@Override
		public void clearDatas() {
			this.chatRecords.clear();
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return chatRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return chatRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ChatRecord chatRecord = chatRecords.get(position);
			ViewHolder holder;

			// Child views are inflated and looked up only for new rows; recycled rows reuse the
			// holder stored in the untagged view tag.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_chat_record, parent, false);

				holder = new ViewHolder();
				holder.tvNickName = (TextView) convertView.findViewById(R.id.tvNickName);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvNewCount = (TextView) convertView.findViewById(R.id.tvNewCount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvNickName.setText(chatRecord.getCustomerName());
			holder.tvMsg.setText(chatRecord.getMsg());
			// getTs is taken as epoch milliseconds by Date.
			holder.tvTime.setText(new Date(chatRecord.getTs()).toLocaleString());
			// The else branch matters because rows are recycled: without it, a record with no
			// unread messages could keep the badge from the record the view showed before.
			if (chatRecord.getNewCount() > 0) {
				holder.tvNewCount.setVisibility(View.VISIBLE);
				holder.tvNewCount.setText(chatRecord.getNewCount() + "");
			} else {
				holder.tvNewCount.setVisibility(View.GONE);
			}

			convertView.setOnClickListener(clickListener);
			// The record is stored under the view id as key, separate from the ViewHolder in the
			// untagged slot; onClick reads it back with the same key.
			convertView.setTag(convertView.getId(), chatRecord);

			return convertView;
		}

		@Override
		protected void onClick(View v) {
			// Clicks on views that carry no ChatRecord under this key do nothing.
			Object object = v.getTag(v.getId());
			if (object instanceof ChatRecord) {
				ChatRecord chatRecord = (ChatRecord) object;
				int customerId = chatRecord.getCustomerId();
				int shopkeeperId = chatRecord.getShopkeeperId();
				String customerName = chatRecord.getCustomerName();
				String shopkeeperName = Const.user(getActivity()).getName();

				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				// The clicked view's id is passed as the FRAGMENT_ID extra.
				intent.putExtra("FRAGMENT_ID", v.getId());
				intent.putExtra("url", Urls.getCHATUrl(customerId, shopkeeperId, customerName, shopkeeperName));
				startActivity(intent);
				// Resets the unread badge only in this adapter's copy of the record, then redraws
				// the list.
				if (chatRecord.getNewCount() > 0) {
					chatRecord.setNewCount(0);
					notifyDataSetChanged();
				}
			}
		}

		private class ViewHolder {
			public TextView tvNickName;
			public TextView tvMsg;
			public TextView tvTime;
			public TextView tvNewCount;
		}

	}

}
