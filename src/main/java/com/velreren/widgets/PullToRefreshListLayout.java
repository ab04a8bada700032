package com.velreren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新列表 with a header, a sticky view that stays at the top once scrolled up to it, and an
 * empty view under them (so the headers stay in sight while the list is empty), over a
 * PullToRefreshListView. setRefreshing also starts the refresh listener, as a pull does.
 */
public class PullToRefreshListLayout extends FrameLayout {
	private final PullToRefreshListView mPtr;
	private final FrameLayout mStickyOverlay;
	private final LoadingLayoutProxy mLoadingLayoutProxy;
	private ImageView mParallaxImage;
	private FrameLayout mStickyHolder;
	private View mStickyView;
	private int mStickyPosition;
	private AbsListView.OnScrollListener mOnScrollListener;
	private PullToRefreshBase.OnRefreshListener<ListView> mOnRefreshListener;

	public PullToRefreshListLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPtr = new PullToRefreshListView(context);
		addView(mPtr, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mStickyOverlay = new FrameLayout(context);
		addView(mStickyOverlay, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		mLoadingLayoutProxy = new LoadingLayoutProxy(mPtr);
		mPtr.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null)
					mOnScrollListener.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				updateSticky();
				if (mOnScrollListener != null)
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public ListView getRefreshableView() {
		return mPtr.getRefreshableView();
	}

	public LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	public void setAdapter(ListAdapter adapter) {
		mPtr.setAdapter(adapter);
	}

	public void setEmptyView(View emptyView) {
		mPtr.setEmptyView(emptyView);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mPtr.setOnItemClickListener(listener);
	}

	public void setOnLastItemVisibleListener(PullToRefreshBase.OnLastItemVisibleListener listener) {
		mPtr.setOnLastItemVisibleListener(listener);
	}

	public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<ListView> listener) {
		mOnRefreshListener = listener;
		mPtr.setOnRefreshListener(listener);
	}

	public void setMode(PullToRefreshBase.Mode mode) {
		mPtr.setMode(mode);
	}

	public boolean isRefreshing() {
		return mPtr.isRefreshing();
	}

	/** 进入刷新状态并开始刷新 (nothing when already refreshing) */
	public void setRefreshing(boolean doScroll) {
		if (mPtr.isRefreshing())
			return;
		mPtr.setRefreshing(doScroll);
		if (mOnRefreshListener != null)
			mOnRefreshListener.onRefresh(mPtr);
	}

	public void onRefreshComplete() {
		mPtr.onRefreshComplete();
	}

	/** 列表顶部背后的图片, seen while the list is pulled down */
	public void setParallaxImageResource(int resId) {
		if (mParallaxImage == null) {
			mParallaxImage = new ImageView(getContext());
			mParallaxImage.setAdjustViewBounds(true);
			mParallaxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			addView(mParallaxImage, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		mParallaxImage.setImageResource(resId);
	}

	/**
	 * Adds the header and the sticky view (either may be null) at the top of the list.
	 * 
	 * @param listener also told of the list's scrolling; may be null
	 */
	public void addHeaderStickyViews(View header, View sticky, AbsListView.OnScrollListener listener) {
		ListView listView = getRefreshableView();
		if (header != null)
			listView.addHeaderView(header, null, false);
		if (sticky != null) {
			mStickyView = sticky;
			mStickyHolder = new FrameLayout(getContext());
			mStickyHolder.addView(sticky);
			mStickyPosition = listView.getHeaderViewsCount();
			listView.addHeaderView(mStickyHolder, null, false);
		}
		mOnScrollListener = listener;
	}

	/**
	 * Like addHeaderStickyViews, then an empty view under them.
	 * 
	 * @return the empty view, for its text
	 */
	public TypefaceTextView addHeaderStickyEmptyViews(View header, View sticky, AbsListView.OnScrollListener listener) {
		addHeaderStickyViews(header, sticky, listener);
		TypefaceTextView emptyView = new TypefaceTextView(getContext());
		emptyView.setGravity(Gravity.CENTER);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		emptyView.setPadding(padding, padding, padding, padding);
		// 外层 FrameLayout: the row shrinks to nothing when the empty view is GONE
		FrameLayout holder = new FrameLayout(getContext());
		holder.addView(emptyView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		getRefreshableView().addHeaderView(holder, null, false);
		return emptyView;
	}

	/** 吸顶: the sticky view moves to the overlay once its row has scrolled above the top, and back */
	private void updateSticky() {
		if (mStickyHolder == null)
			return;
		ListView listView = getRefreshableView();
		int first = listView.getFirstVisiblePosition();
		boolean stuck = first > mStickyPosition || (first == mStickyPosition && mStickyHolder.getTop() < 0);
		if (stuck && mStickyView.getParent() == mStickyHolder) {
			mStickyHolder.setMinimumHeight(mStickyHolder.getHeight());
			mStickyHolder.removeView(mStickyView);
			mStickyOverlay.addView(mStickyView);
		} else if (!stuck && mStickyView.getParent() == mStickyOverlay) {
			mStickyOverlay.removeView(mStickyView);
			mStickyHolder.addView(mStickyView);
			mStickyHolder.setMinimumHeight(0);
		}
	}
}
