// Stand-in for the GridViewPager library: a ViewPager whose pages are GridViews over slices of one BaseAdapter.
package com.willli.gridpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class GridViewPager extends ViewPager {
	private static final int COLUMNS = 3;
	private static final int PAGE_SIZE = COLUMNS * 3;

	private BaseAdapter mAdapter;

	public GridViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		setAdapter(new PagesAdapter());
	}

	public void setSelection(int page) {
		setCurrentItem(page);
	}

	public int getSelection() {
		return getCurrentItem();
	}

	public void notifyDataSetChanged() {
		getAdapter().notifyDataSetChanged();
	}

	private class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return (mAdapter.getCount() + PAGE_SIZE - 1) / PAGE_SIZE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int page) {
			GridView grid = new GridView(getContext());
			grid.setNumColumns(COLUMNS);
			grid.setAdapter(new PageAdapter(page * PAGE_SIZE));
			container.addView(grid);
			return grid;
		}

		@Override
		public void destroyItem(ViewGroup container, int page, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	private class PageAdapter extends BaseAdapter {
		private final int mStart;

		PageAdapter(int start) {
			mStart = start;
		}

		@Override
		public int getCount() {
			return Math.max(0, Math.min(PAGE_SIZE, mAdapter.getCount() - mStart));
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(mStart + position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(mStart + position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mAdapter.getView(mStart + position, convertView, parent);
		}
	}
}
