/*
 * Loads pages of news items from the shop's JSON endpoint into a pull-to-refresh list, with
 * per-item copy-link and share actions. startRefreshTask and startLoadMoreTask both run
 * GetNewsTask on the shared limited executor: a refresh asks for page 1, and load-more asks for
 * the page after mPageIndex. The task's onPostExecute parses the reply and hands the list to
 * onGetDatasFinish. NewsAdapter renders each News and opens ShareModifyDialogFragment for sharing.
 * The edited item returns through onActivityResult under REQ_MODIFY_SHARE and is shared through
 * ShareTools with the IWXAPI and Tencent clients built in onCreate.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.News;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetNewsFragment extends BaseLoaderPtrListFragment<News> {
	
	/**
	 * Request code given to the share dialog through setTargetFragment; onActivityResult matches
	 * it to know that the result carries an edited ShareItem.
	 */
	protected final static int REQ_MODIFY_SHARE = 0x04;
	
	/**
	 * Share client created once in onCreate and passed to every ShareTools instance together with
	 * mTencent.
	 */
	protected IWXAPI mWXApi;
	private Tencent mTencent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
	}

	@Override
	protected void startRefreshTask() {
		// A refresh always restarts from page 1.
		mRefreshTask = new GetNewsTask(1);
		mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	@Override
	protected void startLoadMoreTask() {
		// Load-more requests the next page, e.g. mPageIndex 3 requests page 4; mPageIndex is not
		// updated in this file.
		mLoadMoreTask = new GetNewsTask(mPageIndex + 1);
		mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
	}

	/**
	 * Fetches one page of news; pageIndex sets both the request's index and which empty-list
	 * message is shown.
	 */
	protected class GetNewsTask extends AsyncTask<Void, Void, String> {
		
		private int pageIndex;

	    public GetNewsTask(int pageIndex) {
	    	context_ = getActivity();
	    	this.pageIndex = pageIndex;
	    }

	    protected String doInBackground(Void... args) {

	    	String myResult = null;

	    	// getParams pairs the flat array two at a time: aim=massages, size=24, index=pageIndex
	    	// and userid=current user id, so each request asks for 24 items.
	    	ArrayList<BasicNameValuePair> myParams = getParams(new String[] { "aim", "massages", "size", "24", "index",
					String.valueOf(pageIndex), "userid", Const.user(getActivity()).getId() });

	    	try {
	    		// Any exception is turned into the NET_ERROR marker, so onPostExecute still runs
	    		// and reports the failure through getResultStatus.
	    		myResult = OkHttpTools.toString("http://server.shop.example/json/index.ashx", myParams, 1);
	    	} catch (Exception e) {
	    		myResult = NET_ERROR;
	    		e.printStackTrace();
	    	}

	    	return myResult;
	    }

	    protected void onPostExecute(String result) {
	    	
	    	// getResultStatus classifies the raw reply, including NET_ERROR. Only an OK status is
	    	// parsed; otherwise newsList stays null and the status message is what gets reported.
	    	ResultStatus rs = getResultStatus(result);
	    	ArrayList<News> newsList = null;

        	if (rs.isStatusOK()) {
        		try {
        			newsList = ResourceMaker.parseNews(new JSONObject(result));
        			if (newsList != null) {
						// An empty page replaces the message: on page 1 it means there is no news
						// at all, and on later pages it means the list has ended.
						if (newsList.size() == 0) {
							if (pageIndex == 1)
								rs.setMsg(getString_(R.string.noNews));
							else
								rs.setMsg(getString_(R.string.noMoreNews));
						}
					}
        		} catch (JSONException e) {
        			// Malformed JSON leaves newsList null and reports the JSON error text instead.
        			rs.setMsg(getString_(R.string.jsonError));
        			e.printStackTrace();
        		}
        	}

	    	// The toast is shown for every outcome, success or failure.
	    	makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
        	
        	// Delivery is skipped once the fragment is no longer attached to an activity.
        	if (getActivity() != null) {
        		onGetDatasFinish(newsList, rs.getMsg());
        	}

	    	super.onPostExecute(result);
	    }
	}
	
	/**
	 * Shares only when there is an item with a web URL. A new ShareTools is built per call with
	 * the app icon drawable and both clients.
	 */
	protected void shareWebUrl(ShareItem shareItem) {
		if (shareItem != null && shareItem.webUrl != null) {
			ShareTools shareTools = new ShareTools(getActivity(), R.drawable.my_beautyshop_normal, mWXApi, mTencent);
			shareTools.shareWebUrl(shareItem);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Tencent client first, before the result and request codes are
		// checked.
		mTencent.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			ShareItem shareItem;
			switch (requestCode) {
			case REQ_MODIFY_SHARE:
				// The dialog returns the possibly edited item under the share_item extra.
				shareItem = (ShareItem) data.getSerializableExtra("share_item");
				shareWebUrl(shareItem);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}
    
    /**
     * Keeps its own list reference. setDatas replaces that reference, while addDatas and
     * clearDatas change whatever list is current, so after setDatas they act on the caller's list.
     */
    protected class NewsAdapter extends BaseLoaderDataAdapter {
    	
    	@SuppressWarnings("synthetic-access")
    	private ArrayList<News> newsList = new ArrayList<News>(0);
    	
    	public NewsAdapter() {
    		super(0);
    	}
    	
    	@SuppressWarnings("synthetic-access")
    	public void setDatas(ArrayList<News> newsList) {
    		this.newsList = newsList;
    		notifyDataSetChanged();
    	}
    	
    	@SuppressWarnings("synthetic-access")
    	public void addDatas(ArrayList<News> newsList) {
    		this.newsList.addAll(newsList);
    		notifyDataSetChanged();
    	}
    	
    	@SuppressWarnings("synthetic-access")
		public void clearDatas() {
    		newsList.clear();
    		notifyDataSetChanged();
    	}
    	
		@SuppressWarnings("synthetic-access")
		@Override
		public int getCount() {
			return newsList.size();
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public Object getItem(int position) {
			return newsList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}
		
		private class ViewHolder {
			public TextView tvTitle;
			public TextView tvTime;
			public TextView tvValue;
			public TextView tvCopy;
			public CheckBox tvShare;
			public ImageView ivNew;
		}
		
		@SuppressWarnings("synthetic-access")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final News news = newsList.get(position);
			ViewHolder holder;
			// A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
			// reuses the cached holder.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_news, parent, false);

				holder = new ViewHolder();
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				holder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
				holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
				holder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
				holder.tvShare = (CheckBox) convertView.findViewById(R.id.tvShare);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.tvTitle.setText(news.getTitle());
			holder.tvTime.setText(news.getTime());
			// Visibility is set on every bind because convertView may be a recycled row.
			holder.tvValue.setVisibility(View.VISIBLE);
			holder.tvValue.setText(news.getMessage());
			// The image URL is IMG_HOST plus the item's image path. It is resized to the full
			// display width by half that height, e.g. 1080 gives 1080x540, and centerInside keeps
			// the whole image within that box.
			Picasso.with(getActivity())
					.load(Const2.IMG_HOST + news.getImages())
					.placeholder(null)
					.resize(Const2.displayWidth, Const2.displayWidth / 2)
					.centerInside()
					.into(holder.ivNew);
			
			holder.tvCopy.setTag(holder.tvCopy.getId(), news);
			holder.tvCopy.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					// Builds the share URL from the news id and puts it on the clipboard as plain
					// text.
					String newUrl = Urls.getNewsShareUrl(getActivity(), news.getId());
					// The clipboard API moved packages in API level 11
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager clipboardMgr = (android.text.ClipboardManager)
								getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
						clipboardMgr.setText(newUrl);
					} else {
						android.content.ClipboardManager clipboardMgr = (android.content.ClipboardManager)
								getActivity().getSystemService(Activity.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("NewsUrl", newUrl);
						clipboardMgr.setPrimaryClip(clip);
					}
					
					// Confirms the copy with a long toast.
					PControler2.makeToast(getActivity(), R.string.copySuccess, Toast.LENGTH_LONG);
				}
				
			});
			
			holder.tvShare.setOnClickListener(new View.OnClickListener() {
				
				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(View v) {
					String newUrl = Urls.getNewsShareUrl(getActivity(), news.getId());
					// The dialog is pre-filled with the URL, image URL, title and message.
					// setTargetFragment routes its result back to this fragment's onActivityResult
					// under REQ_MODIFY_SHARE.
					ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment.newInstance(
							new ShareItem(newUrl, Const2.IMG_HOST + news.getImages(), news.getTitle(), news.getMessage()));
					shareModifyFragment.setTargetFragment(GetNewsFragment.this, REQ_MODIFY_SHARE);
					shareModifyFragment.show(getChildFragmentManager(), "shareModifyFragment");
				}
			});
			
			// Row clicks go to the base class clickListener, which leads to onClick below. The
			// news id is stored as a tag keyed by the row view's own id for onClick to read.
			convertView.setOnClickListener(clickListener);
			convertView.setTag(convertView.getId(), news.getId());

			return convertView;
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected void onClick(View v) {
			// Reads back the id stored in getView and opens the news page, with the current user
			// id, in a WebViewFragment through ModulesActivity.
			String id = v.getTag(v.getId()).toString();
			String url = "http://server.shop.example/json/news.htm?id=" + id + "&userid=" + Const.user(getActivity()).getId();

            ModulesActivity.newInstance(getActivity(), WebViewFragment.class, 0, url);
		}
		
	}
	
}
