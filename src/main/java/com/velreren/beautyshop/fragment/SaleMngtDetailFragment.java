/*
 * Shows one daily metric as a line chart with a newest-first list of the same figures below it,
 * using data handed over in the hosting activity's intent. onCreate reads the day list and the
 * metric type. onViewCreated then builds the list header (chart and summary text) and a sticky
 * title row, disables pulling, installs the adapter, styles the chart and fills it. getData builds
 * the chart series and also writes the header summary and icon, so tv_sale must be found first.
 * The chart and the adapter read the same mDailyDatas field, and nothing reloads it after
 * onCreate.
 */
package com.velreren.beautyshop.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.DailyData;
import com.velreren.fragment.BasePtrListFragment;
import com.velreren.utils.PControler2;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;

public class SaleMngtDetailFragment extends BasePtrListFragment<DailyData> {
	private TextView tv_sale;
	private Typeface mTf;

	/**
	 * Chooses the title, line colour, header icon and number format, and is read without a null
	 * check in onViewCreated.
	 */
	private DailyData.DataType mDataType;
	/**
	 * Treated as ordered oldest to newest: the last element counts as today and the one before it
	 * as yesterday.
	 */
	private ArrayList<DailyData> mDailyDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDailyDatas = (ArrayList<DailyData>) getActivity().getIntent()
				.getSerializableExtra("dailyDatas");
		mDataType = (DailyData.DataType) getActivity().getIntent().getSerializableExtra(
				"dataType");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mTf = Typeface.createFromAsset(getActivity().getAssets(),
				"OpenSans-Bold.ttf");
		// With pulling disabled, the list is treated as complete, since every row already comes
		// from the intent extras.
		mIsEndOfList = true;
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.getRefreshableView().setDividerHeight(1);
		setEmptyText(getString(R.string.loadingData));
		LinearLayout headerView = (LinearLayout) getLayoutInflater(
				savedInstanceState).inflate(R.layout.fr_salemngt_detail_header,
				null);
		View stickyView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.fr_salemngt_detail_sticky, null);
		// The header holds the chart and tv_sale, and the sticky view holds the column title set
		// at the end of this method.
		mPullRefreshListView.addHeaderStickyViews(headerView, stickyView, null);

		mAdapter = new SaleMngtAdapter();
		setListAdapter(mAdapter);

		// These lookups must come before onGetDailyDataFinish, because getData writes the summary
		// text into tv_sale.
		LineChart chart = (LineChart) headerView.findViewById(R.id.chart);
		tv_sale = (TextView) headerView.findViewById(R.id.tv_sale);

		// Data-independent styling goes first, and the data-dependent axis and legend setup
		// follows in onGetDailyDataFinish.
		setupChart(chart);
		
		onGetDailyDataFinish(chart);
		
		TextView tvTitLeSum=(TextView) stickyView.findViewById(R.id.tvTitLeSum);
		tvTitLeSum.setText(mDataType.titleId);
	}

	/**
	 * Touch stays on, but dragging, scaling, double-tap zoom and highlighting are all off, so the
	 * chart only displays. Only the left axis is shown.
	 */
	private void setupChart(LineChart chart) {
		chart.setDrawBorders(false);
		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);

		chart.getAxisLeft().setDrawGridLines(true);
		chart.getAxisRight().setDrawGridLines(true);
		chart.getXAxis().setDrawGridLines(false);
		// This semi-transparent grid colour applies only while there is no data, because
		// onGetDailyDataFinish replaces it with dashColor.
		chart.getAxisLeft().setGridColor(0x70000000);
		chart.getAxisLeft().setGridLineWidth(1.25f);
		chart.setDescription("");
		chart.setNoDataText(getString(R.string.loadingData));
		chart.setDrawGridBackground(false);
		// enable touch gestures
		chart.setTouchEnabled(true);
		// disable scaling and dragging
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);

		chart.setDoubleTapToZoomEnabled(false);
		chart.setHighlightEnabled(false);
		chart.setHighlightPerDragEnabled(false);

		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(false);

		chart.setBackgroundColor(getResources().getColor(R.color.sale_bg));
	}

	/**
	 * At least two days are required because getData reads the element at size - 2 for yesterday.
	 * With 0 or 1 element the chart shows the no-data text instead.
	 */
	protected void onGetDailyDataFinish(LineChart chart) {

		if (mDailyDatas != null && mDailyDatas.size() > 1) {

			chart.setData(getData(mDailyDatas, mDataType));
			Legend l = chart.getLegend();

			l.setForm(Legend.LegendForm.CIRCLE);
			// The chart's size setters take dp values, so pixel sizes from resources are converted
			// back to dp.
			l.setFormSize(Utils.convertPixelsToDp(getResources()
					.getDimensionPixelSize(R.dimen.tv12_18sp)));
			l.setTextColor(Color.WHITE);
			l.setTypeface(mTf);

			l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
			l.setTextSize(Utils.convertPixelsToDp(getResources()
					.getDimensionPixelSize(R.dimen.sn16_24sp)));

			// The legend is styled but hidden, and the same title, today and yesterday text
			// appears in tv_sale instead.
			l.setEnabled(false);

			YAxis y = chart.getAxisLeft();
			y.setValueFormatter(new MyValueFormat());
			y.setTextColor(Color.WHITE);
			y.setTypeface(mTf);
			y.setGridColor(getResources().getColor(R.color.dashColor));
			// The true flag forces exactly five evenly spaced labels on the left axis.
			y.setLabelCount(5, true);
			y.setTextSize(Utils.convertPixelsToDp(getResources().getDimension(
					R.dimen.tn10_15sp)));

			XAxis x = chart.getXAxis();
			x.setTextColor(Color.WHITE);
			x.setTypeface(mTf);
			x.setPosition(XAxis.XAxisPosition.BOTTOM);
			x.setTextSize(Utils.convertPixelsToDp(getResources().getDimension(
					R.dimen.tn10_15sp)));

			// The animation redraws the chart, so this branch needs no separate invalidate.
			chart.animateX(1000);
			

		} else {
			// Invalidating redraws the chart so the changed no-data text appears.
			chart.setNoDataText(getString(R.string.noChartDataAvailable));
			chart.invalidate();
			
		}

	}

	/**
	 * builds the chart data from the daily data with just one DataSet
	 * 
	 * @return
	 */
	private LineData getData(ArrayList<DailyData> dailyDatas,
			DailyData.DataType dataType) {

		// Gets one x label per day. The label drops everything up to and including the first '-',
		// so "x-y-z" becomes "y-z", and a value without '-' is used unchanged.
		ArrayList<String> xVals = new ArrayList<String>();

		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < dailyDatas.size(); i++) {
			DailyData dailyData = dailyDatas.get(i);
			String date = dailyData.getDate();
			float sum = dailyData.getSum();

			if (PControler2.isNotEmpty(date) && date.contains("-")) {
				xVals.add(date.substring(date.indexOf("-") + 1, date.length()));
			} else {
				xVals.add(date);
			}

			// The second argument is the x index, which keeps each value aligned with the label at
			// the same position in xVals.
			yVals.add(new Entry(sum, i));
		}
		// 今天、昨天值
		String todaySum;
		String yesterdaySum;
		// Turnover keeps its fractional sum, while other types truncate with an int cast, so 12.9
		// shows as "12".
		if (dataType == DailyData.DataType.TURNOVERS) {
			todaySum = getString(R.string.today_)
					+ dailyDatas.get(dailyDatas.size() - 1).getSum();
			yesterdaySum = getString(R.string.yesterday_)
					+ dailyDatas.get(dailyDatas.size() - 2).getSum();

		} else {
			todaySum = getString(R.string.today_)
					+ (int) dailyDatas.get(dailyDatas.size() - 1).getSum();
			yesterdaySum = getString(R.string.yesterday_)
					+ (int) dailyDatas.get(dailyDatas.size() - 2).getSum();
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, getString(dataType.titleId)
				+ "    " + todaySum + "    " + yesterdaySum);
		// Only indices 0 to 2 set an icon, and any other index leaves tv_sale's current drawable
		// in place.
		if (dataType.index == 0) {
			tv_sale.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.sale_1), null, null,
					null);
		} else if (dataType.index == 1) {
			tv_sale.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.sale_2), null, null,
					null);
		} else if (dataType.index == 2) {
			tv_sale.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.sale_3), null, null,
					null);
		}

		tv_sale.setText(getString(dataType.titleId) + "    " + todaySum + "    "
				+ yesterdaySum);
		// Line, circles and highlight share one colour. A circle size of 0 hides the points, and
		// fill alpha 0x33 (51 of 255) draws a light area under the line.
		int color = getResources().getColor(dataType.colorId);
		set1.setLineWidth(2.5f);
		set1.setCircleSize(0f);
		set1.setColor(color);
		set1.setCircleColor(color);
		set1.setHighLightColor(color);
		set1.setDrawFilled(true);
		set1.setFillAlpha(0x33);
		set1.setDrawValues(false);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		return data;
	}

	/**
	 * Reads mDailyDatas directly rather than a list of its own, so its rows always match the
	 * chart.
	 */
	private class SaleMngtAdapter extends BaseDataAdapter {
		private LayoutInflater mInflater;

		public SaleMngtAdapter() {
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mDailyDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDailyDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_salemngt_detail,
						null);
				holder = new ViewHolder();
				holder.tvDate = (TextView) convertView
						.findViewById(R.id.tvDate);
				holder.tvSum = (TextView) convertView.findViewById(R.id.tvSum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reverses the order so the newest day comes first: with 7 days, position 0 shows
			// index 6 and position 6 shows index 0.
			DailyData dailyData = mDailyDatas.get(mDailyDatas.size() - 1
					- position);
			holder.tvDate.setText(dailyData.getDate());
			// Orders get the unit suffix, turnover gets the currency sign with its fractional
			// value, and visitors show a bare truncated count.
			switch (mDataType) {
			case ORDERS:
				holder.tvSum.setText((int) dailyData.getSum()
						+ getString(R.string.dan));
				break;
			case TURNOVERS:
				holder.tvSum.setText(getString(R.string.rmbSign)
						+ dailyData.getSum());
				break;
			case VISITORS:
				holder.tvSum.setText((int) dailyData.getSum() + "");
				break;
			default:
				break;
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView tvDate;
			public TextView tvSum;
		}

		@Override
		public void setDatas(ArrayList<DailyData> dataList) {
		}

		@Override
		public void addDatas(ArrayList<DailyData> dataList) {

		}

		@Override
		public void clearDatas() {

		}

		@Override
		protected void onClick(View v) {

		}

	}



	@Override
	protected void startRefreshTask() {
		
	}

	@Override
	protected void startLoadMoreTask() {
		
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.noChartDataAvailable);
	}

}
