/*
 * Draws three daily line charts, one per DataType, each above a text line showing today's and
 * yesterday's totals. onCreateView binds the charts and labels into arrays and gives each chart
 * the same fixed style with drag, scaling and highlighting turned off. The base-class hook
 * onGetDailyDataFinish receives a list and its DataType; the type's index picks the chart and
 * label slot. The hook builds the chart data through getData, styles the legend and axes, and
 * makes the chart open OldModulesActivity with its list, type and view id.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.DailyData;
import com.velreren.beautyshop.model.DailyData.DataType;
import com.velreren.utils.PControler2;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.Legend.LegendForm;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;

public class _2SaleMngtFragment extends GetSaleDataFragment {

	/**
	 * Slots 0 to 2 are addressed by DataType.index, so a type's index must stay below 3.
	 */
	private TextView[] mTextView = new TextView[3];
	private LineChart[] mCharts = new LineChart[3];

	/**
	 * Bold font loaded once from assets and shared by the legend and both axes of every chart.
	 */
	private Typeface mTf;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fr_salemngt, container, false);

		mCharts[0] = (LineChart) layout.findViewById(R.id.chart1);
		mCharts[1] = (LineChart) layout.findViewById(R.id.chart2);
		mCharts[2] = (LineChart) layout.findViewById(R.id.chart3);
		mTextView[0] = (TextView) layout.findViewById(R.id.tv_sale1);
		mTextView[1] = (TextView) layout.findViewById(R.id.tv_sale2);
		mTextView[2] = (TextView) layout.findViewById(R.id.tv_sale3);
		mTf = Typeface.createFromAsset(getActivity().getAssets(), "OpenSans-Bold.ttf");

		for (int i = 0; i < mCharts.length; i++) {
			setupChart(mCharts[i]);
		}
		return layout;
	}

	private void setupChart(LineChart chart) {

		chart.setDrawBorders(false);

		chart.getAxisLeft().setEnabled(true);
		chart.getAxisRight().setEnabled(false);
		chart.getAxisLeft().setDrawGridLines(true);
		chart.getAxisRight().setDrawGridLines(true);
		chart.getXAxis().setDrawGridLines(false);
		chart.getAxisLeft().setGridColor(0x70000000);
		// left 刻度线的大小
		chart.getAxisLeft().setGridLineWidth(1.25f);
		chart.setDescription("");
		// The loading text shows until data arrives; onGetDailyDataFinish replaces it when there
		// are too few points.
		chart.setNoDataText(getString(R.string.loadingData));
		chart.setDrawGridBackground(false);
		chart.setTouchEnabled(true);
		chart.setDragEnabled(false);
		chart.setScaleEnabled(false);
		chart.setDoubleTapToZoomEnabled(false);
		chart.setHighlightEnabled(false);
		chart.setHighlightPerDragEnabled(false);
		// if disabled, scaling can be done on x- and y-axis separately
		chart.setPinchZoom(false);
		// set an alternative background color
		chart.setBackgroundColor(Color.TRANSPARENT);

	}

	/**
	 * Builds one filled line from the list: each day becomes an x label and an Entry at x position
	 * i. getData also writes the summary text into the matching label. It reads the last two
	 * elements, so it needs at least two entries, which onGetDailyDataFinish guarantees.
	 */
	private LineData getData(ArrayList<DailyData> dailyDatas, DataType dataType) {

		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<Entry> yVals = new ArrayList<Entry>();

		for (int i = 0; i < dailyDatas.size(); i++) {
			DailyData dailyData = dailyDatas.get(i);
			String date = dailyData.getDate();
			float sum = dailyData.getSum();
			// A date such as YYYY-MM-DD keeps only the part after the first dash, giving MM-DD. A
			// null, empty or dash-free date is used as it is.
			if (PControler2.isNotEmpty(date) && date.contains("-")) {
				xVals.add(date.substring(date.indexOf("-") + 1, date.length()));
			} else {
				xVals.add(date);
			}
			yVals.add(new Entry(sum, i));
		}

		String todaySum;
		String yesterdaySum;
		// Turnovers print the float sum, for example 12.5. Other types are cast to int, so 12.0
		// prints as 12 and 3.7 as 3.
		if (dataType == DataType.TURNOVERS) {
			todaySum = getString(R.string.today_) + dailyDatas.get(dailyDatas.size() - 1).getSum();
			yesterdaySum = getString(R.string.yesterday_) + dailyDatas.get(dailyDatas.size() - 2).getSum();
		} else {
			todaySum = getString(R.string.today_) + (int) dailyDatas.get(dailyDatas.size() - 1).getSum();
			yesterdaySum = getString(R.string.yesterday_) + (int) dailyDatas.get(dailyDatas.size() - 2).getSum();
		}

		// create a dataset and give it a type
		LineDataSet set1 = new LineDataSet(yVals, getString(dataType.titleId) + "    " + todaySum + "    "
				+ yesterdaySum);
		// The same title and totals text is the dataset label and the visible TextView; the legend
		// carrying the label is disabled later.
		mTextView[dataType.index].setText(getString(dataType.titleId) + "    " + todaySum + "    "
				+ yesterdaySum);

		int color = getResources().getColor(dataType.colorId);
		set1.setLineWidth(2.5f);
		set1.setCircleSize(0f);
		set1.setColor(color);
		set1.setCircleColor(color);
		set1.setHighLightColor(color);
		set1.setDrawFilled(true);
		// 51 of 255 gives the area under the line about 20% opacity.
		set1.setFillAlpha(51);

		set1.setDrawValues(false);

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		return data;
	}

	@Override
	protected void onGetDailyDataFinish(final ArrayList<DailyData> dailyDatas, final DataType dataType) {
		// Fewer than two points cannot fill today and yesterday, so the chart only switches to the
		// no-data text and redraws.
		if (dailyDatas == null || dailyDatas.size() <= 1) {
			mCharts[dataType.index].setNoDataText(getString(R.string.noChartDataAvailable));
			mCharts[dataType.index].invalidate();
			return;
		}
		mCharts[dataType.index].setData(getData(dailyDatas, dataType));

		Legend l = mCharts[dataType.index].getLegend();
		l.setForm(LegendForm.CIRCLE);
		// Pixel sizes from dimension resources are converted to dp for the chart library's size
		// setters.
		l.setFormSize(Utils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.tv12_18sp)));
		l.setTextColor(Color.WHITE);

		l.setTypeface(mTf);
		l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		l.setTextSize(Utils.convertPixelsToDp(getResources().getDimensionPixelSize(R.dimen.sn16_24sp)));
		l.setEnabled(false);

		YAxis y = mCharts[dataType.index].getAxisLeft();
		y.setValueFormatter(new MyValueFormat());
		y.setTextColor(Color.WHITE);
		y.setTypeface(mTf);
		y.setGridColor(getResources().getColor(R.color.dashColor));
		// Forcing 5 labels spreads them evenly across the y range instead of at rounded steps.
		y.setLabelCount(5, true);
		y.setTextSize(Utils.convertPixelsToDp(getResources().getDimension(R.dimen.tn10_15sp)));

		XAxis x = mCharts[dataType.index].getXAxis();
		x.setTextColor(Color.WHITE);
		x.setTypeface(mTf);
		x.setPosition(XAxisPosition.BOTTOM);
		x.setTextSize(Utils.convertPixelsToDp(getResources().getDimension(R.dimen.tn10_15sp)));

		mCharts[dataType.index].animateX(1000);

		// The listener captures this call's list and type. FRAGMENT_ID is the clicked chart's own
		// view id, so each chart opens its own target.
		mCharts[dataType.index].setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), OldModulesActivity.class);
				intent.putExtra("dailyDatas", dailyDatas);
				intent.putExtra("dataType", dataType);
				intent.putExtra("FRAGMENT_ID", v.getId());
				startActivity(intent);
			}
		});
	}
}
