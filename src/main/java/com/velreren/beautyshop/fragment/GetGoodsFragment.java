/*
 * Shows a paged list of goods fetched from a JSON endpoint and lets the user move selected goods
 * on or off shelves, copy a goods link, or share a goods page. The base list class calls
 * startRefreshTask or startLoadMoreTask; GetGoodsTask posts the filter fields and hands parsed
 * goods to onGetDatasFinish, which feeds GoodsAdapter. Row clicks fill mSelectedSet, which the
 * menu action view counts; tapping that view runs UseGoodsTask on the selection. Subclasses decide
 * the mode through onShelvesType, and sharing goes through an edit dialog whose result returns in
 * onActivityResult.
 */
package com.velreren.beautyshop.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.animation.CircleAnimationUtil;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.ShareModifyDialogFragment;
import com.velreren.beautyshop.model.Goods;
import com.velreren.beautyshop.model.ResourceMaker;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.wxapi.WXPayEntryActivity;
import com.velreren.beautyshopLib.sync.model.GoodsClass;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.beautyshopLib.utils.Prefs;
import com.velreren.beautyshopLib.utils.Urls;
import com.velreren.data.tools.OkHttpTools;
import com.velreren.entity.ResultStatus;
import com.velreren.fragment.BaseLoaderPtrListFragment;
import com.velreren.os.AsyncTask;
import com.velreren.share.ShareItem;
import com.velreren.share.ShareTools;
import com.velreren.utils.Const2;
import com.velreren.utils.Log;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onShelvesType; every label, icon, visibility and request choice below branches
 * on isOnShelves and on mGoodsClass.
 */
public abstract class GetGoodsFragment extends BaseLoaderPtrListFragment<Goods> {
    /**
     * Request code given to the share edit dialog so that its edited ShareItem comes back through
     * onActivityResult.
     */
    protected static final int REQ_MODIFY_SHARE = 4;
    protected static final int RQC_EDIT_DATA = 2;
    protected static final int RQC_SEARCH_GOODS = 1;
    /**
     * WELFARE swaps the seller parameter in GetGoodsTask, and any class other than NORMAL removes
     * the row checkbox.
     */
    protected GoodsClass mGoodsClass = GoodsClass.NORMAL;
    /**
     * These filter fields are sent as query parameters by GetGoodsTask on every refresh and
     * load-more.
     */
    protected String mTypes = "";
    protected String mBrands = "";
    protected String mKeywords = "";
    protected String mFunctions = "";
    protected String searchText = "";
    protected String mOrderBy = "";
    protected IWXAPI mWXApi;
    /**
     * Null until onPrepareOptionsMenu runs, so every update of its label checks for null first.
     */
    private TextView mActionLayout;
    /**
     * Created only in the GoodsAdapter constructor and cleared whenever a fresh page 1 replaces
     * the data. UseGoodsTask reads it to build the ids, and rows read it to restore their checked
     * state.
     */
    private Set<Goods> mSelectedSet;
    /**
     * Passed to ShareTools and also given every activity result, whatever the request code.
     */
    private Tencent mTencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity());
        // These replace the empty-string defaults, so an extra missing from the intent leaves the
        // field null. The search text is the query's keywords.
        mTypes = getActivity().getIntent().getStringExtra("typeId");
        mBrands = getActivity().getIntent().getStringExtra("brandId");
        // The chained assignment gives mKeywords and searchText the same value.
        mKeywords = searchText = getActivity().getIntent().getStringExtra("searchText");
    }

    // "1" or an empty type means the list shows goods currently on shelves
    private boolean isOnShelves() {
        // equals is called on the literal, so a null from onShelvesType counts as not on shelves
        // instead of throwing.
        return "1".equals(onShelvesType()) || "".equals(onShelvesType());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu must contain this item, and its action view must be a TextView for the cast to
        // hold.
        MenuItem itemActionLayout = menu.findItem(R.id.iconTextLayout1);
        itemActionLayout.setVisible(true);
        mActionLayout = (TextView) MenuItemCompat.getActionView(itemActionLayout);
        mActionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With goods selected, the tap submits them. Otherwise a toast explains what to
                // do: select goods to take off shelves in on-shelves mode, or add goods or log in
                // in the other mode.
                if (mSelectedSet.size() > 0) {
                    new UseGoodsTask().executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
                } else {
                    if (isOnShelves()) {
                        PControler2.makeToast(getActivity(), R.string.plSOffShelvesFirstly, Toast.LENGTH_LONG);
                    } else {
                        if (PControler.isLogin(getActivity(), false)) {
                            PControler2.makeToast(getActivity(), R.string.plsAddGoodsFirstly, Toast.LENGTH_LONG);
                        } else {
                            PControler2.makeToast(getActivity(), R.string.plsLogin, Toast.LENGTH_LONG);
                        }
                    }
                }
            }
        });
        // Refreshes the label each time the menu is prepared, so a rebuilt menu still shows the
        // current count.
        changeActionViewState();
    }

    private void changeActionViewState() {
        // A null set counts as zero selected, so the label can be set before any adapter exists.
        int i = mSelectedSet == null ? 0 : mSelectedSet.size();
        if (mActionLayout != null) {
            mActionLayout.setText(getActionViewText(i));
        }
    }

    /**
     * For example, in on-shelves mode a checked box reads "selected" and an unchecked one reads
     * "offShelves"; in the other mode both states use R.string.nulls.
     */
    private int getCheckBoxText(boolean isChecked) {
        int i = R.string.nulls;
        if (isChecked) {
            if (isOnShelves()) {
                i = R.string.selected;
            }
        } else {
            if (isOnShelves()) {
                i = R.string.offShelves;
            }
        }
        return i;
    }

    /**
     * On-shelves rows get the cross selector and the other mode gets the add selector, matching
     * the action of taking goods off or putting them on.
     */
    private int getCheckBoxIcon() {
        return isOnShelves() ? R.drawable.bg_check_selected_or_cross_selector : R.drawable.bg_check_selected_or_add_selector;
    }

    private int getCheckBoxBG(boolean isChecked) {
        return isChecked ? R.drawable.ic_putup_selected : R.drawable.ic_putup_normal;
    }

    /**
     * For example, on shelves with 3 selected gives the offShelves text plus "(3)"; off shelves
     * with 0 selected gives the onShelves text alone.
     */
    private String getActionViewText(int seletedSize) {
        return seletedSize > 0 ? isOnShelves() ? getString(R.string.offShelves) + "(" + seletedSize + ")" : getString(R.string.onShelves) + "(" + seletedSize + ")" : isOnShelves() ? getString(R.string.offShelves) : getString(R.string.onShelves);
    }

    @Override
    protected void startRefreshTask() {
        // A refresh always asks for page 1. Building the task already shows the loading indicator.
        mRefreshTask = new GetGoodsTask(1);
        mRefreshTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }

    @Override
    protected void startLoadMoreTask() {
        // Requests the page one past mPageIndex, for example page 3 when mPageIndex is 2.
        mLoadMoreTask = new GetGoodsTask(mPageIndex + 1);
        mLoadMoreTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }

    /**
     * Returned value is sent as the "use" parameter and, when it is "1" or empty, puts the screen
     * in on-shelves mode.
     */
    protected abstract String onShelvesType();

    protected void shareWebUrl(String webUrl, Object imageUri) {
        // Needs both a URL and a logged-in user. The dialog is targeted at this fragment, so the
        // edited item arrives as REQ_MODIFY_SHARE.
        if (webUrl != null && Const.user(getActivity()) != null) {
            ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment.newInstance(new ShareItem(Urls.getWeiXinPayUrl(webUrl), webUrl, imageUri, Const.user(getActivity()).getName(), getString(R.string.thisIsMyBeautyShop_supportMe)));
            shareModifyFragment.setTargetFragment(GetGoodsFragment.this, REQ_MODIFY_SHARE);
            shareModifyFragment.show(getChildFragmentManager(), "shareModifyFragment");
        }
    }

    /**
     * Second step of sharing: runs after the user has edited the item in the dialog.
     */
    protected void shareWebUrl(ShareItem shareItem) {
        if (shareItem != null && shareItem.webUrl != null) {
            new ShareTools(getActivity(), R.drawable.my_beautyshop_normal, mWXApi, mTencent).shareWebUrl(shareItem);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQ_MODIFY_SHARE:
                    // On RESULT_OK the intent is read without a null check, and its "share_item"
                    // extra must hold a ShareItem.
                    ShareItem shareItem = (ShareItem) data.getSerializableExtra("share_item");
                    shareWebUrl(shareItem);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holds the current goods list and binds rows. Selection lives in the fragment's mSelectedSet
     * so that the tasks and the action view can read it.
     */
    protected class GoodsAdapter extends BaseLoaderDataAdapter {
        ViewHolder holder = null;
        private ArrayList<Goods> goodsList = new ArrayList<Goods>(0);

        public GoodsAdapter() {
            super(0);
            // Each new adapter starts with a fresh, empty selection set.
            mSelectedSet = new HashSet<Goods>();
        }

        @Override
        public void setDatas(ArrayList<Goods> goods) {
            // Keeps the caller's list reference rather than a copy, and drops the selection
            // because the old goods may no longer be shown.
            goodsList = goods;
            mSelectedSet.clear();
            changeActionViewState();
            notifyDataSetChanged();
        }

        @Override
        public void addDatas(ArrayList<Goods> goods) {
            // Appending a page keeps the existing selection, unlike setDatas.
            goodsList.addAll(goods);
            notifyDataSetChanged();
        }

        @Override
        public void clearDatas() {
            goodsList.clear();
            notifyDataSetChanged();
        }

        @Override
        public void removeSelectedDatas() {
            // removeAll matches goods by their equals method. The set is cleared only after
            // removal, then the label is reset, and the empty text is shown once nothing is left.
            goodsList.removeAll(mSelectedSet);
            notifyDataSetChanged();
            mSelectedSet.clear();
            changeActionViewState();
            if (isEmpty()) {
                if (mEmptyView == null) {
                    setEmptyText(getEmptyText());
                } else {
                    mEmptyView.setText(getEmptyText());
                }
            }
        }

        @Override
        public int getCount() {
            return goodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return goodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the list position as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Goods mGoods = goodsList.get(position);
            if (convertView == null) {
                // On the first use of a row, the views are found once and the holder is stored as
                // the row's tag; recycled rows reuse it.
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_goods, null);
                holder = new ViewHolder();

                holder.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);

                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvSize = (TextView) convertView.findViewById(R.id.tvSize);

                holder.tvFinalPrice = (TextView) convertView.findViewById(R.id.tvFinalPrice);
                holder.tvMarketPrice = (TextView) convertView.findViewById(R.id.tvMarketPrice);
                holder.tvSaleInfo = (TextView) convertView.findViewById(R.id.tvSaleInfo);

                holder.checbox = (CheckBox) convertView.findViewById(R.id.checbox);
                holder.tvCopy = (TextView) convertView.findViewById(R.id.tvCopy);
                holder.tvShare = (CheckBox) convertView.findViewById(R.id.tvShare);
                holder.tvK = (TextView) convertView.findViewById(R.id.tvK);
                holder.tvZheKou = (TextView) convertView.findViewById(R.id.tvZheKou);

                holder.lineM = convertView.findViewById(R.id.lineM);
                holder.lineM1 = convertView.findViewById(R.id.lineM1);
                holder.rlLayout = (RelativeLayout) convertView.findViewById(R.id.rlLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.rlLayout.setVisibility(View.VISIBLE);
            holder.tvTitle.setText(mGoods.getName());

            // Discount in tenths: for example, a weiShan price of 68 and a market price of 100
            // give 6.8 and the text "6.8折". Both prices are parsed as doubles, and a non-numeric
            // price throws NumberFormatException.
            Double zheKou = (Double.parseDouble(mGoods.getWeiShanPrice())/Double.parseDouble(mGoods.getMarketPrice()))*10;
            holder.tvZheKou.setText(String.format("%.1f",zheKou)+"折");

            holder.tvSize.setText(Html.fromHtml(getString(R.string.size) + "<font color=#FF444444>" + mGoods.getSize() + "</font>"));
            holder.tvK.setText(Html.fromHtml(getString(R.string.stock_) + "<font color=#FF444444>" + mGoods.getStock() + "</font>"));

            holder.tvFinalPrice.setText(Html.fromHtml(getString(R.string.weiShanPrice_) + "<font color=#F1007E><big><big><strong>" + getString(R.string.rmbSign) + mGoods.getWeiShanPrice() + "</strong></big></big></font>"));
            holder.tvMarketPrice.setText(getString(R.string.rmbSign) + mGoods.getMarketPrice());
            // setFlags replaces all paint flags with strike-through plus anti-aliasing, which
            // crosses out the market price.
            holder.tvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {
                holder.tvSaleInfo.setVisibility(View.GONE);
            } else {
                holder.tvSaleInfo.setVisibility(View.GONE);
            }
            // The image URL is IMG_HOST followed by the goods' relative path. The placeholder
            // shows until the image loads.
            Picasso.with(getActivity()).load(Const2.IMG_HOST + mGoods.getMainImgUrl()).placeholder(R.drawable.product_placeholder).into(holder.ivPic);

            holder.checbox.setVisibility(View.VISIBLE);
            // The id-keyed tag carries the Goods that onClick reads back. The plain tag carries
            // the image view that starts the selection animation.
            holder.checbox.setTag(holder.checbox.getId(), mGoods);
            holder.checbox.setTag(holder.ivPic);
            holder.checbox.setCompoundDrawablesWithIntrinsicBounds(getCheckBoxIcon(), 0, 0, 0);
            // Recycled rows keep their old checked state, so it is reset from mSelectedSet on
            // every bind.
            if (mSelectedSet != null && mSelectedSet.contains(mGoods)) {
                holder.checbox.setChecked(true);
            } else {
                holder.checbox.setChecked(false);
            }
            // The text is chosen after the checked state is set, so it matches the restored state.
            holder.checbox.setText(getCheckBoxText(holder.checbox.isChecked()));
            holder.checbox.setOnClickListener(clickListener);
            // In off-shelves NORMAL mode the checkbox and separators turn INVISIBLE, which keeps
            // their space in the layout.
            if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {// 上架中没有
                holder.checbox.setVisibility(View.INVISIBLE);

                holder.lineM.setVisibility(View.INVISIBLE);
                holder.lineM1.setVisibility(View.INVISIBLE);
            }

            holder.tvCopy.setTag(holder.tvCopy.getId(), mGoods);
            holder.tvShare.setTag(holder.tvShare.getId(), mGoods);
            // Only in off-shelves NORMAL mode does tvShare become a selection toggle that mirrors
            // the checkbox: same tags, checked state from the set, and checkbox text.
            if (isOnShelves() || mGoodsClass != GoodsClass.NORMAL) {
            } else {// 上架中没有
                holder.tvShare.setVisibility(View.VISIBLE);
                holder.tvShare.setTag(holder.tvShare.getId(), mGoods);
                holder.tvShare.setTag(holder.ivPic);
                holder.tvShare.setBackgroundResource(R.drawable.press_jinhuo);
                if (mSelectedSet != null && mSelectedSet.contains(mGoods)) {
                    holder.tvShare.setChecked(true);
                } else {
                    holder.tvShare.setChecked(false);
                }
                holder.tvShare.setText(getCheckBoxText(holder.tvShare.isChecked()));
                holder.tvShare.setOnClickListener(clickListener);

            }

            holder.tvCopy.setText(R.string.copyAddress1);
            holder.tvCopy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_link_gray, 0, 0, 0);
            holder.tvCopy.setOnClickListener(clickListener);
            if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {// 上架中没有
                holder.tvCopy.setVisibility(View.INVISIBLE);
            }

            holder.tvShare.setOnClickListener(clickListener);
            // Any class other than NORMAL removes the checkbox entirely, overriding the visibility
            // set above.
            if (mGoodsClass != GoodsClass.NORMAL) {
                holder.checbox.setVisibility(View.GONE);
            }

            // Row clicks reach the goodsItem case only when the row root's id is R.id.goodsItem,
            // because the dispatch and the Goods tag both use convertView.getId().
            convertView.setOnClickListener(clickListener);
            convertView.setTag(convertView.getId(), mGoods);
            return convertView;
        }

        @TargetApi(16)
        @Override
        protected void onClick(View v) {
            // Each clickable view stored its Goods under its own id in getView, so this key finds
            // it.
            Object tag = v.getTag(v.getId());
            switch (v.getId()) {
                case R.id.checbox:
                    CheckBox mCheckBox = (CheckBox) v;
                    // The click has already flipped the checked state, so the text and the set
                    // follow the new state.
                    mCheckBox.setText(getCheckBoxText(mCheckBox.isChecked()));
                    if (tag instanceof Goods) {
                        if (mCheckBox.isChecked()) {
                            mSelectedSet.add((Goods) tag);
                            // Animates from the row image to the action view to show that the
                            // goods joined the selection.
                            new CircleAnimationUtil().attachActivity(getActivity()).setTargetView((View) mCheckBox.getTag()).setDestView(mActionLayout).startAnimation();
                        } else {
                            mSelectedSet.remove(tag);
                        }
                        changeActionViewState();
                    }
                    break;
                case R.id.tvCopy:
                    if (PControler.isLogin(getActivity(), true) && tag instanceof Goods) {
                        if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {// 上架中没有
                            holder.tvCopy.setVisibility(View.GONE);
                        } else {
                            // Copies the goods share link, built for the current goods class, to
                            // the clipboard.
                            String url = Urls.getGoodsShareUrl(getActivity(), ((Goods) tag).getId(), mGoodsClass);
                            PControler2.copyStringToClip(getActivity(), url);
                        }
                    }
                    break;
                case R.id.tvShare:
                    if (PControler.isLogin(getActivity(), true) && tag instanceof Goods) {
                        // In off-shelves NORMAL mode, tvShare works as a selection toggle with the
                        // same logic as the checkbox case.
                        if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {// 上架中没有
                            CheckBox mCheckBox11 = (CheckBox) v;
                            mCheckBox11.setText(getCheckBoxText(mCheckBox11.isChecked()));
                            if (mCheckBox11.isChecked()) {
                                mSelectedSet.add((Goods) tag);
                                new CircleAnimationUtil().attachActivity(getActivity()).setTargetView((View) mCheckBox11.getTag()).setDestView(mActionLayout).startAnimation();
                            } else {
                                mSelectedSet.remove(tag);
                            }
                            changeActionViewState();
                        } else {
                            // Otherwise it builds a ShareItem from the goods and opens the edit
                            // dialog; the final share happens when the dialog returns
                            // REQ_MODIFY_SHARE.
                            String url = Urls.getGoodsShareUrl(getActivity(), ((Goods) tag).getId(), mGoodsClass);
                            String thumbImgUrl = "http://server.example" + ((Goods) tag).getMainImgUrl();
                            String title = ((Goods) tag).getName();
                            String desc = ((Goods) tag).getDesc();
                            ShareModifyDialogFragment shareModifyFragment = ShareModifyDialogFragment.newInstance(new ShareItem(Urls.getWeiXinPayUrl(url), url, thumbImgUrl, title, desc));
                            shareModifyFragment.setTargetFragment(GetGoodsFragment.this, REQ_MODIFY_SHARE);
                            shareModifyFragment.show(getChildFragmentManager(), "shareModifyFragment");
                        }
                    }
                    break;
                case R.id.goodsItem:
                    if (tag instanceof Goods) {
                        String url;
                        // Off-shelves NORMAL goods open their preview page; all other goods open
                        // their share page in WXPayEntryActivity.
                        if (!isOnShelves() && mGoodsClass == GoodsClass.NORMAL) {// 上架中没有
                            url = Urls.getGoodsPreviewUrl(getActivity(), ((Goods) tag).getId());
                        } else {
                            url = Urls.getGoodsShareUrl(getActivity(), ((Goods) tag).getId(), mGoodsClass);
                        }
                        Intent intent = new Intent(getActivity(), WXPayEntryActivity.class);
                        intent.putExtra("FRAGMENT_ID", R.id.goodsItem);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }

        private class ViewHolder {
            public ImageView ivPic;
            public TextView tvTitle, tvSaleInfo;
            public TextView tvFinalPrice, tvMarketPrice, tvSize;
            public CheckBox checbox;
            public TextView tvCopy;
            public CheckBox tvShare;
            public TextView tvK,tvZheKou;
            public View lineM;
            public View lineM1;
            public RelativeLayout rlLayout;
        }
    }

    /**
     * Fetches one page of goods. The context and loading indicator are set in the constructor, so
     * creating the task already shows loading.
     */
    protected class GetGoodsTask extends AsyncTask<Void, Void, String> {
        private int pageIndex;

        public GetGoodsTask(int pageIndex) {
            context_ = getActivity();
            this.pageIndex = pageIndex;
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String myResult = null;
            // Pages hold 24 goods. The seller is a fixed id for WELFARE and the current user's id
            // otherwise, and "index" is the requested page.
            ArrayList<BasicNameValuePair> myParams = getParams("aim", "getproduct", "userid", "", "seller", mGoodsClass == GoodsClass.WELFARE ? "559507290001" : String.valueOf(Const.user(context_).getId()), "use", onShelvesType(),
                    "brand", mBrands, "category", mTypes, "key", mKeywords, "functions", mFunctions, "size", "24", "index", String.valueOf(pageIndex), "orderBy", mOrderBy, "class", mGoodsClass.toString());
            try {
                myResult = OkHttpTools.toString("http://server.example/json/index.ashx", myParams, 1);
            } catch (Exception e) {
                // Any failure becomes NET_ERROR, which getResultStatus turns into a failed status.
                myResult = NET_ERROR;
                e.printStackTrace();
            }

            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {

            ResultStatus rs = getResultStatus(result);
            ArrayList<Goods> products = null;
            if (rs.isStatusOK()) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The server's "error" text is copied first, so it becomes the toast even on
                    // success unless an empty list replaces it. A missing key throws and gives
                    // jsonError.
                    rs.setMsg(json.getString("error"));
                    // When status is false, products stays null, which tells onGetDatasFinish that
                    // the load failed.
                    if (json.getBoolean("status"))
                        products = ResourceMaker.parseProducts(json);
                    // An empty list on page 1 shows the empty text, while an empty later page
                    // shows noMoreGoods. The getActivity check avoids building the empty text
                    // while the fragment is detached.
                    if (products != null && products.size() == 0) {
                        if (pageIndex == 1) {
                            rs.setMsg(getActivity() != null ? getEmptyText() : "");
                        } else {
                            rs.setMsg(context_.getString(R.string.noMoreGoods));
                        }
                    }
                } catch (JSONException e) {
                    rs.setMsg(getString_(R.string.jsonError));
                    e.printStackTrace();
                }
            }
            dismissLoading();
            makeToast(rs.getMsg(), Toast.LENGTH_SHORT);
            // Results go to the list only while the fragment is attached, though the toast is
            // shown either way.
            if (getActivity() != null) {
                Log.d("BasePtrListFragment", "onGetMoreProductsFinish");
                onGetDatasFinish(products, rs.getMsg());
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Submits the selected goods to be put on or taken off shelves. It is started only from the
     * action view when the selection is not empty.
     */
    protected class UseGoodsTask extends AsyncTask<Void, Void, String> {
        public UseGoodsTask() {
            context_ = getActivity();
            showLoading();
        }

        @Override
        protected String doInBackground(Void... params) {
            String myResult = null;
            String ids = "";
            for (Goods mGoods : mSelectedSet) {
                ids += mGoods.getId() + ",";
            }
            // Trims the trailing comma, for example "12,15," becomes "12,15". This needs at least
            // one id, which the action view's size check provides. The order follows the HashSet's
            // iteration.
            ids = ids.substring(0, ids.lastIndexOf(","));
            // The action is "del" in on-shelves mode and "add" otherwise.
            ArrayList<BasicNameValuePair> myParams = getParams("pid", ids, "uid", String.valueOf(Const.user(context_).getId()), "du", isOnShelves() ? "del" : "add");
            try {
                myResult = OkHttpTools.toString("http://server.example/json/index.ashx?aim=useproduct", myParams, 2);
            } catch (Exception e) {
                myResult = NET_ERROR;
                e.printStackTrace();
            }
            return myResult;
        }

        @Override
        protected void onPostExecute(String result) {
            // When the fragment is detached, only the loading indicator is dismissed: no toast and
            // no list update.
            if (getActivity() == null) {
                dismissLoading();
            } else {
                ResultStatus rs = getResultStatus(result);
                if (rs.isStatusOK()) {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getBoolean("status")) {
                            Prefs prefs = new Prefs(getActivity());
                            // The counter key is the resource entry name of R.id.goods_to_shelves.
                            String key = getResources().getResourceEntryName(R.id.goods_to_shelves);
                            int oldNum = prefs.getOldNum(key);
                            if (isOnShelves()) {
                                rs.setMsg(context_.getString(R.string.offShelvesSuccess));
                                // The count must be read before removeSelectedDatas clears the
                                // set. For example, 5 stored and 2 taken off gives 7; putting 2 on
                                // instead gives 3.
                                prefs.setOldNum(key, oldNum + mSelectedSet.size());
                            } else {
                                rs.setMsg(context_.getString(R.string.onShelvesSuccess));
                                prefs.setOldNum(key, oldNum - mSelectedSet.size());
                            }
                            if (getActivity() != null && mAdapter != null) {
                                // Goods that changed shelf state leave this list, which also
                                // clears the selection and updates the label.
                                mAdapter.removeSelectedDatas();
                            }
                        } else {
                            // If the server rejects the change, its error text becomes the toast,
                            // and the list and selection stay as they were.
                            rs.setMsg(json.getString("error"));
                        }
                    } catch (JSONException e) {
                        rs.setMsg(getString_(R.string.jsonError));
                        e.printStackTrace();
                    }
                }
                dismissLoading();
                makeToast(rs.getMsg(), Toast.LENGTH_LONG);
                super.onPostExecute(result);
            }
        }

    }

}
