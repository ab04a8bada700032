/*
 * Shows one LiuShuis record, passed in the "liushui" intent extra, as a header above the inherited
 * pull-to-refresh list. The record's id and the "storetype" extra are stored in inherited fields
 * before the detail adapter is attached. The header shows the record's picture, or a round letter
 * avatar if there is no picture. It also shows the user name and the total sales and profit
 * amounts formatted as HTML.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.LiuShuis;
import com.velreren.beautyshop.utils.ColorGenerator;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;

public class LiuShuiDetailFragment extends GetLiuShuisDetailFragment {

    ImageView ivPic;
    ImageView ivPic1;
    LiuShuis mLiuShui;
    Double myProfit;
    TextView tvCash;

    TextView tvMyProfit;
    TextView tvShopName;
    TextView tvShoplink;

    @Override
    protected String getEmptyText() {
        return getString(R.string.no_detailDianMingXi);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout heardLayout = (LinearLayout) getActivity()
                .getLayoutInflater().inflate(R.layout.fr_myliushui_detail_header,
                        null);
        LinearLayout simpleHeaderView = (LinearLayout) getActivity()
                .getLayoutInflater()
                .inflate(R.layout.fr_simple_header, null);

        // The base view is created first so that the list exists; the header, the sticky header
        // and the empty view are then attached together, and the returned empty view is kept for
        // the base class.
        mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(
                heardLayout, simpleHeaderView, getPauseOnScrollListener());

        TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder()
                .round();

        ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;

        mLiuShui = (LiuShuis) getActivity().getIntent().getSerializableExtra(
                "liushui");
        // These inherited fields are set before the adapter is attached below.
        mLiuShuiId = mLiuShui.getId();
        mStoretype = (Integer) getActivity().getIntent().getSerializableExtra(
                "storetype");

        ivPic = (ImageView) heardLayout.findViewById(R.id.ivPic);
        ivPic1 = (ImageView) heardLayout.findViewById(R.id.ivPic1);
        // A picture takes priority over the letter avatar. If there is neither a picture nor a
        // user name, both image views keep their layout defaults.
        if (PControler2.isNotEmpty(mLiuShui.getImages())) {
            ivPic.setVisibility(View.INVISIBLE);
            ivPic1.setVisibility(View.VISIBLE);
            // A value containing "http" is loaded as a full address; any other value is treated as
            // a path on the API host and prefixed with it.
            if (mLiuShui.getImages().contains("http")) {
                Picasso.with(getActivity()).load(mLiuShui.getImages())
                .into(ivPic1);
            } else {
                Picasso.with(getActivity())
                        .load("http://api.shop.example"+mLiuShui.getImages())
                        .into(ivPic1);
            }
        } else if (PControler2.isNotEmpty(mLiuShui.getUsername())) {
            ivPic1.setVisibility(View.INVISIBLE);
            ivPic.setVisibility(View.VISIBLE);
            // Uses the first character of the name, which is non-empty after the check above. The
            // color is taken from the phone number, so the same phone always gets the same color.
            TextDrawable drawable = mDrawableBuilder.build(
                    String.valueOf(mLiuShui.getUsername().charAt(0)),
                    mColorGenerator.getColor(mLiuShui.getPhone()));

            ivPic.setImageDrawable(drawable);
        }
        tvShopName = (TextView) heardLayout.findViewById(R.id.tvShopName);
        tvShopName.setText(mLiuShui.getUsername());
        tvShoplink = (TextView) heardLayout.findViewById(R.id.tvShoplink);
        tvShoplink.setVisibility(View.GONE);
        tvCash = (TextView) heardLayout.findViewById(R.id.tvCash);
        // Shows the total price in large bold white text after the currency sign, with the caption
        // "total sales" on the next line.
        tvCash.setText(Html.fromHtml("<font color=#ffffff><big><big><strong>"
                + getString(R.string.rmbSign)
                + String.valueOf(mLiuShui.getTotal_price())
                + "</font></big></big></strong><br>总销售额"));
        tvMyProfit = (TextView) heardLayout.findViewById(R.id.tvMyProfit);
        // Uses the same format as the cash field, showing the record's profit with the caption
        // "total profit share".
        tvMyProfit
                .setText(Html
                        .fromHtml("<font color=#ffffff><big><big><strong>"
                                + getString(R.string.rmbSign)
                                + String.valueOf(mLiuShui.getMyProfit())
                                + "</font></big></big></strong><br>总分润额"));
        mAdapter = new LiuShuiDetailAdatper();
        setListAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(false);
    }
}
