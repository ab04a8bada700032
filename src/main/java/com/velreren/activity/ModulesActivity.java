/*
 * Opens a single host activity for any fragment class. The static newInstance and newFragment
 * helpers build one intent holding the fragment's class name, a title resource and an optional
 * Serializable item, and start it from an activity or from a fragment. onCreate sets the title,
 * then either instantiates the fragment and adds it to the content view with its class name as
 * tag, or, after recreation, finds the fragment the manager restored under that tag. mFragment is
 * the link that onActivityResult and onClicked use to reach that fragment.
 */
package com.velreren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.velreren.fragment.BaseFragment;

import java.io.Serializable;

/**
 * 通用模块页: hosts the fragment class named by the extra "fragment_class" in a plain FrameLayout
 * (the content view); the fragment reads its item from the extra "fragment_item".
 */
public class ModulesActivity extends ActionBarActivity {
	public static final String FRAGMENT_CLASS = "fragment_class";
	public static final String FRAGMENT_ITEM = "fragment_item";
	public static final String TITLE_RES = "title_res";

	/**
	 * Set on both paths of onCreate; stays null if the restored fragment manager holds no fragment
	 * under the tag.
	 */
	private Fragment mFragment;

	public static void newInstance(Activity activity, Class<? extends Fragment> fragmentClass, int titleRes) {
		activity.startActivity(intent(activity, fragmentClass, titleRes, null));
	}

	public static void newInstance(Activity activity, Class<? extends Fragment> fragmentClass, int titleRes,
			Serializable item) {
		activity.startActivity(intent(activity, fragmentClass, titleRes, item));
	}

	/** 结果回到 activity, which hands it to its fragment */
	public static void newInstance(Activity activity, Class<? extends Fragment> fragmentClass, int titleRes,
			Serializable item, int requestCode) {
		activity.startActivityForResult(intent(activity, fragmentClass, titleRes, item), requestCode);
	}

	/** 从 fragment 打开, 结果回到它的 onActivityResult */
	public static void newFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, int titleRes,
			int requestCode) {
		fragment.startActivityForResult(intent(fragment.getActivity(), fragmentClass, titleRes, null), requestCode);
	}

	public static void newFragment(Fragment fragment, Class<? extends Fragment> fragmentClass, int titleRes,
			Serializable item, int requestCode) {
		fragment.startActivityForResult(intent(fragment.getActivity(), fragmentClass, titleRes, item), requestCode);
	}

	/**
	 * All five starters share this builder; the class travels as its name string so onCreate can
	 * instantiate it, and a null item leaves FRAGMENT_ITEM absent from the intent.
	 */
	private static Intent intent(Activity activity, Class<? extends Fragment> fragmentClass, int titleRes,
			Serializable item) {
		Intent intent = new Intent(activity, ModulesActivity.class);
		intent.putExtra(FRAGMENT_CLASS, fragmentClass.getName());
		intent.putExtra(TITLE_RES, titleRes);
		if (item != null)
			intent.putExtra(FRAGMENT_ITEM, item);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
		// 0 is the default when no title was passed, and the activity then keeps its own title.
		int titleRes = getIntent().getIntExtra(TITLE_RES, 0);
		if (titleRes != 0)
			setTitle(titleRes);
		String className = getIntent().getStringExtra(FRAGMENT_CLASS);
		// On recreation the fragment manager has already restored the fragment, so adding a new
		// one would stack a second copy; the class-name tag finds the restored one instead.
		if (savedInstanceState == null) {
			mFragment = Fragment.instantiate(this, className);
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, mFragment, className).commit();
		} else {
			mFragment = getSupportFragmentManager().findFragmentByTag(className);
		}
	}

	/**
	 * Results of the activity's own requests go on to the hosted fragment (a fragment's own
	 * requests reach it through super).
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A code with any of its upper 16 bits set, e.g. 0x10005, is one the support library
		// tagged for a fragment and already routed through super; a plain code like 5, from
		// newInstance, has those bits clear and is passed on here.
		if ((requestCode & 0xffff0000) == 0 && mFragment != null)
			mFragment.onActivityResult(requestCode, resultCode, data);
	}

	/** 布局里 android:onClick="onClicked" 的点击交给 fragment */
	public void onClicked(View view) {
		// Only a BaseFragment receives clicks; any other hosted fragment ignores them, and a null
		// mFragment fails the instanceof check.
		if (mFragment instanceof BaseFragment)
			((BaseFragment) mFragment).onClicked(view);
	}
}
