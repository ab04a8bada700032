/*
 * onViewCreated takes the list from public_lib_ptr_list and gives it a loading footer, a built-in
 * empty view and three listeners. A pull calls startRefreshTask, and reaching the last item calls
 * startLoadMoreTask; each path cancels the other task first, so only one delivers results. The
 * subclass's tasks must end in onGetDatasFinish, which tells refresh from load-more by the list's
 * refreshing state. It then resets both indicators. mAdapter is supplied by the subclass. When the
 * subclass also supplies mEmptyView, onResume attaches an observer that shows or hides that view
 * as the adapter's data changes.
 */
package com.velreren.fragment;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.velreren.widgets.PullToRefreshListLayout;
import com.velreren.widgets.TypefaceTextView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

/**
 * 分页下拉刷新列表: a pull (or setRefreshing) runs startRefreshTask for page 1, reaching the last
 * item runs startLoadMoreTask for page mPageIndex + 1 until a page comes back empty; both tasks
 * end in onGetDatasFinish. A subclass may put a header, a sticky view and an empty view on
 * mPullRefreshListView (addHeaderStickyEmptyViews, keeping the returned view in mEmptyView)
 * before setListAdapter; otherwise the list's own empty view shows setEmptyText's text.
 */
public abstract class BasePtrListFragment<T> extends BaseFragment {

	/**
	 * Set by the subclass; onGetDatasFinish and resetToRefresh use it without a null check, so it
	 * must exist before any task finishes.
	 */
	protected BaseDataAdapter mAdapter;
	protected PullToRefreshListLayout mPullRefreshListView;
	/**
	 * When set, setEmptyText writes here and the built-in empty view is never attached to the
	 * list.
	 */
	protected TypefaceTextView mEmptyView;

	/**
	 * 1 after a refresh, then increased by one for each load-more result, including the final
	 * empty page.
	 */
	protected int mPageIndex;
	/**
	 * Set only by an empty load-more page and cleared at the start of every onGetDatasFinish, so a
	 * refresh reopens paging.
	 */
	protected boolean mIsEndOfList;

	protected AsyncTask<Void, Void, String> mRefreshTask;
	protected AsyncTask<Void, Void, String> mLoadMoreTask;

	private TypefaceTextView mListEmptyView;
	private View mFooterView;
	private DataSetObserver mDataSetObserver;

	/**
	 * Only switches between VISIBLE and GONE, leaving an INVISIBLE footer alone; before
	 * onViewCreated the footer is null and nothing happens.
	 */
	protected void setFooterViewVisibility(boolean isVisible) {
		if (mFooterView != null) {
			if (isVisible) {
				if (mFooterView.getVisibility() == View.GONE) {
					mFooterView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mFooterView.getVisibility() == View.VISIBLE) {
					mFooterView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * onLastItemVisible reads a visible footer as a load-more already running.
	 */
	protected boolean isFooterViewVisible() {
		return mFooterView != null && mFooterView.getVisibility() == View.VISIBLE;
	}

	/** 清空并从第一页重新加载, showing tipMsg meanwhile */
	protected void resetToRefresh(String tipMsg) {
		// setRefreshing(false) puts the list into its refreshing state without scrolling, and
		// through the refresh listener starts a new page-1 task.
		cancelTask(mRefreshTask);
		mAdapter.clearDatas();
		setEmptyText(tipMsg);
		mPullRefreshListView.setRefreshing(false);
	}

	protected void resetToRefresh(int resId) {
		resetToRefresh(getString(resId));
	}

	protected abstract void startRefreshTask();

	protected abstract void startLoadMoreTask();

	protected abstract String getEmptyText();

	/**
	 * Before onViewCreated both views are null and the text is dropped.
	 */
	public void setEmptyText(CharSequence text) {
		if (mEmptyView != null) {
			mEmptyView.setText(text);
		} else if (mListEmptyView != null) {
			mListEmptyView.setText(text);
		}
	}

	/**
	 * Needs onViewCreated to have run. Without a subclass empty view the built-in one is attached;
	 * a blank subclass view gets the loading text so it is not empty while page 1 loads.
	 */
	public void setListAdapter(ListAdapter adapter) {
		if (mEmptyView == null) {
			mPullRefreshListView.setEmptyView(mListEmptyView);
		} else if (TextUtils.isEmpty(mEmptyView.getText())) {
			mEmptyView.setText(R.string.loadingData);
		}
		mPullRefreshListView.setAdapter(adapter);
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled tasks skip onPostExecute, so no result reaches this fragment after it is
		// destroyed.
		cancelTask(mRefreshTask);
		cancelTask(mLoadMoreTask);
		mDataSetObserver = null;
	}

	protected void cancelTask(AsyncTask<?, ?, ?> task) {
		// cancel returns true only when the task was actually stopped. The matching indicator is
		// then reset by identity: the refresh spinner for mRefreshTask, the footer for
		// mLoadMoreTask.
		if (task != null && task.cancel(true)) {
			if (task == mRefreshTask) {
				mPullRefreshListView.onRefreshComplete();
			} else if (task == mLoadMoreTask) {
				setFooterViewVisibility(false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.public_lib_ptr_list, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mPullRefreshListView = (PullToRefreshListLayout) view.findViewById(R.id.pullRefreshList);
		// Inflated without a parent, then laid over the list's bottom edge and hidden until a
		// load-more starts.
		mFooterView = getActivity().getLayoutInflater().inflate(R.layout.footer_view_loading, null);
		mFooterView.setVisibility(View.GONE);
		mPullRefreshListView.addView(mFooterView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mListEmptyView = new TypefaceTextView(getActivity());
		mListEmptyView.setGravity(Gravity.CENTER);
		// A bottom padding of one seventh of the screen height lifts the centred text above the
		// middle.
		mListEmptyView.setPadding(0, 0, 0, Const2.displayHeight / 7);
		mListEmptyView.setText(R.string.loadingData);

		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Cancelling a pending load-more also hides its footer, so only the refresh can
				// reach onGetDatasFinish.
				cancelTask(mLoadMoreTask);
				String label = getString(R.string.lastUpdate)
						+ DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				startRefreshTask();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (mIsEndOfList) {
					setFooterViewVisibility(false);
				} else if (!isFooterViewVisible() && !mPullRefreshListView.isRefreshing()) {
					cancelTask(mRefreshTask);
					setFooterViewVisibility(true);
					startLoadMoreTask();
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onListItemClick((ListView) parent, v, position, id);
			}
		});
	}

	/**
	 * 数据返回: a refresh (the list is refreshing) replaces the data and sets mPageIndex to 1;
	 * a load-more appends and counts the page, and an empty page marks the end of the list. datas
	 * null (a failed request) changes nothing. An empty list shows szMsg, or getEmptyText().
	 */
	public void onGetDatasFinish(ArrayList<T> datas, String szMsg) {
		mIsEndOfList = false;
		if (datas != null) {
			// The refreshing state is still set here, because onRefreshComplete runs only at the
			// end. After page 3, a pull returning 10 items sets mPageIndex to 1 and replaces the
			// data. A load-more returning [] sets it to 4 and ends the list.
			if (mPullRefreshListView.isRefreshing()) {
				mPageIndex = 1;
				mAdapter.setDatas(datas);
			} else {
				++mPageIndex;
				if (datas.isEmpty()) {
					mIsEndOfList = true;
				} else {
					mAdapter.addDatas(datas);
				}
			}
		}
		// Tests the adapter, not datas, so a failed request on an empty list still shows a
		// message.
		if (mAdapter.isEmpty()) {
			setEmptyText(TextUtils.isEmpty(szMsg) ? getEmptyText() : szMsg);
		}
		// Both indicators are reset whichever task finished.
		mPullRefreshListView.onRefreshComplete();
		setFooterViewVisibility(false);
	}

	@Override
	public void onStart() {
		super.onStart();
		setFitsSystemWindows();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers once, only when the subclass supplied both the adapter and its own empty view.
		// An empty adapter shows getEmptyText; otherwise the view hides, holding the loading text
		// for next time.
		if (mAdapter != null && mEmptyView != null && mDataSetObserver == null) {
			mDataSetObserver = new DataSetObserver() {
				@Override
				public void onChanged() {
					if (mAdapter.isEmpty()) {
						mEmptyView.setText(getEmptyText());
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setText(R.string.loadingData);
						mEmptyView.setVisibility(View.GONE);
					}
				}
			};
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void setFitsSystemWindows() {
		// View.setFitsSystemWindows exists from API 14, so older versions skip it.
		if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getView().setFitsSystemWindows(true);
		}
	}

	protected abstract class BaseDataAdapter extends BaseAdapter {

		protected View.OnClickListener clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				// The qualified call reaches the adapter's abstract onClick, not the listener's
				// own onClick, which would call itself.
				BasePtrListFragment.BaseDataAdapter.this.onClick(v);
			}
		};

		public abstract void addDatas(ArrayList<T> datas);

		public abstract void setDatas(ArrayList<T> datas);

		public abstract void clearDatas();

		protected abstract void onClick(View v);

		/**
		 * Empty by default; adapters that keep a selection override it.
		 */
		public void removeSelectedDatas() {
		}
	}
}
