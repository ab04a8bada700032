/*
 * Pages through the user's money records from the server and shows them as a list. Refresh always
 * asks for page 1, and load-more asks for the page after mPageIndex, both on
 * Const2.LIMITED_TASK_EXECUTOR2. Each GetIncomesTask captures the current mIncomeType, sends its
 * type code and passes the parsed records, or null on failure, with a message to onGetDatasFinish.
 * IncomesAdapter renders the records, using the same type to choose the sign and whether to show
 * the relation name.
 */
package com.velreren.beautyshop.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.Income;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetIncomesFragment extends BaseLoaderPtrListFragment<Income> {
    /**
     * Selects which kind of record is requested. Each task copies it at construction, so a change
     * only affects tasks created afterwards.
     */
    protected IncomeType mIncomeType = IncomeType.INCOME;

    @Override
    protected void startRefreshTask() {
        mRefreshTask = new GetIncomesTask(1);
        mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
    }

    @Override
    protected void startLoadMoreTask() {
        // mPageIndex is the last page loaded by the base class: after pages 1 and 2 this requests
        // page 3.
        mLoadMoreTask = new GetIncomesTask(mPageIndex + 1);
        mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2, new Void[0]);
    }

    /**
     * type is sent to the server and compared in the adapter. titleId names the record kind in the
     * empty-list messages.
     */
    protected enum IncomeType {
        ALL(0, R.string.all), INCOME(1, R.string.income_detail), WITHDRAW(2,
                R.string.withdraw_detail), MYREWARD(3, R.string.myReward_detail);
        public int type;
        public int titleId;

        IncomeType(int type, int titleId) {
            this.type = type;
            this.titleId = titleId;
        }
    }

    protected class GetIncomesTask extends AsyncTask<Void, Void, String> {
        private int pageIndex;
        private IncomeType taskType;

        public GetIncomesTask(int pageIndex) {
            this.context_ = getActivity();
            this.pageIndex = pageIndex;
            // Captured here so the request type and the empty-list title stay consistent even if
            // mIncomeType changes while the request runs.
            this.taskType = mIncomeType;
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Alternating name/value pairs with a fixed page size of 24 and a 1-based page index.
            ArrayList<BasicNameValuePair> myParams = getParams(new String[]{"aim", "profitList",
                    "userid", String.valueOf(Const.user(context_).getId()), "type",
                    String.valueOf(taskType.type), "pagesize", "24", "modify", "1",
                    "pageindex", String.valueOf(pageIndex)});
            String myResult;
            try {
                myResult = OkHttpTools.toString("https://shop-api.example/json/index.ashx",
                        myParams, 1);
            } catch (Exception e) {
                myResult = NET_ERROR;
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            ResultStatus rs = getResultStatus(result);
            ArrayList<Income> incomes = null;
            if (rs.isStatusOK()) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json.getBoolean("status")) {
                        JSONArray jsonArray = json.getJSONArray("data");
                        incomes = ResourceMaker.parseIncomes(jsonArray);
                        // An empty page 1 uses no_detail with the record title. An empty later
                        // page uses noMore_detail.
                        if (incomes != null && incomes.size() == 0) {
                            String title = context_.getString(taskType.titleId);
                            if (pageIndex == 1) {
                                rs.setMsg(context_.getString(R.string.no_detail, title));
                            } else {
                                rs.setMsg(context_.getString(R.string.noMore_detail, title));
                            }
                        }
                    } else {
                        // When status is false, incomes stays null and the server's errormsg
                        // becomes the message.
                        rs.setMsg(json.getString("errormsg"));
                    }
                } catch (JSONException e) {
                    rs.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();

                }
            }
            // Skipped once the fragment is detached. Otherwise the base fragment receives the
            // records, or null, together with the message.
            if (getActivity() != null) {
                onGetDatasFinish(incomes, rs.getMsg());
            }
            super.onPostExecute(result);
        }

    }

    // 交易明细列表的适配器
    protected class IncomesAdapter extends
            BaseLoaderPtrListFragment<Income>.BaseLoaderDataAdapter {
        private ArrayList<Income> incomes = new ArrayList<Income>(0);

        public IncomesAdapter() {
            super(0);
        }

        @Override
        public void setDatas(ArrayList<Income> incomes) {
            // Keeps the given list itself, so later addDatas and clearDatas calls change that same
            // list.
            this.incomes = incomes;
            notifyDataSetChanged();
        }

        @Override
        public void addDatas(ArrayList<Income> incomes) {
            this.incomes.addAll(incomes);
            notifyDataSetChanged();
        }

        @Override
        public void clearDatas() {
            this.incomes.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return incomes.size();
        }

        @Override
        public Object getItem(int position) {
            return incomes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Income income = incomes.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(
                        R.layout.item_income, parent, false);
                holder = new ViewHolder();
                holder.tvProfit = (TextView) convertView.findViewById(R.id.tvProfit);
                holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tvCreateTime);
                holder.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
                holder.tvRelationName = (TextView) convertView
                        .findViewById(R.id.tvRelationName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String rmbSign = getString(R.string.rmbSign);
            holder.tvProfit.setVisibility(View.VISIBLE);
            // Records without a type take the current mIncomeType. Under ALL the type stays 0, so
            // the row gets a "-" sign.
            if (income.getType() == 0) {
                income.setType(mIncomeType.type);
            }
            // Only type 1 is shown as a gain. Types 0, 2, 3 and any others get "-".
            holder.tvProfit.setText((income.getType() == 1 ? "+" : "-") + rmbSign
                    + income.getMoney());
            holder.tvCreateTime.setText(income.getDate());
            holder.tvRemark.setText(income.getRemark());
            // Rows of type 2 have no relation name, so that field is hidden instead of showing
            // stale text from a recycled row.
            if (income.getType() == 2) {
                holder.tvRelationName.setVisibility(View.GONE);
            } else {
                holder.tvRelationName.setVisibility(View.VISIBLE);
                holder.tvRelationName.setText(income.getRelationName());
            }

            return convertView;
        }

        @Override
        protected void onClick(View v) {
        }

        private class ViewHolder {
            public TextView tvProfit;
            public TextView tvCreateTime;
            public TextView tvRemark;
            public TextView tvRelationName;
        }
    }

    /**
     * Hook for subclasses that report a count of brand income records.
     */
    protected abstract void onGetBrandIncomesFinish(int size);
}
