/*
 * Logs in as the shopkeeper, then opens every screen in IDS one at a time and checks that each
 * shows a fragment with a created view. Failures are collected rather than stopping the loop, so
 * the single assertion at the end reports every broken screen with its reason.
 */
package com.velreren.beautyshop;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * OldModulesActivity opens each screen its FRAGMENT_ID switch names, logged in as the shopkeeper. The screens
 * that need a list row's item (chart1-3, customerItem, orderItem, liushuisItem, nearby_detail, map_location) are
 * opened from their rows in SalesJobsTest, IncomeJobsTest and ProjectJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModulesInflateTest extends StandIn {
    /**
     * Layout resource ids mixed with the OldModulesActivity PUCH constants; open takes either
     * kind.
     */
    private static final int[] IDS = {R.id.my_beautyshop, R.id.goods_to_shelves, R.id.sale_mngt,
            R.id.customer_mngt, R.id.chatRecordItem, R.id.goodsItem,
            R.id.newsItem, R.id.own_project, R.id.nearby_shop,
            R.id.nearby_search, R.id.professional_goods, R.id.shopkeeper_welfare,
            R.id.bonded_goods, R.id.brand_sale, R.id.to_promote, R.id.my_income, OldModulesActivity.PUCH_REWARD_ID,
            R.id.up_to_boss, OldModulesActivity.PUCH_UP_TO_BOSS, R.id.md_statistics,
            OldModulesActivity.PUCH_NEWSHOP_ID, R.id.moreTools, R.id.editData, R.id.ivShopIcon, R.id.own_createPro,
            R.id.own_joinPro, R.id.boss_qr, R.id.aboutBeautyShop, R.id.settings, R.id.wxLoginAuth,
            R.id.homepageSearchGoods, R.id.expressInfo, R.id.fr_findPassword, R.id.searchGoods,
            OldModulesActivity.PUCH_NEWS_ID, R.id.news, OldModulesActivity.PUCH_ORDER_ID, R.id.order_qry,
            OldModulesActivity.PUCH_CHAT_ID, R.id.chatRecords, R.id.toPayForAcc, R.id.toPayForBoss};

    @Test
    public void everyScreenInflates() {
        // Waiting until the login screen finishes makes sure the login has gone through before any
        // screen opens.
        waitFor(login("13800000000", "123456")::isFinishing);
        List<String> broken = new ArrayList<>();
        for (int id : IDS) {
            // Android resource ids are never below 10, so a smaller id is a PUCH constant with no
            // entry name to look up; getResourceEntryName would throw for it, so it is labelled by
            // its number.
            String name = id < 10 ? "PUCH " + id : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
            try {
                OldModulesActivity activity = open(id);
                Fragment fragment = fragment(activity);
                // A missing fragment, or a fragment whose view was never created, counts as broken
                // even though nothing threw.
                if (fragment == null || fragment.getView() == null)
                    broken.add(name + ": no view");
            } catch (Throwable e) {
                // Any throwable, including assertion errors and crashes during inflation, is
                // recorded so the remaining screens still get opened.
                broken.add(name + ": " + e);
                e.printStackTrace();
            }
        }
        // The failure message is the whole list, for example "[news: no view]".
        assertTrue(broken.toString(), broken.isEmpty());
    }
}
