/*
 * Shows server search results for the keyword, type and brand filters passed in the launching
 * Intent as an expandable list with one group per goods class. onCreate copies the filters into
 * fields. A GetSearchGoodsTask sends them with a page index, parses the reply into SearchGoods and
 * regroups it into expGoods through SearchGoods.GetSearchGoods. ExpLVAdapter reads expGoods on
 * every call. It renders each group header from its first item's class code and each child either
 * as a goods row or as a "more" footer that opens the full listing for that class with the same
 * filters.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.model.SearchGoods;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.sync.model.GoodsClass;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseFragment;
import com.velreren.os.AsyncTask;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomePageSearchGoodsFragemeent extends BaseFragment {
    /**
     * Filter values sent to the server. They start empty, but onCreate overwrites the first three
     * with getStringExtra, which gives null when the Intent lacks that extra.
     */
    protected String mTypes = "";
    protected String mBrands = "";
    protected String mKeywords = "";
    protected String mFunctions = "";
    protected String mOrderBy = "";
    /**
     * Only WELFARE changes the request: it sends a fixed seller value instead of the current
     * user's id.
     */
    protected GoodsClass mGoodsClass = GoodsClass.NORMAL;
    /**
     * Outer list is the groups, inner lists their children. getGroupView reads element 0 of each
     * group, so no group may be empty.
     */
    protected ArrayList<ArrayList<SearchGoods>> expGoods = new ArrayList<ArrayList<SearchGoods>>();
    /**
     * The adapter holds no data of its own, so replacing expGoods and calling notifyDataSetChanged
     * is enough to refresh the list.
     */
    protected ExpLVAdapter mAdapter = new ExpLVAdapter();

    public GetHomePageSearchGoodsFragemeent() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the search filters before any view is built, so a task started later already sees
        // them.
        mKeywords = getActivity().getIntent().getStringExtra("keywords");
        mTypes = getActivity().getIntent().getStringExtra("types");
        mBrands = getActivity().getIntent().getStringExtra("brands");
        String brandNames = getActivity().getIntent().getStringExtra("brandNames");
        String typeNames = getActivity().getIntent().getStringExtra("typeNames");
    }

    /**
     * Loads one page of search results. The constructor calls showLoading, and onPostExecute
     * dismisses it, so build and run the task from the main thread.
     */
    protected class GetSearchGoodsTask extends AsyncTask<Void, Void, String> {
        private int pageIndex;

        public GetSearchGoodsTask(int pageIndex) {
            this.context_ = getActivity();
            this.pageIndex = pageIndex;
            showLoading();
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Flat array of alternating name/value pairs passed to getParams. The page size is
            // fixed at 24, and index is the 1-based page requested.
            ArrayList<BasicNameValuePair> myParams = getParams(new String[]{"aim", "getproduct", "userid", "", "seller", mGoodsClass == GoodsClass.WELFARE ? "559507290001" : String.valueOf(Const.user(context_).getId()), "use", "", "brand", mBrands, "category", mTypes, "key", mKeywords, "functions",
                    mFunctions, "size", "24", "index", String.valueOf(pageIndex), "orderBy",
                    mOrderBy, "allClass", "1"});
            String myResult;
            try {
                myResult = OkHttpTools.toString("http://shop-api.example/json/index.ashx", myParams, 1);
            } catch (Exception e) {
                // Any network or I/O failure becomes NET_ERROR, so onPostExecute always receives a
                // string to pass through getResultStatus.
                myResult = NET_ERROR;
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            ResultStatus rs = getResultStatus(result);
            ArrayList<SearchGoods> products = null;
            if (rs.isStatusOK()) {
                try {
                    JSONObject json = new JSONObject(result);

                    // The server's error text becomes the default toast text, even when status is
                    // true.
                    rs.setMsg(json.getString("error"));
                    if (json.getBoolean("status")) {
                        products = ResourceMaker.parseSearchGoods(json);
                    }
                    // Only an empty parsed list changes the message: page 1 gets the no-goods
                    // text, while any later page (for example pageIndex 3) gets noMoreGoods.
                    if (products != null && products.size() == 0) {
                        if (pageIndex == 1) {
                            rs.setMsg("暂无相关商品哦~");
                        } else {
                            rs.setMsg(context_.getString(R.string.noMoreGoods));
                        }
                    }
                } catch (JSONException e) {
                    // The parse failure is shown as a toast, and products stays null, so the list
                    // keeps its previous contents.
                    rs.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();
                }
            }
            dismissLoading();
            // Shown after every request, whether it succeeded, failed or returned nothing.
            makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
            // Skipped when the fragment is detached, or when products is null (bad status, failed
            // request or bad JSON). A successful page replaces expGoods entirely rather than
            // appending to it.
            if (getActivity() != null && products != null) {
                expGoods = SearchGoods.GetSearchGoods(products, getActivity());
                mAdapter.notifyDataSetChanged();
            }
            super.onPostExecute(result);
        }

    }


    /**
     * Reads expGoods directly. Group and child ids are plain positions, which is why hasStableIds
     * returns false.
     */
    class ExpLVAdapter extends BaseExpandableListAdapter {
        private class ViewHolder {
            public TextView tvName;
        }

        @Override
        public int getGroupCount() {
            return expGoods.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return expGoods.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return expGoods.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return expGoods.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // A group's class is taken from its first child, so all children of a group are
            // assumed to share it.
            SearchGoods goods = expGoods.get(groupPosition).get(0);
            ViewHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_expsearch, null);

                holder = new ViewHolder();

                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvName.setVisibility(View.VISIBLE);
            String title = null;
            // Maps class codes "0" to "3" to section titles. Any other code leaves title null,
            // which TextView shows as empty text.
            if (goods.getClasss().equals("0")) {
                title = getString(R.string.professional_goods);
            }
            if (goods.getClasss().equals("1")) {
                title = getString(R.string.shopkeeper_welfare);
            }
            if (goods.getClasss().equals("2")) {
                title = getString(R.string.brand_sale);
            }
            if (goods.getClasss().equals("3")) {
                title = getString(R.string.bonded_goods);
            }
            holder.tvName.setText(title);

            ((ExpandableListView) parent).expandGroup(groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            final SearchGoods goods = expGoods.get(groupPosition).get(childPosition);
            ViewHolder2 holder2 = null;
            // A child whose id is "footer" marks the "more" row. A new TextView is built for it
            // every time, and the recycled view is ignored.
            if (goods.getId().equals("footer")) {
                convertView = new TextView(getActivity());
                TextView textView = (TextView) convertView;
                textView.setText(R.string.more);
                textView.setBackgroundColor(Color.WHITE);
                textView.setTextColor(Color.parseColor("#ff298DFE"));
                textView.setGravity(Gravity.CENTER);
                int tenDp = (int) getResources().getDimension(R.dimen.ten_dp);
                textView.setPadding(tenDp, tenDp, tenDp, tenDp);
                textView.setOnClickListener(new View.OnClickListener() {
                                               @Override
                                               public void onClick(View v) {
                                                   Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                                                   // Chooses which fragment WXEntryActivity opens for
                                                   // this class. With an unknown code FRAGMENT_ID is
                                                   // not set, but the filters are still passed.
                                                   switch (goods.getClasss()) {
                                                       case "0":
                                                           intent.putExtra("FRAGMENT_ID", R.id.professional_goods);
                                                           break;
                                                       case "1":
                                                           intent.putExtra("FRAGMENT_ID", R.id.shopkeeper_welfare);
                                                           break;
                                                       case "2":
                                                           intent.putExtra("FRAGMENT_ID", R.id.brand_sale);
                                                           break;
                                                       case "3":
                                                           intent.putExtra("FRAGMENT_ID", R.id.bonded_goods);
                                                           break;
                                                   }
                                                   intent.putExtra("typeId", mTypes);
                                                   intent.putExtra("brandId", mBrands);
                                                   intent.putExtra("searchText", mKeywords);
                                                   startActivity(intent);
                                               }
                                           }
                );

                return convertView;
            } else {
                // A recycled footer is a bare TextView without a ViewHolder2 tag, so it must be
                // replaced by a freshly inflated goods row.
                if (convertView == null || convertView instanceof TextView) {
                    convertView = getActivity().getLayoutInflater().inflate(R.layout.item_goods, null);

                    holder2 = new ViewHolder2();

                    holder2.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
                    holder2.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    holder2.tvSize = (TextView) convertView.findViewById(R.id.tvSize);
                    holder2.tvFinalPrice = (TextView) convertView.findViewById(R.id.tvFinalPrice);
                    holder2.tvMarketPrice = (TextView) convertView.findViewById(R.id.tvMarketPrice);
                    holder2.tvSaleInfo = (TextView) convertView.findViewById(R.id.tvSaleInfo);
                    holder2.checbox = (CheckBox) convertView.findViewById(R.id.checbox);
                    holder2.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
                    holder2.tvShare = (CheckBox) convertView.findViewById(R.id.tvShare);
                    holder2.tvK = (TextView) convertView.findViewById(R.id.tvK);
                    holder2.tvZheKou = (TextView) convertView.findViewById(R.id.tvZheKou);
                    holder2.lineM = convertView.findViewById(R.id.lineM);
                    holder2.lineM1 = convertView.findViewById(R.id.lineM1);
                    holder2.rlLayout = (RelativeLayout) convertView.findViewById(R.id.rlLayout);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (ViewHolder2) convertView.getTag();
                }
                holder2.tvTitle.setText(goods.getProductName());
                // No discount is shown when a price is missing, not a number or the market price is zero.
                String zheKouText = "";
                try {
                    // Discount in tenths: a final price of 80 and a market price of 100 give 0.8 ×
                    // 10 = 8.0, shown as "8.0折".
                    Double zheKou = Double.parseDouble(goods.get_finalPrice()) / Double.parseDouble(goods.get_marketPrice()) * 10;
                    if (!zheKou.isNaN() && !zheKou.isInfinite())
                        zheKouText = String.format("%.1f", zheKou) + "折";
                } catch (NumberFormatException | NullPointerException e) {
                }
                holder2.tvZheKou.setText(zheKouText);
                holder2.tvSize.setText(Html.fromHtml(getString(R.string.size) + "<font color=#FF444444>" + goods.get_size() + "</font>"));
                holder2.tvK.setText(Html.fromHtml(getString(R.string.stock_) + "<font color=#FF444444>" + goods.get_number() + "</font>"));
                holder2.tvFinalPrice.setText(Html.fromHtml(getString(R.string.weiShanPrice_) + "<font color=#F1007E><big><big><strong>" + getString(R.string.rmbSign) + goods.get_finalPrice() + "</strong></big></big></font>"));
                holder2.tvMarketPrice.setText(getString(R.string.rmbSign) + goods.get_marketPrice());
                // setFlags replaces all paint flags, so anti-aliasing is set again together with
                // the strike-through.
                holder2.tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // The image path is relative to Const2.IMG_HOST, and the placeholder shows while
                // Picasso loads it.
                Picasso.with(getActivity()).load(Const2.IMG_HOST + goods.getMainImgUrl()).placeholder(R.drawable.product_placeholder).into(holder2.ivPic);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap on a goods row opens its detail page through a share URL built
                        // from the goods id and class code.
                        String url = Urls.getGoodsShareUrl(getActivity(), goods.getId(), goods.getClasss());
                        Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
                        intent.putExtra("FRAGMENT_ID", R.id.goodsItem);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Child taps are handled by the click listeners set on each row, not by list
            // selection.
            return false;
        }

        /**
         * Caches the view lookups of one item_goods row, which is stored as the row's tag.
         */
        private class ViewHolder2 {
            public RelativeLayout rlLayout;
            public ImageView ivPic;
            public TextView tvTitle;
            public TextView tvSize;
            public TextView tvFinalPrice;
            public TextView tvMarketPrice;
            public TextView tvSaleInfo;
            public TextView tvCopy;
            public CheckBox checbox;
            public CheckBox tvShare;
            public TextView tvK;
            public View lineM;
            public View lineM1;
            public TextView tvZheKou;
        }
    }
}
