/*
 * Abstract fragment that loads three daily statistics series (orders, turnovers and visitors) from
 * the shop API when its view is created, and passes each parsed list to the subclass through
 * onGetDailyDataFinish. Each series has its own GetDailyDataTask, and the three run independently,
 * so the subclass gets one call per series, in whatever order they finish.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.DailyData;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

abstract public class GetSaleDataFragment extends BaseFragment {

	/** 获取每日数据的任务集合，用于销毁所有任务 */
	private GetDailyDataTask[] mGetDailyDataTasks;

	/**
	 * Each view creation starts all three requests at once, first cancelling those of an earlier
	 * view. The array keeps them so onDestroy can cancel them.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		if (mGetDailyDataTasks != null) {
			for (int i = 0; i < mGetDailyDataTasks.length; i++)
				mGetDailyDataTasks[i].cancel(true);
		}
		/** 获取每日统计数据的任务集合 */
		mGetDailyDataTasks = new GetDailyDataTask[3];
		// 获取订单量折线图的数据
		mGetDailyDataTasks[0] = new GetDailyDataTask(DailyData.DataType.ORDERS);
		// 获取最近一个营业额折线图的数据
		mGetDailyDataTasks[1] = new GetDailyDataTask(
				DailyData.DataType.TURNOVERS);
		// 获取最近一个访客量折线图的数据
		mGetDailyDataTasks[2] = new GetDailyDataTask(
				DailyData.DataType.VISITORS);
		for (int i = 0; i < mGetDailyDataTasks.length; i++) {
			mGetDailyDataTasks[i].execute();
		}

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {

		if (mGetDailyDataTasks != null) {
			for (int i = 0; i < mGetDailyDataTasks.length; i++) {
				if (mGetDailyDataTasks[i] != null)
					mGetDailyDataTasks[i].cancel(true);
			}
		}

		super.onDestroy();
	}

	/**
	 * @param dailyDatas
	 *            每日数据的数据集合
	 */
	protected abstract void onGetDailyDataFinish(
			ArrayList<DailyData> dailyDatas, DailyData.DataType dataType);

	/**
	 * Fetches the latest 31 entries of one series for the signed-in seller. The series decides
	 * both the request's aim and the JSON key that holds the array.
	 */
	protected class GetDailyDataTask extends AsyncTask<Void, Void, String> {

		private DailyData.DataType dataType;

		public GetDailyDataTask(DailyData.DataType dataType) {
			context_ = getActivity();
			this.dataType = dataType;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result;
			try {
				ArrayList<BasicNameValuePair> mParams = getParams(new String[] {
						"aim", dataType.aim, "sellerid",
						String.valueOf(Const.user(context_).getId()), "size",
						"31", "index", "1" });
				result = OkHttpTools.toString("http://server.shop.example/json/index.ashx", mParams, 1);
			} catch (Exception e) {
				result = NET_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			ResultStatus rs = getResultStatus(result);
			ArrayList<DailyData> dailyDatas = null;
			if (rs.isStatusOK()) {
				try {
					JSONObject root = new JSONObject(result);
					// The array is read under the series' name, so a response without that key
					// falls into the JSON error branch.
					JSONArray data = root.getJSONArray(dataType.name);
					dailyDatas = ResourceMaker.parseDailyData(data);
				} catch (JSONException e) {
					rs.setMsg(getString_(R.string.jsonError));
					e.printStackTrace();
				}
			}
			// The subclass receives null when the request or the parsing failed, and gets no call
			// at all once the fragment is detached.
			if (getActivity() != null) {
				onGetDailyDataFinish(dailyDatas, dataType);
			}
			makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
			super.onPostExecute(result);
		}
	}

}
