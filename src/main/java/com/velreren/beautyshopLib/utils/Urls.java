/*
 * Static URL constants and builders for the shop app's API endpoints, payment and chat pages, and
 * web views. The builders turn the current user, goods kind, payment page or chat parties into
 * complete URLs. Host constants are combined with fixed paths, so changing a host moves every
 * endpoint built on it. Share and preview builders read the current user's id through
 * Const.user(context) and take it as the ShopId. Payment and chat builders URL-encode their
 * free-text arguments.
 */
package com.velreren.beautyshopLib.utils;

import android.content.Context;

import com.velreren.beautyshopLib.sync.model.GoodsClass;

import java.net.URLEncoder;

public class Urls {
    /**
     * BASE_HOST backs the API endpoints, the image host and the news share page; BASE_WEB_HOST
     * backs the shop, goods share and goods preview pages built below.
     */
    public static final String BASE_HOST = "https://server.alpha.example";
    public static final String BASE_WEB_HOST = "http://web.alpha.example";
    public static final String BASE_HOST_OLD = "http://server.beta.example";
    public static final String BASE_WEB_HOST_OLD = "http://web.beta.example";

    public static final boolean isTest = false;

    public static final String CHAT_HOST = "http://203.0.113.10:8089/";
    /**
     * CHAT_HOST already ends in a slash, so "customers" and the query built in getCHATUrl join it
     * without adding one.
     */
    public static final String CHAT_RECORDS = CHAT_HOST + "customers";
    public static final String IMG_HOST = BASE_HOST;
    public static final String EXPRESS_URL = "http://express.gamma.example/json/index.aspx?aim=getpostinfor";
    public static final String NEW_VERSION_URL = "http://gamma.example/up/sys/newVersionBeautyShop.xml";

    public static final String BANK_CODE = BASE_HOST + "/JsonData/BankCode.json";
    public static final String WELFARE_ID = "559507290001";
    public static final String GET_CHECK_CODE = BASE_HOST + "/json/public.ashx?aim=appcheckcode";
    public static final String GET_SENDMESSAGE_HOST = BASE_HOST + "/Api/PublicSendMessages.ashx?aim=appsendmsg";
    public static final String REGISTER_HOST = BASE_HOST + "/Api/App/ApiUser.ashx?aim=appregister";
    public static final String ITF_HANDLER_ASPX = BASE_HOST + "/Api/ApiShopAddress.ashx";
    public static final String ITF_HOST = BASE_HOST + "/json/index.ashx";
    public static final String ITF_HOST_NEW = BASE_HOST + "/Api/App/ApiUser.ashx";
    public static final String ITF_HOST_WEB = BASE_HOST + "/Api/Web/WebApiUser.ashx";
    public static final String ITF_HOST_OWN = BASE_HOST + "/Api/ApiActivity.ashx";
    public static final String ITF_HOST_OWN_GETADDRESS = BASE_HOST + "/Api/ApiShopAddress.ashx";
    public static final String ITF_HOST_BRANDTYPE = BASE_HOST + "/json/webjson.ashx";
    public static final String WX_ISLOGIN = BASE_HOST + "/json/index.ashx" + "?aim=isWeiXinLogin";

    public static final String UPLOAD_URL = BASE_HOST + "/Api/App/ApiUser.ashx";

    public static final String ORDER_WXPAY_URL = BASE_HOST + "/MDWeixinPay/apppayment.aspx";
    public static final String UPGRADE_WXPAY_URL = BASE_HOST + "/weixinpay/upgrade.aspx";
    public static final String UPG_WXPAY_URL = BASE_HOST + "/myweixin/appUpgralPay.aspx";

    public static final String WITHDRAW_URL = BASE_HOST + "/AllinPay/Withdrawals.ashx";

    public static final String WV_About = "http://web.alpha.example/BeautyShop/About.aspx"; // 关于美微
    public static final String WV_Share = "http://web.alpha.example/BeautyShop/Share.aspx"; // 去分享
    public static final String WV_Loading = "http://web.alpha.example/BeautyShop/Loading2.2.html"; // 加载页面
    /**
     * The URL ends in an open activityId= parameter; getOwnProShareUrl appends the id and then the
     * shopId parameter.
     */
    public static final String WV_PRODETAIL = "http://web.alpha.example/BeautyShop/ProjectContent.aspx?activityId="; // 自己项目
    /**
     * Ends in an open Longitude= value that callers must complete themselves.
     */
    public static final String WV_MAPLOCATION = "http://web.alpha.example/BeautyShop/MapInformation.aspx?Longitude="; // 地图定位
    public static final String WV_COMMONT_ASPX = "http://web.alpha.example/BeautyShop/";
    public static final String WV_DATADETAIL = "http://web.alpha.example/BeautyShop/MyShopList.aspx"; // 自己列表
    /**
     * Resolves to the BeautyShop folder of WV_COMMONT_ASPX followed by "UpgradeManager.aspx".
     */
    public static final String WV_UPGRADE_ASPX =
            WV_COMMONT_ASPX + "UpgradeManager" + ".aspx"; // 升级管理
    /**
     * These web-view URLs end in an open SellerId= value for the caller to append.
     */
    public static final String WV_CAR = "http://web.alpha.example/Cart.aspx?SellerId="; // 购物车
    public static final String WV_ADRESS = "http://web.alpha.example/Address.aspx?SellerId="; // 地址管理
    public static final String WV_CENTSDETAIL = "http://web.alpha.example/CentsDetailApp.aspx?SellerId="; // 美分详情
    public static final String WV_VIEWANDERROR = "http://web.alpha.example/ErrorOpinionApp.aspx?SellerId="; // 投诉与建议
    public static final String WV_ORDERLIST = "http://web.alpha.example/OrderList.aspx?SellerId="; // 用户订单列表
    /**
     * A private prefix shared only by the two mobile-pay pages below.
     */
    private static final String BASE_TN_URL = BASE_HOST + "/json/mobilepay/";
    public static final String REG_TN_URL = BASE_TN_URL + "regfee.aspx";
    public static final String UPG_TN_URL = BASE_TN_URL + "purchase.aspx";

    /**
     * 获取店铺分享链接
     */
    public static String getShopShareUrl(Context context) {

        // The current user's id serves as the ShopId, so each user shares a link to their own
        // shop.
        return BASE_WEB_HOST + "/Shop.aspx?ShopId=" + Const.user(context).getId();
    }

    /**
     * The preview page differs from the share page by its underscore-prefixed path; both
     * getGoodsShareUrl variants switch to it for some goods kinds.
     */
    public static String getGoodsPreviewUrl(Context context, String id) {
        return BASE_WEB_HOST + "/_ProductDetail.aspx?id=" + id + "&ShopId="
                + Const.user(context).getId();

    }

    /**
     * 获取资讯分享链接
     */
    public static String getNewsShareUrl(Context context, String newsId) {
        // Unlike the goods links, this page is served from the API host, and the user id goes in
        // as userid.
        return BASE_HOST + "/json/news.htm?id=" + newsId + "&userid="
                + Const.user(context).getId();
    }

    /**
     * 获取自己的项目界面url
     *
     * @param id     活动ID
     * @param shopId 用户店铺ID
     */
    public static String getOwnProShareUrl(String id, String shopId) {
        // For example, id "12" and shopId "7" give the WV_PRODETAIL URL followed by "12&shopId=7".
        return WV_PRODETAIL + id + "&shopId=" + shopId;
    }


    /**
     * 获取商品分享链接
     *
     * @return 普通商品，不同属
     */
    public static String getGoodsShareUrl(Context context, String id, GoodsClass gc) {
        // The prefix ends with an empty ShopId= value; each case either fills it or replaces the
        // whole URL, and the default case returns it with ShopId left empty.
        String url = BASE_WEB_HOST + "/ProductDetail.aspx?id=" + id + "&ShopId=";
        switch (gc) {
            case NORMAL:
                url += Const.user(context).getId();
                break;
            case WELFARE:
                url += WELFARE_ID;
                break;
            case DISCOUNT:
                // For example, id "42" and user id 7 give
                // ".../ProductDetail.aspx?id=42&ShopId=7&type=discount".
                url += Const.user(context).getId() + "&type=discount";
                break;
            case PROFESSION:
            case BONDED:
                // Both kinds discard the prefix built above and use the preview page with the
                // user's own ShopId.
                url = getGoodsPreviewUrl(context, id);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * 获取商品分享链接
     *
     * @return 普通商品，不同属
     */
    public static String getGoodsShareUrl(Context context, String id, String code) {
        // Same mapping keyed by a string code: "0" and "3" give the preview page, "1" the fixed
        // welfare shop id, and "2" the discount link. Any other code leaves ShopId empty, and no
        // code appends the plain user id. A null code makes the switch throw NullPointerException.
        String url = BASE_WEB_HOST + "/ProductDetail.aspx?id=" + id + "&ShopId=";
        switch (code) {
            case "0":
                url = getGoodsPreviewUrl(context, id);
                break;
            case "1":
                url += WELFARE_ID;
                break;
            case "2":
                url += Const.user(context).getId() + "&type=discount";
                break;
            case "3":
                url = getGoodsPreviewUrl(context, id);
                break;
            default:
                break;
        }
        return url;
    }

    /**
     * 获取商品分享链接
     */
    public static String getGoodsShareUrl(Context context, String id) {
        return BASE_WEB_HOST + "/ProductDetail.aspx?id=" + id + "&ShopId="
                + Const.user(context).getId();
    }

    /**
     * 获取物流信息链接
     *
     * @param com 快递公司编码
     */
    public static String getExpresssUrl(String com, String num) {
        // The courier code and tracking number are inserted exactly as given, without URL
        // encoding.
        return "http://m.kuaidi100.com/" + "index_all.html?type=" + com + "&postid=" + num;
    }

    /**
     * 获取微信支付地址
     *
     * @param targetPage 支付页面
     */
    public static String getWeiXinPayUrl(String targetPage) {

        // targetPage is encoded once to become a query value of the handler URL, and the whole
        // handler URL is then encoded again to become the redirect_uri value. For example, "a?x=1"
        // becomes "a%3Fx%3D1" in the handler URL, and the second pass turns each % into %25.
        String targetUrl =
                URLEncoder
                        .encode(BASE_HOST + "/weixinpay/Handler.aspx?targetUrl="
                                + URLEncoder.encode(targetPage));
        // The encoded handler URL becomes the OAuth2 redirect_uri. Scope, response type and state
        // are fixed, so the handler receives only the authorization code and its own targetUrl.
        return "https://open.weixin.qq.com/connect/oauth2/authorize?appid=YOUR_WECHAT_APP_ID&redirect_uri="
                + targetUrl
                + "&response_type=code&scope=snsapi_base&state=123&connect_redirect=1#wechat_redirect";
    }


    /**
     * 获取聊天链接
     *
     * @param customerId     顾客ID
     * @param shopkeeperId   美丽店铺拥有者ID
     * @param customerName   顾客姓名
     * @param shopkeeperName 美丽店铺拥有者姓名
     */
    public static String getCHATUrl(int customerId, int shopkeeperId, String customerName,
                                    String shopkeeperName) {
        // toId is always 1; the ids go in as decimal numbers, and both names are URL-encoded so
        // spaces and non-ASCII text survive in the query.
        return CHAT_HOST + "?customerId=" + customerId + "&shopkeeperId=" + shopkeeperId + "&toId="
                + 1 + "&customerName=" + URLEncoder.encode(customerName)
                + "&shopkeeperName=" + URLEncoder.encode(shopkeeperName);
    }

}
