/*
 * Shows the user's income screen: a header with total, self-store, balance and withdrawn amounts
 * plus three ring charts, a tab row choosing which detail list the GetIncomesFragment base loads,
 * and a withdraw action in the options menu. GetTotalIncomesTask fetches the totals in the
 * background, stores them in totalIncoms, then onGetIncomesFinish fills the header text and charts
 * from that object. The task starts when the view is created, when withdraw is pressed before
 * totals exist, and after the withdraw screen returns. onDestroy cancels the task most recently
 * started.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velreren.activity.ModulesActivity;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.TotalIncoms;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class _5MyIncomeFragment extends GetIncomesFragment {
    /**
     * Request code passed to the withdraw screen and matched in onActivityResult.
     */
    private static final int REQ_WITHDRAW = 1;

    /**
     * Holds only the task most recently started; replacing it does not cancel an earlier one still
     * running.
     */
    private GetTotalIncomesTask mGetTotalIncomesTask;

    private LinearLayout mHeaderView;
    private TextView mActionLayout;
    private TextView tvTotalIncomes;
    private TextView tvThisIncomes;
    private TextView tvBalance;
    private TextView tvMoneyOut;
    /**
     * Fixed order of branch, sub-branch and reward charts; setDataValue picks each chart's colour
     * by its slot here.
     */
    private PieChart[] mCharts = new PieChart[3];
    /**
     * Null until the first fetch returns a good status and parses; the withdraw action and
     * onGetIncomesFinish depend on it.
     */
    private TotalIncoms totalIncoms;
    private String[] strings;

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final MenuItem itemActionLayout = menu.findItem(R.id.textLayout1);
        itemActionLayout.setVisible(true);
        mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (totalIncoms != null) {
                    // The loaded totals travel to the withdraw screen, and REQ_WITHDRAW makes its
                    // return refresh this screen.
                    ModulesActivity.newFragment(_5MyIncomeFragment.this, WithdrawFragment.class, R.string.withdraw_to_bankcard, totalIncoms, REQ_WITHDRAW);
                } else {
                    // Without totals, a press only retries the fetch; the user must press again
                    // once it finishes.
                    mGetTotalIncomesTask = new GetTotalIncomesTask();
                    mGetTotalIncomesTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
                }
            }
        });
        mActionLayout.setText(getResources().getString(R.string.tixian));
    }

    @Override
    protected String getEmptyText() {
        // The empty message names the current tab through mIncomeType.titleId.
        return getString(R.string.no_detail, getString(mIncomeType.titleId));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mHeaderView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_myincome_new, null);
        LinearLayout stickyView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_myincome_sticky, null);

        //得到选项控件
        tvTotalIncomes = (TextView) mHeaderView.findViewById(R.id.tvTotalIncomes);
        tvThisIncomes = (TextView) mHeaderView.findViewById(R.id.tvThisIncomes);
        tvBalance = (TextView) mHeaderView.findViewById(R.id.tvBalance);
        tvMoneyOut = (TextView) mHeaderView.findViewById(R.id.tvMoneyOut);
        // Placeholder zero amounts shown until the totals arrive; onGetIncomesFinish rebuilds the
        // same markup with real values.
        tvTotalIncomes.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>¥0.0</strong></big></big></font><br>总收入</br>"));
        tvThisIncomes.setText(Html.fromHtml("自营店收益<font color=#FF888888><big><big><br><strong>0.0</strong></br></big></big></font><br>¥</br>"));
        tvBalance.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>¥0.0</strong></big></big></font><br>余额</br>"));
        tvMoneyOut.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>¥0.0</strong></big></big></font><br>提现</br>"));

        mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(mHeaderView, stickyView, getPauseOnScrollListener());
        mEmptyView.setPadding(30, 90, 30, 0);

        RadioGroup radioGroup = (RadioGroup) stickyView.findViewById(R.id.contentView);
        final Button rbMDStatistics = (Button) stickyView.findViewById(R.id.rbMDStatistics);
        RadioButton button = (RadioButton) stickyView.findViewById(R.id.rbIncomeDetail);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed leaves mIncomeType at its previous value.
                switch (checkedId) {
                    case R.id.rbIncomeDetail:
                        mIncomeType = IncomeType.INCOME;
                        break;
                    case R.id.rbWithdrawDetail:
                        mIncomeType = IncomeType.WITHDRAW;
                        break;
                    case R.id.rbAllDetail:
                        mIncomeType = IncomeType.ALL;
                        break;
                    case R.id.rbMyReward:
                        mIncomeType = IncomeType.MYREWARD;
                        break;
                }
                // Clears any drawables on the empty view before the list reloads for the new tab.
                mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                resetToRefresh(R.string.loadingData);
            }
        });

        rbMDStatistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate activity, which reads the FRAGMENT_ID extra to pick the
                // statistics page.
                Intent intent = new Intent(getActivity(), OldModulesActivity.class);
                intent.putExtra("FRAGMENT_ID", R.id.md_statistics);
                startActivity(intent);
            }
        });


        mAdapter = new IncomesAdapter();
        setListAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(false);

        // The totals fetch runs alongside the list load that the base class starts.
        mGetTotalIncomesTask = new GetTotalIncomesTask();
        mGetTotalIncomesTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }

    /**
     * Requires totalIncoms to be non-null; its only caller here checks this before calling.
     */
    protected void onGetIncomesFinish() {
        if (mHeaderView != null) {
            mCharts[0] = (PieChart) mHeaderView.findViewById(R.id.pcBranchIncomes);
            mCharts[1] = (PieChart) mHeaderView.findViewById(R.id.pcSubBranchIncomes);
            mCharts[2] = (PieChart) mHeaderView.findViewById(R.id.pcMyReward);
            strings = new String[3];
            // Locale.US fixes '.' as the decimal point, so Float.parseFloat below can read these
            // strings back.
            strings[0] = String.format(Locale.US, "%.2f", totalIncoms.getrProfit());
            strings[1] = String.format(Locale.US, "%.2f", totalIncoms.getrProfit_2());
            strings[2] = String.format(Locale.US, "%.2f", totalIncoms.getMyReward());

            for (int i = 0; i < mCharts.length; i++) {
                setUpChart(mCharts[i], strings[i]);
                // With a zero total each ring is drawn as 0 of 200, giving a full grey ring
                // instead of two empty slices.
                if ((float) totalIncoms.getTotal() == 0) {
                    setDataValue(mCharts[i], 0, 200);
                    continue;
                }
                // Each ring shows its share of the total: a value of 12.35 out of 100 gives slices
                // of 12.35 and 87.65.
                setDataValue(mCharts[i], Float.parseFloat(strings[i]), (float) totalIncoms.getTotal());
            }

            // These amounts use the default locale, unlike the chart strings above.
            tvTotalIncomes.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>" + getString(R.string.rmbSign) + String.format("%.2f", totalIncoms.getTotal()) + "</strong></big></big></font><br>总收入</br>"));
            tvThisIncomes.setText(Html.fromHtml("自营店收益<font color=#FF888888><big><big><br><strong>" + String.format("%.2f", totalIncoms.getsProfit()) + "</strong></br></big></big></font><br>" + getString(R.string.rmbSign) + "</br>"));
            tvBalance.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>" + getString(R.string.rmbSign) + String.format("%.2f", totalIncoms.getBalance()) + "</strong></big></big></font><br>余额</br>"));
            tvMoneyOut.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>" + getString(R.string.rmbSign) + String.format("%.2f", totalIncoms.getMoneyOut()) + "</strong></big></big></font><br>提现</br>"));
        }
    }

    @Override
    protected void onGetBrandIncomesFinish(int brandCount) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads both the totals and the list whatever resultCode the withdraw screen returned.
        if (requestCode == REQ_WITHDRAW) {
            mGetTotalIncomesTask = new GetTotalIncomesTask();
            mGetTotalIncomesTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
            resetToRefresh(R.string.loadingData);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mGetTotalIncomesTask != null) {
            // cancel(true) stops the last-started fetch so its result is not applied after the
            // fragment is gone.
            mGetTotalIncomesTask.cancel(true);
        }
    }


    /**
     * Inner class, so onPostExecute can write totalIncoms and update the header directly.
     */
    class GetTotalIncomesTask extends AsyncTask<Void, Void, String> {

        public GetTotalIncomesTask() {
            setContext_(getActivity());
        }

        @Override
        protected String doInBackground(Void... params) {
            String result;
            try {
                // Sends the myprofit request with the current user's id and user type; the third
                // argument to OkHttpTools.toString is passed as 1.
                result = OkHttpTools.toString("http://server.shop.example/json/index.ashx", getParams("aim", "myprofit", "userid", Const.user(getActivity()).getId(), "type", Const.user(getActivity()).getUserType() + ""), 1);
            } catch (IOException e) {
                // An IOException becomes the NET_ERROR result, so onPostExecute always receives a
                // string.
                result = NET_ERROR;
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String s) {
            ResultStatus rs = getResultStatus(s);
            // The whole response body is parsed as TotalIncoms only when its status is OK.
            if (rs.isStatusOK()) {
                Gson gson = new Gson();
                try {
                    totalIncoms = gson.fromJson(s, TotalIncoms.class);
                    if (totalIncoms != null) {
                        onGetIncomesFinish();
                    }
                } catch (JsonSyntaxException e) {
                    // A malformed body keeps totalIncoms at its previous value and sets the JSON
                    // error message on rs.
                    rs.setMsg(getString(R.string.jsonError));
                    e.printStackTrace();
                }
            }
            // The loading indicator is dismissed on success and failure alike.
            dismissLoading();
            super.onPostExecute(s);
        }


    }

    /**
     * Configures a ring chart with its value as centre text; setDataValue must follow to supply
     * the slices.
     */
    private void setUpChart(PieChart pieChart, String value) {
        pieChart.setUsePercentValues(true);
        pieChart.setHighlightEnabled(false);
        pieChart.setCenterText(value + "\n" + getString(R.string.rmbSign));
        pieChart.setRotationEnabled(false);
        pieChart.setRotationAngle(0);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setDrawCenterText(true);
        pieChart.setCenterTextColor(Color.WHITE);
        pieChart.setHoleRadius(73f);
        pieChart.setHoleColorTransparent(true);
        pieChart.setTransparentCircleRadius(61f);
        pieChart.setDescription("");
        // This replaces the rotation of 0 set above; the later call wins.
        pieChart.setRotationAngle(-90);
        //不显示图例
        Legend legend = pieChart.getLegend();
        legend.setEnabled(false);

        pieChart.setCenterTextSize(14f);
        // Animates over 1500 ms along the Y axis.
        pieChart.animateY(1500, Easing.EasingOption.EaseOutBack);
    }

    /**
     * Builds two slices, value and total minus value: 30 of 120 gives 30 and 90, drawn as 25% and
     * 75% because setUpChart turns on percent values.
     */
    private void setDataValue(PieChart pieChart, float value, float total) {
        ArrayList<Entry> yVals1 = new ArrayList<>();
        ArrayList<String> xVals = new ArrayList<>();
        yVals1.add(new Entry(value, 0));
        yVals1.add(new Entry(total - value, 1));
        // One empty x label for each of the two entries, so no slice text is drawn.
        for (int i = 0; i < 2; i++) {
            xVals.add("");
        }
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(3f);
        dataSet.setDrawValues(false);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // Colour is picked by comparing against the array slots by reference, so any chart other
        // than the first two gets the third colour.
        if (pieChart == mCharts[0]) {
            colors.add(Color.argb(255, 61, 162, 180));
        } else if (pieChart == mCharts[1]) {
            colors.add(Color.argb(255, 246, 190, 0));
        } else {
            colors.add(Color.argb(255, 246, 69, 147));
        }
        // The remainder slice is always a semi-transparent grey (alpha 180).
        colors.add(Color.argb(180, 170, 170, 170));
        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        pieChart.setData(data);

        // Clears any highlighted slice before the chart is redrawn.
        pieChart.highlightValues(null);

        pieChart.invalidate();
    }
}
