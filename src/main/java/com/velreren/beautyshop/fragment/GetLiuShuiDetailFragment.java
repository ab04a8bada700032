/*
 * Shows the order list of GetOrdersFragment with a header for the LiuShuis record passed in the
 * Intent under "liushui". If the record has an image path, the header loads that image; otherwise
 * it draws a round letter avatar from the first character of the username. The header is added
 * only after the base view exists, because it is attached to mPullRefreshListView.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.LiuShuis;
import com.velreren.beautyshop.utils.ColorGenerator;
import com.velreren.utils.PControler2;
import com.squareup.picasso.Picasso;

public class GetLiuShuiDetailFragment extends GetOrdersFragment {
    LinearLayout heardLayout;
    ImageView ivPic;
    ImageView ivPic1;
    LiuShuis liuShuis;
    String liuShuisId;

    @Override
    protected String getEmptyText() {
        // No empty text is supplied, because the header stays visible above the list.
        return null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        heardLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.fr_myliushui_detail_header, null);
        mPullRefreshListView.getRefreshableView().addHeaderView(heardLayout);
        TextDrawable.IBuilder mDrawableBuilder = TextDrawable.builder().round();
        ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
        // The launching Intent must carry this extra, since getId is called on it right away.
        liuShuis = (LiuShuis) getActivity().getIntent().getSerializableExtra("liushui");
        liuShuisId = liuShuis.getId();
        ivPic = (ImageView) heardLayout.findViewById(R.id.ivPic);
        ivPic1 = (ImageView) heardLayout.findViewById(R.id.ivPic1);
        if (PControler2.isNotEmpty(liuShuis.getImages())) {
            ivPic.setVisibility(View.INVISIBLE);
            ivPic1.setVisibility(View.VISIBLE);
            // Paths containing "http" are loaded as given; any other path is treated as relative
            // to the server host.
            if (liuShuis.getImages().contains("http")) {
                Picasso.with(getActivity()).load(this.liuShuis.getImages()).into(ivPic1);
            } else {
                Picasso.with(getActivity()).load("http://shop-api.example" + liuShuis.getImages()).into(ivPic1);
            }
        } else {
            if (PControler2.isNotEmpty(liuShuis.getUsername())) {
                ivPic1.setVisibility(View.INVISIBLE);
                ivPic.setVisibility(View.VISIBLE);
                // The avatar letter is the username's first character, and its color is chosen by
                // ColorGenerator from the phone value. When there is neither an image nor a
                // username, both views keep their layout visibility.
                TextDrawable drawable = mDrawableBuilder.build(String.valueOf(liuShuis.getUsername().charAt(0)), mColorGenerator.getColor(liuShuis.getPhone()));
                ivPic.setImageDrawable(drawable);
            }
        }
    }
}
