/*
 * Provides an abstract pull-to-refresh grid fragment that loads data in pages. A subclass supplies
 * the adapter, the refresh and load-more tasks and the empty text, and its tasks report back
 * through onGetDatasFinish. onViewCreated adds a bottom loading footer and an empty view, then
 * wires pull-to-refresh and last-item callbacks. Each callback cancels the other kind of task
 * before starting its own, so refresh and load-more never run together. Whether the grid is still
 * refreshing decides if a result replaces the data as page 1 or is appended as the next page.
 */
package com.velreren.fragment;

import android.annotation.TargetApi;
import android.database.DataSetObserver;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.velreren.os.AsyncTask;
import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.velreren.widgets.TypefaceTextView;
import com.handmark.pulltorefresh.library.GridViewHF;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

public abstract class BasePtrGridFragment<T> extends Fragment {

    protected static final String TAG = "BasePtrListFragment";

    /**
     * The subclass must assign this before any result reaches onGetDatasFinish or resetToRefresh
     * runs, because both call it without a null check.
     */
    protected BaseDataAdapter mAdapter;
    protected PullToRefreshGridView mPullToRefreshGridView;
    /**
     * A subclass may set this before onViewCreated to supply its own view; otherwise a new one is
     * created there.
     */
    protected TypefaceTextView mEmptyView;

    protected boolean mPauseOnScroll = false;
    protected boolean mPauseOnFling = true;
    /**
     * Set to 1 by a refresh result and incremented by each load-more result, including an empty
     * one, so the next page to request can be derived from it.
     */
    protected int mPageIndex;
    /**
     * Set when a load-more result comes back empty; the last-item listener then hides the footer
     * instead of loading again. The next result clears it.
     */
    protected boolean mIsEndOfList;

    protected AsyncTask<Void, Void, String> mRefreshTask;
    protected AsyncTask<Void, Void, String> mLoadMoreTask;

    private View mFooterView;
    private DataSetObserver mDataSetObserver;

    /**
     * The footer's visibility is changed only when it differs, so repeated calls do nothing.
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
     * Clears shown data and puts the grid back into its refreshing state, so the next
     * onGetDatasFinish treats its result as page 1.
     */
    protected void resetToRefresh(String tipMsg) {
        cancelTask(mRefreshTask);
        mAdapter.clearDatas();
        mEmptyView.setText(tipMsg);
        mPullToRefreshGridView.setRefreshing(false);
    }

    protected void resetToRefresh(int resId) {
        resetToRefresh(getString(resId));
    }

    protected boolean isFooterViewVisible() {
        return mFooterView != null && mFooterView.getVisibility() == View.VISIBLE;
    }

    protected abstract void startRefreshTask();

    protected abstract void startLoadMoreTask();

    protected abstract String getEmptyText();

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancelTask(mRefreshTask);
        cancelTask(mLoadMoreTask);
        mDataSetObserver = null;
    }

    /**
     * UI is undone only when cancel(true) succeeds, meaning the task had not already finished.
     * Tasks are matched to the two fields by identity: a cancelled refresh ends the pull
     * indicator, and a cancelled load-more hides the footer.
     */
    protected void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.cancel(true)) {
            if (task == mRefreshTask) {
                mPullToRefreshGridView.onRefreshComplete();
            } else if (task == mLoadMoreTask) {
                if (mFooterView != null && mFooterView.getVisibility() == View.VISIBLE) {
                    mFooterView.setVisibility(View.GONE);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain a PullToRefreshGridView with id pullRefreshGrid whose grid sits
        // inside a FrameLayout, because the footer and empty view are added to that parent.
        mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pullRefreshGrid);
        mFooterView =
                getActivity().getLayoutInflater().inflate(R.layout.footer_view_loading, null);
        FrameLayout parent =
                (FrameLayout) mPullToRefreshGridView.getRefreshableView().getParent();
        FrameLayout.LayoutParams lp =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // The footer is inflated without a parent and pinned to the bottom of the grid's
        // FrameLayout, so it overlays the grid instead of scrolling with it.
        parent.addView(mFooterView, lp);

        // A preset view with no parent is centred over the grid. In every other case, including a
        // preset view that already has a parent, a new view is created and handed to the grid's
        // own empty-view handling.
        if (mEmptyView != null && mEmptyView.getParent() == null) {
            lp =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            parent.addView(mEmptyView, lp);
        } else {
            mEmptyView = new TypefaceTextView(getActivity());
            // For a 1080x1920 display this gives right padding 540 and bottom padding 274 (1920/7
            // with integer division).
            mEmptyView.setPadding(0, 0, Const2.displayWidth / 2, Const2.displayHeight / 7);
            mPullToRefreshGridView.setEmptyView(mEmptyView);
        }
        if (mEmptyView != null) {
            mEmptyView.setGravity(Gravity.CENTER);
            mEmptyView.setText(R.string.loadingData);
        }

        mPullToRefreshGridView.getRefreshableView().setScrollBarStyle(
                View.SCROLLBARS_OUTSIDE_OVERLAY);
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridViewHF>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridViewHF> refreshView) {

                // A pull cancels any page load before refreshing; otherwise a late load-more
                // result could append to the refreshed data.
                cancelTask(mLoadMoreTask);
                String label =
                        getString(R.string.lastUpdate)
                                + DateUtils.formatDateTime(getActivity(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                startRefreshTask();
            }
        });
        mPullToRefreshGridView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // A visible footer means a load-more is already running, so reaching the
                        // last item again starts nothing. Otherwise the refresh is cancelled and
                        // the next page is requested.
                        if (mIsEndOfList) {
                            setFooterViewVisibility(false);
                        } else if (!isFooterViewVisible()) {
                            cancelTask(mRefreshTask);
                            setFooterViewVisibility(true);
                            startLoadMoreTask();
                        }
                    }
                });
    }

    /**
     * Called by subclass tasks with the loaded items, or null on failure, and an optional message.
     * A null list leaves the data unchanged, but the message is still shown and the indicators
     * still stop.
     */
    public void onGetDatasFinish(ArrayList<T> datas, String szMsg) {
        mIsEndOfList = false;
        if (datas != null) {
            // The refreshing state must still be active here; onRefreshComplete is called only at
            // the end of this method, after this check.
            if (mPullToRefreshGridView.isRefreshing()) {
                mPageIndex = 1;
                mAdapter.setDatas(datas);
            } else {
                // For example, after a refresh sets 1, two load-more results raise it to 3, the
                // second one even if it was empty.
                ++mPageIndex;
                if (datas.isEmpty()) {
                    mIsEndOfList = true;
                } else {
                    mAdapter.addDatas(datas);
                }
            }
        }
        // A non-empty szMsg takes precedence over getEmptyText, which lets an error text replace
        // the default.
        if (mAdapter.isEmpty()) {
            mEmptyView.setText(TextUtils.isEmpty(szMsg) ? getEmptyText() : szMsg);
        }
        // Both indicators are stopped whichever task produced the result.
        mPullToRefreshGridView.onRefreshComplete();
        setFooterViewVisibility(false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
    @Override
    public void onStart() {
        super.onStart();
        setFitsSystemWindows();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check on the observer registers it only once, so repeated resumes do not stack
        // observers. The observer then shows or hides the empty view whenever the adapter reports
        // a change.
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
    private void setFitsSystemWindows() {
        // getView is null before onCreateView has returned a view, and setFitsSystemWindows is
        // applied only from API 14 upward.
        if (getView() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getView().setFitsSystemWindows(true);
        }
    }

    protected abstract class BaseDataAdapter extends BaseAdapter {

        /**
         * One shared listener forwards each click to the adapter's onClick, so item views can
         * reuse it rather than each creating its own.
         */
        protected View.OnClickListener clickListener = new View.OnClickListener() {

            public void onClick(View v) {
                BasePtrGridFragment.BaseDataAdapter.this.onClick(v);
            }
        };

        /**
         * Returns null unless a subclass overrides it.
         */
        public ArrayList<T> getDatas() {
            return null;
        }

        public abstract void addDatas(ArrayList<T> datas);

        public abstract void setDatas(ArrayList<T> datas);

        public abstract void clearDatas();

        protected abstract void onClick(View v);

        /**
         * These selection hooks do nothing by default; subclasses that support selection override
         * them.
         */
        public void removeSelectedDatas() {

        }

        public void setSelectAll() {
        }

        public void setCancelAll() {
        }
    }
}
