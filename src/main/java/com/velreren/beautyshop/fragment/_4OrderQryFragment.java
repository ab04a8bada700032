/*
 * Shows an order query screen with a header holding a keyword box and start/end date pickers, a
 * horizontally scrolling row of status tabs and an order list supplied by the GetOrdersFragment
 * base. Filter edits write the shared fields mKeywords, mStartDate, mEndDate and mOrderTypeOut.
 * Every reload starts from resetToRefresh, either directly on a tab change or through
 * searchClicked, which first checks that the date range is complete and ordered. Each clear button
 * is visible only while its field holds text.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePickerDialog;

/**
 * Adds search and filter controls on top of the order list that the base class loads from the
 * shared filter fields.
 */
public class _4OrderQryFragment extends GetOrdersFragment {

    @Override
    protected String getEmptyText() {
        return getString(R.string.noRelativeDatas_ptrRetry);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutCompat headerView = (LinearLayoutCompat) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_header, null);
        HorizontalScrollView stickyView = (HorizontalScrollView) getActivity().getLayoutInflater().inflate(R.layout.fr_orderqry_sticky, null);
        // Registers the header and the tab row with the list and keeps the returned empty view in
        // mEmptyView for the base class.
        this.mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(headerView, stickyView, getPauseOnScrollListener());

        final EditText etKeywords = (EditText) headerView.findViewById(R.id.etKeywords);
        final View ibClearKeywords = headerView.findViewById(R.id.ibClearKeywords);

        TextView tvSearch = (TextView) headerView.findViewById(R.id.tvSearch);
        // The search label, both date fields and nothing else share clickListenter, which
        // dispatches on view id.
        tvSearch.setOnClickListener(clickListenter);

        ibClearKeywords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etKeywords.setText("");
                mKeywords = "";
                // Passing true lets a half-filled or reversed date range raise a toast instead of
                // failing silently.
                searchClicked(true);
            }
        });

        etKeywords.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is copied on every keystroke but no search runs until the search
                // label or the keyboard's search action is used.
                mKeywords = s.toString();
                if (s.length() > 0) {
                    ibClearKeywords.setVisibility(View.VISIBLE);
                } else {
                    ibClearKeywords.setVisibility(View.GONE);
                }
            }
        });

        etKeywords.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchClicked(true);
                }
                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // still runs after the search.
                return false;
            }
        });

        final TextView tvStartDate = (TextView) headerView.findViewById(R.id.tvStartDate);
        final TextView tvEndDate = (TextView) headerView.findViewById(R.id.tvEndDate);
        final View ibClearStartDate = headerView.findViewById(R.id.ibClearStartDate);
        final View ibClearEndDate = headerView.findViewById(R.id.ibClearEndDate);
        tvStartDate.setOnClickListener(clickListenter);
        tvEndDate.setOnClickListener(clickListenter);

        ibClearStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStartDate.setText("");
                mStartDate = "";
                // Passing false suppresses the toast: clearing the start date while an end date
                // remains gives startDateIsEmpty, so nothing reloads and nothing is shown.
                searchClicked(false);
            }
        });

        ibClearEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvEndDate.setText("");
                mEndDate = "";
                searchClicked(false);
            }
        });

        // Visibility follows the text, so the setText("") calls in the clear handlers and in the
        // tab listener also hide the clear buttons.
        tvStartDate.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ibClearStartDate.setVisibility(View.VISIBLE);
                } else {
                    ibClearStartDate.setVisibility(View.GONE);
                }
            }
        });

        tvEndDate.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    ibClearEndDate.setVisibility(View.VISIBLE);
                } else {
                    ibClearEndDate.setVisibility(View.GONE);
                }
            }
        });

        RadioGroup radioGroup = (RadioGroup) stickyView.findViewById(R.id.contentView);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id not listed here leaves mOrderTypeOut at its previous value.
                switch (checkedId) {
                    case R.id.tvAll:
                        mOrderTypeOut = GetOrdersFragment.OrderTypeOut.ALL;
                        break;
                    case R.id.tvNonPayment:
                        mOrderTypeOut = GetOrdersFragment.OrderTypeOut.NonPayment;
                        break;
                    case R.id.tvWaitDelivery:
                        mOrderTypeOut = GetOrdersFragment.OrderTypeOut.WaitDelivery;
                        break;
                    case R.id.tvWaitSign:
                        mOrderTypeOut = GetOrdersFragment.OrderTypeOut.WaitSign;
                        break;
                    case R.id.tvCompleted:
                        mOrderTypeOut = GetOrdersFragment.OrderTypeOut.Completed;
                        break;
                    case R.id.tvReturning:
                        mOrderTypeOut = OrderTypeOut.Returned;
                        break;
                    case R.id.tvReturnSuccess:
                        mOrderTypeOut = OrderTypeOut.ReturnSuccess;
                        break;
                }

                // A tab change drops the keyword and both dates, so the reloaded list is filtered
                // by status alone.
                etKeywords.setText("");
                mKeywords = "";
                tvStartDate.setText("");
                mStartDate = "";
                tvEndDate.setText("");
                mEndDate = "";

                View v = group.findViewById(checkedId);
                // Centres the checked tab on screen: with left 600, width 200 and displayWidth
                // 1080 the scroll x is 600 - 540 + 100 = 160.
                stickyView.smoothScrollTo(v.getLeft() - Const2.displayWidth / 2 + v.getWidth() / 2, 0);
                resetToRefresh(R.string.loadingData);
            }
        });
        // The adapter is set only after the header views are attached to the list.
        mAdapter = new OrdersAdapter();
        setListAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(false);
        PControler.setOldNum(getActivity(), R.id.order_qry);
    }

    /**
     * Validates the date range, then reloads. Both dates set requires start not later than end.
     * Exactly one set is rejected with a message naming the missing one. Neither set reloads with
     * no date filter. When isMakeToast is false, a rejected range is dropped with no message.
     */
    private void searchClicked(boolean isMakeToast) {
        boolean isOK = true;
        int msgId = 0;
        if (PControler2.isNotEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)) {
            // The picker writes months and days without zero padding, such as "Y-3-5"; the default
            // lenient parsing of SimpleDateFormat still reads these as numbers.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date startDate = df.parse(mStartDate);
                Date endDate = df.parse(mEndDate);
                if (startDate.getTime() > endDate.getTime()) {
                    isOK = false;
                    msgId = R.string.endDateCanNotSmaller;
                }
            } catch (ParseException e) {
                // A parse failure leaves isOK true, so the search still proceeds.
                e.printStackTrace();
            }

        } else if (PControler2.isEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)) {
            isOK = false;
            msgId = R.string.startDateIsEmpty;
        } else if (PControler2.isNotEmpty(mStartDate) && PControler2.isEmpty(mEndDate)) {
            isOK = false;
            msgId = R.string.endDateIsEmpty;
        }
        if (isOK) {
            resetToRefresh(R.string.loadingData);
        } else if (isMakeToast) {
            PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_LONG);
        }
    }

    /**
     * Handles the search label and both date fields; the view id chooses the branch.
     */
    private View.OnClickListener clickListenter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvSearch:
                    searchClicked(true);
                    break;
                case R.id.tvStartDate:
                    // The empty statement falls through, so both date fields open the same picker.
                    ;
                case R.id.tvEndDate:
                    // The picker opens on today's date, not on the date already shown in the
                    // field.
                    Calendar c = Calendar.getInstance();
                    // onDateSet receives a zero-based month, so it adds 1; the view that was
                    // clicked receives the text and decides which date field is stored.
                    DatePickerDialog dpdialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(net.simonvt.datepicker.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                    ((TextView) v).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                    switch (v.getId()) {
                                        case R.id.tvStartDate:
                                            mStartDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            // Each picked date runs the check without a toast, so
                                            // picking only the start date does not complain about
                                            // the missing end date.
                                            searchClicked(false);
                                            break;
                                        case R.id.tvEndDate:
                                            mEndDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                            searchClicked(false);
                                            break;
                                    }
                                }
                            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)
                    );
                    AlertUtils.show(dpdialog);
                    break;
            }
        }
    };
}
