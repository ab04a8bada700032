/*
 * Shows a shop's name and full address, read from the NearbyDetailShop in the hosting activity's
 * "shop" intent extra, above a child WebViewFragment whose pull-to-refresh is turned off. The
 * choice button only shows a short toast.
 */
package com.velreren.beautyshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.NearbyDetailShop;
import com.velreren.fragment.BaseFragment;
import com.velreren.utils.PControler2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class WV_LocationFragment extends BaseFragment {
    private NearbyDetailShop shop;
    private TextView tvChoice;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fr_webview_detailaddress, container, false);
        // Precondition: the activity's intent must carry this extra, since the code below uses
        // shop without a null check.
        shop = (NearbyDetailShop) getActivity().getIntent().getSerializableExtra("shop");

        TextView tvName = (TextView) layout.findViewById(R.id.tvName);
        TextView tvAddress = (TextView) layout.findViewById(R.id.tvAddress);
        tvChoice = (TextView) layout.findViewById(R.id.tvChoice);


        tvChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PControler2.makeToast(getActivity(),"敬请期待！",Toast.LENGTH_SHORT);

            }
        });

        tvName.setText(shop.getShopName());
        // Joins province, city, area and street address in that order, with no separators.
        tvAddress.setText(shop.getProvinces() + shop.getCity() + shop.getArea() + shop.getAddress());

        layout.setFitsSystemWindows(false);

        // The child WebViewFragment is declared in the layout under wbAddress and must be found
        // here; setting the mode to DISABLED turns off its pull gesture.
        WebViewFragment webView = (WebViewFragment) getChildFragmentManager().findFragmentById(R.id.wbAddress);
        webView.getPullToRefreshWebView().setMode(PullToRefreshBase.Mode.DISABLED);
        return layout;
    }


}
