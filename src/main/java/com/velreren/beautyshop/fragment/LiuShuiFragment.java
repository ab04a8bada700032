/*
 * Shows the current user's sales list. The header holds the shop icon and name, and a sticky radio
 * group switches between direct stores (ZHIYINGDIAN) and branch stores (FENDIAN). Changing the
 * selection sets mLiuShuiType and restarts loading through resetToRefresh. A push message of type
 * "newBrandShop" opens the screen on the branch tab. getCountSuccess writes the store counts into
 * the radio labels.
 */
package com.velreren.beautyshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velreren.beautyshop.R;
import com.velreren.beautyshopLib.utils.Const;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.xiaomi.mipush.sdk.MiPushMessage;

public class LiuShuiFragment extends GetLiuShuisFragment {

    ImageView ivShopIcon;
    private LinearLayout heardLayout;
    private RadioGroup radioGroup;
    private RadioButton rbZXDDetail;
    private RadioButton rbFDDetail;
    private LinearLayout stickyView;

    TextView tvShopIcon;

    @Override
    protected String getEmptyText() {
        // The empty message is formatted with the title of the current type, so it changes when
        // the tab changes.
        return getString(R.string.no_detailDian,
                getString(mLiuShuiType.titleID));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getActivity().getIntent();
        String type = "";
        // Only a launch from a push notification carries "key_message"; otherwise type stays empty
        // and the default tab is kept.
        if (intent != null && intent.hasExtra("key_message")) {
            MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("key_message");
            type = message.getExtra().get("type");
        }
        heardLayout = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.fr_myliushui_header, null);
        stickyView = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.fr_myliushui_sticky, null);
        mEmptyView = mPullRefreshListView.addHeaderStickyEmptyViews(
                heardLayout, stickyView, getPauseOnScrollListener());
        radioGroup = (RadioGroup) stickyView.findViewById(R.id.contentView);
        rbZXDDetail = (RadioButton)stickyView.findViewById(R.id.rbZXDDetail);
        rbFDDetail = (RadioButton)stickyView.findViewById(R.id.rbFDDetail);
        // The branch tab is checked before the change listener is attached, so this selection sets
        // the type directly and does not trigger an extra refresh.
        if("newBrandShop".equals(type)){ //有新的分店消息过来
            mLiuShuiType = LiuShuiType.FENDIAN;
            rbFDDetail.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbZXDDetail:
                        mLiuShuiType = LiuShuiType.ZHIYINGDIAN;
                        break;
                    case R.id.rbFDDetail:
                        mLiuShuiType = LiuShuiType.FENDIAN;
                        break;
                }
                // Clears any icon on the empty view before reloading the list for the newly
                // selected type.
                mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                resetToRefresh(R.string.loadingData);
            }
        });
        ivShopIcon = (ImageView) heardLayout.findViewById(R.id.ivShopIcon);
        String s = Const.user(getActivity()).getIconUrl();
        String imageUri;
        // A value containing "http" is used as is; anything else is treated as a path on the API
        // host and prefixed with it.
        if (s != null && s.contains("http")) {
            imageUri = s;
        } else {
            imageUri = "http://api.shop.example"+s;
        }
        // Both cache policies are disabled, so the icon is downloaded again on each view creation
        // and a changed icon appears without stale copies.
        Picasso.with(getActivity())
                .load(imageUri)
                .placeholder(R.drawable.data_ico)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE).into(ivShopIcon);

        tvShopIcon = (TextView) heardLayout.findViewById(R.id.tvShopIcon);
        tvShopIcon.setText(Const.user(getActivity()).getName());
        mAdapter = new LiuShuisAdatper();
        setListAdapter(mAdapter);
        mPullRefreshListView.setRefreshing(false);
    }

    /**
     * 获取直营店和分店数量
     * @param count 返回的数量
     * @param storeType 1表示直营店，其他表示分店
     */
    @Override
    public void getCountSuccess(int count, int storeType){
        // A count of zero or less leaves the label unchanged. For example, count 3 with storeType
        // 1 sets the direct-store label to "直营店(3)", and the same count with storeType 2 sets the
        // branch label to "分店(3)".
        if(count>0) {
            if (storeType == 1) { //直营为1
                rbZXDDetail.setText("直营店(" + count + ")");
            } else {
                rbFDDetail.setText("分店(" + count + ")");
            }
        }
    }
}
