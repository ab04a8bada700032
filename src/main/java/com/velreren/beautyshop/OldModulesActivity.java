/*
 * Hosts one screen per launch: onCreate reads an int id from the launching Intent's FRAGMENT_ID
 * extra, gates a few push-notification ids behind login and shopkeeper checks, and then maps the
 * id to a fragment and a title resource in one large switch. The chosen fragment is kept in mFr,
 * and every later callback reads it. onStart styles the action bar and title for that fragment.
 * onActivityResult, onClicked and onBackPressed forward to it. onSaveInstanceState and onCreate
 * pass the id through a recreation, so the same screen and tag lookup are used again.
 */
package com.velreren.beautyshop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.beautyshop.fragment.AboutBeautyShopFragment;
import com.velreren.beautyshop.fragment.BossQrFragment;
import com.velreren.beautyshop.fragment.ChangePasswordFragment;
import com.velreren.beautyshop.fragment.ChatRecordsFragment;
import com.velreren.beautyshop.fragment.CustomerMngtDetailFragment;
import com.velreren.beautyshop.fragment.DataEditFragment;
import com.velreren.beautyshop.fragment.HomePageSearchFragment;
import com.velreren.beautyshop.fragment.LiuShuiDetailFragment;
import com.velreren.beautyshop.fragment.LiuShuiFragment;
import com.velreren.beautyshop.fragment.MoreToolsFragment;
import com.velreren.beautyshop.fragment.NearbyDetailFragment;
import com.velreren.beautyshop.fragment.NewsFragment;
import com.velreren.beautyshop.fragment.OrderDetailFragment;
import com.velreren.beautyshop.fragment.OwnProCreateFragment;
import com.velreren.beautyshop.fragment.OwnProJoinFragment;
import com.velreren.beautyshop.fragment.PayForAccFragment;
import com.velreren.beautyshop.fragment.PayForBossFragment;
import com.velreren.beautyshop.fragment.SaleMngtDetailFragment;
import com.velreren.beautyshop.fragment.SearchGoodsFragmentNew;
import com.velreren.beautyshop.fragment.SearchNearbyShopFragment;
import com.velreren.beautyshop.fragment.SettingFragment;
import com.velreren.beautyshop.fragment.WV_LocationFragment;
import com.velreren.beautyshop.fragment.WXLoginAuthFragment;
import com.velreren.beautyshop.fragment.WebViewFragment;
import com.velreren.beautyshop.fragment._0MyBeautyShopFragment;
import com.velreren.beautyshop.fragment._10ProfessionalGoodsFragment;
import com.velreren.beautyshop.fragment._11OwnProjectFragment;
import com.velreren.beautyshop.fragment._12NearbyShopFragment;
import com.velreren.beautyshop.fragment._13BondedGoodsFragment;
import com.velreren.beautyshop.fragment._1GoodsToShelveFragment;
import com.velreren.beautyshop.fragment._2SaleMngtFragment;
import com.velreren.beautyshop.fragment._3CustomerMngtFragment;
import com.velreren.beautyshop.fragment._4OrderQryFragment;
import com.velreren.beautyshop.fragment._5MyIncomeFragment;
import com.velreren.beautyshop.fragment._6ToPromoteFragment;
import com.velreren.beautyshop.fragment._7UpToBossFragment;
import com.velreren.beautyshop.fragment._8ShopkeeperWelfareFragment;
import com.velreren.beautyshop.fragment._9BrandSaleFragment;
import com.velreren.beautyshop.utils.PControler;
import com.velreren.beautyshop.wxapi.WXEntryActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.utils.PControler2;
import com.velreren.utils.SystemBarTintManager;

import java.util.Arrays;

/**
 * Generic container activity whose content is picked entirely by the FRAGMENT_ID extra; it has no
 * screen of its own beyond the R.id.container slot in ac_modules.
 */
@Deprecated
public class OldModulesActivity extends ActionBarActivity{
	
	/**
	 * String resource id chosen in onCreate and applied in onStart; 0 means leave the title text
	 * unchanged.
	 */
	private int titleRes;
	/**
	 * Custom centered title view, created lazily in onStart; stays null for screens that supply
	 * their own action bar view.
	 */
	private TextView tvTitle;
	/**
	 * Small push ids 1 to 6 are switch cases next to R.id values, so each must differ from every
	 * R.id used there, or the switch will not compile.
	 */
	public static final int PUCH_NEWS_ID = 1;
	public static final int PUCH_ORDER_ID = 2;
	public static final int PUCH_UP_TO_BOSS = 3;
	public static final int PUCH_CHAT_ID = 4;
	public static final int PUCH_NEWSHOP_ID = 5;
	public static final int PUCH_REWARD_ID = 6;
	/**
	 * Key used both as the Intent extra name and as the saved-state key.
	 */
	public static final String FRAGMENT_ID = "FRAGMENT_ID";
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Copies the launching id, not any later state, so recreation rebuilds the same screen
		// type; onCreate reads it back only when the Intent carries 0.
		super.onSaveInstanceState(outState);
		outState.putInt(FRAGMENT_ID, getIntent().getIntExtra(FRAGMENT_ID, 0));
	}
	
	
	/**
	 * Current screen fragment, set in onCreate and read by onStart, onActivityResult, onClicked
	 * and onBackPressed; it stays null when the id matches no case.
	 */
	protected Fragment mFr = null;

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_modules);
		
		// Restores the id only if the Intent lacks it (0), writing it back into the Intent so the
		// rest of onCreate and later saves see one source.
		if(getIntent().getIntExtra(FRAGMENT_ID, 0) == 0 && savedInstanceState != null && savedInstanceState.containsKey(FRAGMENT_ID)){
			getIntent().putExtra(FRAGMENT_ID, savedInstanceState.getInt(FRAGMENT_ID));
		}
		
		// A missing extra gives 0, which falls to the default case and shows an empty container.
		int frId = getIntent().getIntExtra(FRAGMENT_ID, 0);

		// Boxed Integer array so Arrays.asList yields a List of Integer; with int[] the list would
		// hold one array and contains would always be false. PUCH_NEWS_ID and PUCH_UP_TO_BOSS are
		// left out, so those pushes open without these checks.
		Integer[] notiId = new Integer[]{PUCH_CHAT_ID, PUCH_ORDER_ID, PUCH_NEWSHOP_ID, PUCH_REWARD_ID};
		if(Arrays.asList(notiId).contains(frId))
		{// these push targets need a logged-in shopkeeper
			if (!PControler.isLogin(this, false))
			{
				// Not logged in: toast, open HomeActivity, finish and return before any fragment
				// is created or added.
				PControler2.makeToast(this, R.string.loginToLook, Toast.LENGTH_LONG);
				startActivity(new Intent(this, HomeActivity.class));
				finish();
				return;
			}
			// Logged in but not a shopkeeper: redirect to WXEntryActivity with the goodsItem id
			// and a url extra, then finish the same way.
			if (!Const.user(this).isShopkeeper()) 
			{
				PControler2.makeToast(this, R.string.upgradeToLook, Toast.LENGTH_LONG);
				Intent intent = new Intent(this, WXEntryActivity.class);
				intent.putExtra(FRAGMENT_ID, R.id.goodsItem);
				intent.putExtra("url", "http://web.shopsite.example/BeautyShop/UpgradeManager.aspx");
				startActivity(intent);
				finish();
				return;
			}
		}
		
		// tag names the fragment in the manager; every case uses the fragment's simple class name,
		// so one type always maps to one tag.
		String tag = null;
		titleRes = 0; 
		
		// Each case uses the same pattern: on recreation take the instance the fragment manager
		// restored under the tag, on a fresh start build a new one, then pick the title. For
		// example, frId = PUCH_ORDER_ID (2) passes both checks above and lands on
		// _4OrderQryFragment with title order_qry.
		switch (frId) {
			case R.id.my_beautyshop:
				tag = _0MyBeautyShopFragment.class.getSimpleName();
				// Looked up before the null check so that, after recreation, mFr points at the
				// restored instance rather than a detached new one.
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _0MyBeautyShopFragment();
				} 
				titleRes = R.string.my_beautyshop;
				break;
				
			case R.id.goods_to_shelves:
				tag = _1GoodsToShelveFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {						
					mFr = new _1GoodsToShelveFragment();
				} 
				titleRes = R.string.goods_to_shelves;
				break;
			
			case R.id.sale_mngt:
				tag = _2SaleMngtFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _2SaleMngtFragment();
				} 
				titleRes = R.string.sale_mngt;
				break;
				
			// All three chart ids open the same detail fragment and title; the fragment receives
			// the same Intent and can tell them apart from it.
			case R.id.chart1:
			case R.id.chart2: 
			case R.id.chart3: 
				tag = SaleMngtDetailFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new SaleMngtDetailFragment(); 
				} 
				titleRes = R.string.sale_mngt;
				break;
			
			case R.id.customer_mngt:
				tag = _3CustomerMngtFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _3CustomerMngtFragment();
				} 
				titleRes = R.string.customer_mngt;
				break;
			
			case R.id.customerItem:
				tag = CustomerMngtDetailFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new CustomerMngtDetailFragment();
				} 
				titleRes = R.string.customer_mngt;
				break;
			case R.id.chatRecordItem:
				// Several ids (chatRecordItem, goodsItem, newsItem, expressInfo) share
				// WebViewFragment and its tag; only the title differs between them.
				tag = WebViewFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new WebViewFragment();
				} 
				titleRes = R.string.chatRecords;
				break;
			case R.id.goodsItem:
				tag = WebViewFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new WebViewFragment();
				} 
				// Zero title: setTitle(int) ignores 0, so the title view keeps whatever text it
				// already has.
				titleRes = 0;
				break;
			case R.id.liushuisItem:
				tag = LiuShuiDetailFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new LiuShuiDetailFragment();
				} 
				titleRes = R.string.mendianmingxi;
				break;
			case R.id.newsItem:
				tag = WebViewFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new WebViewFragment();
				} 
				titleRes = R.string.news;
				break;
			case R.id.orderItem:
				tag = com.velreren.beautyshop.fragment.OrderDetailFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new OrderDetailFragment();
				}
				titleRes = R.string.orderDetail;
				break;
			case R.id.own_project:
				tag = _11OwnProjectFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _11OwnProjectFragment();
				} 
				titleRes = R.string.own_project;
				break;
			
			case R.id.nearby_shop:
				tag = _12NearbyShopFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _12NearbyShopFragment(); 
				} 
				titleRes = R.string.nearby_shop;
				break;
			case R.id.nearby_search:
				tag = SearchNearbyShopFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new SearchNearbyShopFragment(); 
				} 
				titleRes = R.string.own_joinPro;
				break;
			case R.id.nearby_detail:
				tag = NearbyDetailFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new NearbyDetailFragment(); 
				} 
				titleRes = R.string.nearby_detail;
				break;
				
			case R.id.professional_goods:
				tag = _10ProfessionalGoodsFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _10ProfessionalGoodsFragment(); 
				} 
				titleRes = R.string.professional_goods;
				break;
				
			case R.id.shopkeeper_welfare:
				tag = _8ShopkeeperWelfareFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _8ShopkeeperWelfareFragment(); 
				} 
				titleRes = R.string.shopkeeper_welfare;
				break;
				
			case R.id.bonded_goods:
				tag = _13BondedGoodsFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _13BondedGoodsFragment(); 
				} 
				titleRes = R.string.bonded_goods;
				break;
				
			case R.id.brand_sale:
				tag = _9BrandSaleFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _9BrandSaleFragment(); 
				} 
				titleRes = R.string.brand_sale;
				break;
				
			case R.id.to_promote:
				tag = _6ToPromoteFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _6ToPromoteFragment();
				} 
				
				titleRes = R.string.to_promote;
				break;
				
			case R.id.my_income:
			// A reward push opens the same income screen as the menu item; the login and
			// shopkeeper checks above have already run for it.
			case PUCH_REWARD_ID:
				tag = _5MyIncomeFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _5MyIncomeFragment();
				} 
				titleRes = R.string.my_income_title_;
				break;
				
			case R.id.up_to_boss:
			// Upgrade push shares the menu item's screen but skips the login and shopkeeper
			// checks, since it is not in notiId.
			case PUCH_UP_TO_BOSS:
				tag = _7UpToBossFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _7UpToBossFragment();
				} 
				titleRes = R.string.up_to_boss;
				break;
			case R.id.md_statistics:
			// New-shop push goes to the store statistics screen.
			case PUCH_NEWSHOP_ID:
				tag = LiuShuiFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new LiuShuiFragment();
				} 
				titleRes = R.string.md_statistics;
				break;
			
				
			case R.id.moreTools:
				tag = MoreToolsFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new MoreToolsFragment();
				} 
				
				titleRes = 0;
				break;
				
			case R.id.editData:	
			case R.id.ivShopIcon:	
				tag = DataEditFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new DataEditFragment();
				} 
				
				titleRes = R.string.editData;
				break;
			case R.id.own_createPro:
				tag = OwnProCreateFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new OwnProCreateFragment();
				} 
				
				titleRes = R.string.own_createPro;
				break;
			case R.id.own_joinPro:
				tag = OwnProJoinFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new OwnProJoinFragment();
				} 
				
				titleRes = R.string.own_joinPro;
				break;
				
			case R.id.boss_qr:
				tag = BossQrFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new BossQrFragment();
				} 
				
				titleRes = R.string.boss_qr;
				break;
				
			case R.id.aboutBeautyShop:
				tag = AboutBeautyShopFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new AboutBeautyShopFragment();
				} 
				
				titleRes = R.string.aboutBeautyshop;
				break;
				
			case R.id.settings:
				tag = SettingFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new SettingFragment(); 
				} 
				
				titleRes = R.string.settings;
				break;
				
			case R.id.wxLoginAuth:
				tag = WXLoginAuthFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new WXLoginAuthFragment(); 
				} 
				
				titleRes = R.string.wxLogin;
				break;
				
			case R.id.map_location:
				tag = WV_LocationFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag);
			 
				if(savedInstanceState == null) {
					mFr = new WV_LocationFragment(); 
				} 
				
				titleRes = R.string.to_promote;
				break;
				
			case R.id.homepageSearchGoods: 
				tag = HomePageSearchFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag);
				
				// Same restore-or-create pattern without braces; only the assignment is
				// conditional.
				if(savedInstanceState == null)
					mFr = new HomePageSearchFragment();
				
				titleRes = R.string.searchGoods;
				break;
			case R.id.expressInfo:
				tag = WebViewFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag);
				
				if(savedInstanceState == null)
					mFr = new WebViewFragment();
			 
				titleRes = R.string.expressInfo;
				break;
				
			case R.id.fr_findPassword: 
				tag = ChangePasswordFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag);
				
				if(savedInstanceState == null)
					mFr = new ChangePasswordFragment();
			 
				titleRes = R.string.changePassword;
				break;
				
			case R.id.searchGoods:
				tag = SearchGoodsFragmentNew.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new SearchGoodsFragmentNew();
				}
				titleRes = R.string.searchGoods;
				break;
			// News push needs no login, because PUCH_NEWS_ID is absent from notiId.
			case PUCH_NEWS_ID:
			case R.id.news:
				tag = NewsFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new NewsFragment();
				}
				titleRes = R.string.news;
				break;
			case PUCH_ORDER_ID:
			case R.id.order_qry:
				tag = _4OrderQryFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new _4OrderQryFragment();
				}
				titleRes = R.string.order_qry;
				break;
			case PUCH_CHAT_ID:
			case R.id.chatRecords:
				tag = ChatRecordsFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new ChatRecordsFragment();
				}
				titleRes = R.string.chatRecords;
				break;
				
			case R.id.toPayForAcc:
				tag = PayForAccFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new PayForAccFragment();
				}
				titleRes = R.string.toPayForAcc;
				break;
				
			case R.id.toPayForBoss:
				tag = PayForBossFragment.class.getSimpleName();
				mFr = getSupportFragmentManager().findFragmentByTag(tag); 
				
				if(savedInstanceState == null) {
					mFr = new PayForBossFragment();
				}
				titleRes = R.string.toPayForBoss;
				break;
				
			// Unknown id: mFr stays null, nothing is added, and titleRes stays 0, so no title text
			// is set.
			default:
				break;
		}
		
		// Added only on a fresh start, and only when an id matched. After recreation the fragment
		// manager has already re-attached the fragment under its tag.
		if(savedInstanceState == null && mFr != null)
			getSupportFragmentManager().beginTransaction().add(R.id.container, mFr, tag).commit(); 

		// Full-screen background image for the tools screen; it pairs with the transparent action
		// bar and status bar set below and in onStart.
		if(mFr instanceof MoreToolsFragment)
			findViewById(R.id.container).setBackgroundResource(R.drawable.bg_1242x2204);
		
		// Tints the status bar area; the resource is chosen from the fragment's type.
		SystemBarTintManager tintManager = new SystemBarTintManager(this, true);
		tintManager.setStatusBarTintEnabled(true);
		
		// The same four fragment types also get a transparent action bar in onStart, so the two
		// checks must list the same types for the bars to match.
		if(mFr instanceof _0MyBeautyShopFragment || mFr instanceof MoreToolsFragment || mFr instanceof NearbyDetailFragment|| mFr instanceof WV_LocationFragment) {
			tintManager.setStatusBarTintResource(R.drawable.transparent);//通知栏所需颜色 
		}
		else {
			tintManager.setStatusBarTintResource(R.drawable.bg_status_bar);//设置状态栏颜色 
		}
	}

	/**
	 * Guards against 0 because getString(0) would throw Resources.NotFoundException; any other id
	 * is resolved and passed to the CharSequence overload.
	 */
	@Override
	public void setTitle(int titleId) {
		if(titleId != 0)
			setTitle(getString(titleId));
	}

	/**
	 * Title text is parsed as HTML, so fragments can pass markup. title must be non-null because
	 * toString is called on it, and calls made before onStart creates tvTitle are ignored.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if(tvTitle != null)
			tvTitle.setText(Html.fromHtml(title.toString()));
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		ActionBar actionBar = getSupportActionBar();
		// Replaces the up arrow with a map-specific back icon only for the location screen.
		if(mFr instanceof WV_LocationFragment)
			actionBar.setHomeAsUpIndicator(R.drawable.map_back);
		
		// Up is enabled for every screen; nothing in this class handles the up item itself.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setHomeButtonEnabled(true);
 
		// Transparent action bar with no elevation shadow for the full-bleed screens; the others
		// get the standard bar drawable.
		if(mFr instanceof _0MyBeautyShopFragment || mFr instanceof MoreToolsFragment || mFr instanceof NearbyDetailFragment || mFr instanceof WV_LocationFragment){
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
			actionBar.setElevation(0);
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_action_bar));
		}
		
		// Custom view on, built-in title off, so the centered tvTitle (or a fragment's own view)
		// is the only title shown.
		actionBar.setDisplayShowCustomEnabled(true);
	    actionBar.setDisplayShowTitleEnabled(false);
	    
	    // OwnProJoinFragment and SearchNearbyShopFragment set their own custom view (tabs, search
	    // box), so tvTitle stays null and setTitle does nothing for those screens.
	    if(tvTitle == null 
	    		&& !(mFr instanceof OwnProJoinFragment) && !(mFr instanceof SearchNearbyShopFragment)) {
	    	// Built once because of the null check, so repeated onStart calls reuse the same view
	    	// instead of stacking new ones.
	    	tvTitle = new TextView(this);
	    	tvTitle.setGravity(Gravity.CENTER);
	    	tvTitle.setMaxLines(2);
	    	tvTitle.setTextColor(getResources().getColor(R.color.white));
	    	// 20sp white text, up to two lines, centered through the layout gravity given to
	    	// setCustomView.
	    	tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
	    	actionBar.setCustomView(tvTitle, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	    }
	    // Reapplied on every start; a 0 titleRes leaves the current text unchanged, and a null
	    // tvTitle makes this do nothing.
	    setTitle(titleRes);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results reach the fragment, and only if one exists; cancelled or failed
		// results stop at the activity.
		if(resultCode == RESULT_OK && mFr != null)
			mFr.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Click handler with the single View parameter used for android:onClick; it reaches the
	 * fragment only when mFr extends BaseFragment, otherwise the click is dropped.
	 */
	public void onClicked(View view) {
		if(mFr instanceof com.velreren.fragment.BaseFragment)
			((com.velreren.fragment.BaseFragment) mFr).onClicked(view);
	}
	
	// Control the fragment webview history instead of app level
	@Override
	public void onBackPressed() {
		// Steps back in the WebView while it has history; once history is exhausted, or for any
		// other fragment, the normal back handling finishes the activity.
		if(mFr instanceof WebViewFragment && ((WebViewFragment)mFr).getWebView().canGoBack()){
			((WebViewFragment)mFr).getWebView().goBack(); 
		}else{
			super.onBackPressed();
		}
	}
}
