/*
 * Drives BasePtrListFragment's paging through a subclass that only counts refresh and load-more
 * starts and shows plain strings. Each test attaches the fragment to a Robolectric activity and
 * starts a refresh or a load-more through the pull-to-refresh list. It then calls onGetDatasFinish
 * by hand, as a finished fetch would, with a page and an optional error message. The asserts check
 * the page index, the row count, the end-of-list flag and the empty view's text. The counters show
 * whether a start was triggered, because no task runs.
 */
package com.velreren.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasePtrListFragmentTest {

    /**
     * Public and static, so the fragment manager can create it through a public no-argument
     * constructor.
     */
    public static class PagedFragment extends BasePtrListFragment<String> {
        int refreshes, loadMores;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            mAdapter = new StringAdapter();
            setListAdapter(mAdapter);
        }

        @Override
        protected void startRefreshTask() {
            // Counts instead of fetching. A test supplies the result itself through
            // onGetDatasFinish.
            refreshes++;
        }

        @Override
        protected void startLoadMoreTask() {
            loadMores++;
        }

        @Override
        protected String getEmptyText() {
            // Shown on an empty list when the message passed in is empty.
            return "nothing";
        }

        class StringAdapter extends BaseDataAdapter {
            final ArrayList<String> items = new ArrayList<>();

            @Override
            public void addDatas(ArrayList<String> datas) {
                items.addAll(datas);
                notifyDataSetChanged();
            }

            @Override
            public void setDatas(ArrayList<String> datas) {
                items.clear();
                items.addAll(datas);
                notifyDataSetChanged();
            }

            @Override
            public void clearDatas() {
                items.clear();
                notifyDataSetChanged();
            }

            @Override
            protected void onClick(View v) {
            }

            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Object getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Rows have no IDs of their own, so the position serves.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new TextView per call is enough for the few rows a test shows.
                TextView tv = new TextView(parent.getContext());
                tv.setText(items.get(position));
                return tv;
            }
        }
    }

    private PagedFragment fragment;

    @Before
    public void showFragment() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        fragment = new PagedFragment();
        // commitNow runs the transaction at once, so the view and adapter exist before any test
        // starts.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private static ArrayList<String> page(String... items) {
        return new ArrayList<>(Arrays.asList(items));
    }

    /** what the pull-to-refresh list does when its last row scrolls into view */
    private void scrollToLastItem() {
        // The ListView sits in a frame inside the PullToRefreshListView, so its grandparent is the
        // pull-to-refresh view.
        ListView listView = fragment.mPullRefreshListView.getRefreshableView();
        PullToRefreshListView ptr = (PullToRefreshListView) listView.getParent().getParent();
        // First visible 0 plus 10 visible reaches the total of 10, which marks the last item
        // visible. Going idle next fires the last-item callback that starts a load-more.
        ptr.onScroll(listView, 0, 10, 10);
        ptr.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void aRefreshLoadsPageOneAndReplacesTheRows() {
        // false means no scroll animation, but the refresh listener still fires, so one refresh
        // start is counted.
        fragment.mPullRefreshListView.setRefreshing(false);
        assertEquals(1, fragment.refreshes);
        // A null message marks success. Page one replaces the rows and ends the refreshing state.
        fragment.onGetDatasFinish(page("a", "b"), null);
        assertEquals(1, fragment.mPageIndex);
        assertEquals(2, fragment.mAdapter.getCount());
        assertFalse(fragment.mPullRefreshListView.isRefreshing());

        scrollToLastItem();
        assertEquals(1, fragment.loadMores);
        // The load-more page is appended to the two rows and advances the index to 2.
        fragment.onGetDatasFinish(page("c"), null);
        assertEquals(2, fragment.mPageIndex);
        assertEquals(3, fragment.mAdapter.getCount());

        // Clears the rows and starts a new refresh. The next page then counts as page one again.
        fragment.resetToRefresh("loading");
        assertEquals(2, fragment.refreshes);
        assertEquals(0, fragment.mAdapter.getCount());
        fragment.onGetDatasFinish(page("x"), null);
        assertEquals(1, fragment.mPageIndex);
        assertEquals(1, fragment.mAdapter.getCount());
    }

    @Test
    public void anEmptyPageEndsTheListAndStopsLoadingMore() {
        fragment.mPullRefreshListView.setRefreshing(false);
        fragment.onGetDatasFinish(page("a"), null);
        scrollToLastItem();
        // An empty page after a load-more marks the end of the list and keeps the existing row.
        fragment.onGetDatasFinish(page(), null);
        assertTrue(fragment.mIsEndOfList);
        assertEquals(1, fragment.mAdapter.getCount());
        // Once the end is reached, scrolling to the last row starts no further load-more, so the
        // count stays 1.
        scrollToLastItem();
        assertEquals(1, fragment.loadMores);
    }

    @Test
    public void anEmptyListShowsTheMessageOrTheEmptyText() {
        fragment.mPullRefreshListView.setRefreshing(false);
        // With no rows, the empty view shows the given message.
        fragment.onGetDatasFinish(page(), "网络连接失败");
        ListView listView = fragment.mPullRefreshListView.getRefreshableView();
        assertEquals("网络连接失败", ((TextView) listView.getEmptyView()).getText().toString());
        fragment.resetToRefresh("loading");
        // An empty message falls back to getEmptyText.
        fragment.onGetDatasFinish(page(), "");
        assertEquals("nothing", ((TextView) listView.getEmptyView()).getText().toString());
    }
}
