/*
 * Edits the user's profile and, for non-customer accounts, bank details, then uploads them with a
 * background task. Data comes from the launching intent, the saved state or GetUserDataTask.
 * bandingDataToLayout copies it into the views and makes each text field write back into the
 * shared userData object. The menu confirm button, or the confirm view in bank-input mode,
 * validates the input. Changing bank details first needs a phone check code from a dialog, whose
 * result arrives in onActivityResult and starts the upload. Bank choice, card scanning and phone
 * binding also report back through request codes handled there.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.activity.ModulesActivity;
import com.velreren.adapter.listener.SimpleAddressListener;
import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.OldModulesActivity;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.dialogfragment.PhoneCheckCodeDialogFragment;
import com.velreren.beautyshop.model.Bank;
import com.velreren.beautyshop.model.UserData;
import com.velreren.beautyshop.task.GetUserDataTask;
import com.velreren.beautyshop.task.PostUserDataTask;
import com.velreren.beautyshopLib.MakeAccountActivity;
import com.velreren.beautyshopLib.utils.Const;
import com.velreren.fragment.BasePickPicFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.os.AsyncTask;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.Log;
import com.velreren.utils.PControler2;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.Serializable;

public class DataEditFragment extends BasePickPicFragment {

	/**
	 * Request code given to the phone check code dialog as its target request; onActivityResult
	 * reads the code from it and then posts the data.
	 */
	public static final int GET_PHONE_CHECK_CODE = 6;

	private ImageView ivShopIcon;

	private TextView ok;
	/**
	 * True when the launching intent asks for the bank-only mode; it hides the profile sections
	 * and the menu confirm button.
	 */
	private boolean isInputBankInfo;
	/**
	 * Read from the intent with a default of true; when false, a hint asking for bank info is
	 * shown in bank mode.
	 */
	private boolean isBankInfoOK;
	/**
	 * Set by the bank name, account and holder text watchers; when set, the menu confirm requires
	 * a phone check code before posting.
	 */
	private boolean isModifyBankInfo;
	private ScrollView layout;
	public static final int TAKE_BANK_NAME = 4;
	public static final int SCAN_REQUEST_CODE = 5;
	private TextView tvBandkName;
	private TextView etBankAcc;
	private UserData userData;
	private AsyncTask<Void, Void, ?> mPostUserDataTask;
	public static final int INPUT_BANK_INFO = 7;
	public static final int REGIST_INFO = 8;
	/**
	 * Empty until the phone check dialog returns; it is passed to PostUserDataTask with the data.
	 */
	private String phoneCode = "";
	/**
	 * Upload path of the icon, rebuilt on every confirm click and read by startPostUserDate.
	 */
	private String path = "";
	private AsyncTask<Void, Void, ?> mGetUserDataTask;

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// The action view of this menu item is used as the confirm button; it starts disabled
		// until userData exists.
		MenuItem itemActionLayout = menu.findItem(R.id.textLayout1);
		itemActionLayout.setVisible(true);
		ok = (TextView) MenuItemCompat.getActionView(itemActionLayout);
		ok.setText(R.string.ok);
		setMeunEnabledByIsPerfect(userData != null);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Prefer a freshly picked image, whose Uri onPickPhoto stores as the icon view's
				// tag.
				path = "";
				if (ivShopIcon != null
						&& ivShopIcon.getTag() instanceof Uri) {
					Uri imageUri = (Uri) ivShopIcon.getTag();
					path = imageUri.getPath();
				}
				
				// With no new pick, fall back to the current icon. Its Picasso disk-cache file is
				// moved into the external cache dir as "myicon" plus the original extension, e.g.
				// "/a/b.png" gives "myicon.png". path is set only if that rename succeeds.
				if (PControler2.isEmpty(path)) {		
					String icon = com.velreren.beautyshopLib.utils.Const.user(getActivity())
							.getIconUrl();
					
					if (PControler2.isNotEmpty(icon)) {
						// Icon values without "http" are treated as relative and prefixed with the
						// image host.
						final String url = icon.contains("http") ? icon
								: "http://images.example" + icon;
						File file = Picasso.with(getActivity())
								.getDiskCacheFile(url);
						if (file != null && file.exists()) {
								File file2 = new File(getActivity()
										.getExternalCacheDir(),
										"myicon"
												+ icon.substring(icon
														.lastIndexOf(".")));
								if(file.renameTo(file2))
								path = file2.getPath();
						}
					}
				}					
				
				
				// Checks run in order: an icon is required, then a non-empty email must be well
				// formed, and only then is data posted.
				if (PControler2.isEmpty(path)) {
					PControler2
							.makeToast(
									getActivity(),
									R.string.plsUploadAIcon, Toast.LENGTH_SHORT);

				}else if (PControler2.isNotEmpty(userData.getEmail()) && !PControler2.isEmail(userData.getEmail())) {
					PControler2.makeToast(
							getActivity(),
							getString(R.string.inputEmailIsNotFormat),Toast.LENGTH_SHORT);
				} else if (!isModifyBankInfo) {
					// Profile-only edits post at once with the current phoneCode. Bank edits go
					// through the check code dialog, whose result is handled under
					// GET_PHONE_CHECK_CODE.
					startPostUserDate();
				} else {
					PhoneCheckCodeDialogFragment  phoneCheckCodeFragment2 = PhoneCheckCodeDialogFragment.newInstance(userData.getPhone());
					phoneCheckCodeFragment2.setTargetFragment(DataEditFragment.this, GET_PHONE_CHECK_CODE);
					phoneCheckCodeFragment2.show(getChildFragmentManager(), "phoneCheckCodeFragment");
				}

			}


		});
	}
	/**
	 * Does nothing if the fragment is detached. On success it returns RESULT_OK to the host
	 * activity and closes it.
	 */
	private void startPostUserDate(){
		if (getActivity() != null) {
			mPostUserDataTask = new PostUserDataTask(getActivity(),
					userData, path,phoneCode);
			mPostUserDataTask.setOnTaskListener(new SimpleTaskListener(){
				@Override
				public void onPostReturn() {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			});
			mPostUserDataTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
		}
	}

	@Override
	public void onClicked(View v) {
		switch (v.getId()) {
		// The pick result comes back through onPickPhoto.
		case R.id.ivShopIcon:
			
				showPickPhotoMenu(v, 300, 300);
			
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All three values come from the host activity's intent, so this fragment expects its
		// launcher to supply them.
		isInputBankInfo = getActivity().getIntent().getBooleanExtra("isInputBankInfo", false);
		isBankInfoOK  = getActivity().getIntent().getBooleanExtra("isBankInfoOK", true);
		userData = (UserData) getActivity().getIntent().getSerializableExtra("userData");

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onCreateView can rebuild the form from the user's unsaved edits instead of
		// reloading.
		if(userData != null)
		outState.putSerializable("userData", userData);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = (ScrollView) inflater.inflate(
				R.layout.fr_data_new, container, false);
		
		// The bank section is shown only to non-customer accounts.
		if (Const.user(getActivity()).isCustomer()) {
			layout.findViewById(R.id.llBank)
					.setVisibility(View.GONE);
		}else{
			layout.findViewById(R.id.llBank)
			.setVisibility(View.VISIBLE);
		}
		// Bank-input mode hides the base profile and icon sections and shows only the bank fields
		// plus a separate confirm view.
		if(isInputBankInfo && !Const.user(getActivity()).isCustomer()){
			layout.findViewById(R.id.llBank)
			.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.llBase)
			.setVisibility(View.GONE);
			layout.findViewById(R.id.llShopIcon)
			.setVisibility(View.GONE);
			layout.findViewById(R.id.tvBankName)
			.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.tvBankAcc)
			.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.tvBankUser)
			.setVisibility(View.VISIBLE);
			layout.findViewById(R.id.sv)
			.setPadding(0	, 0, 0, 0);
			getActivity().setTitle(R.string.inputBankAccount);
			View tv = layout.findViewById(R.id.tvConfirmModify);
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Validation order: a bound phone is required (otherwise the user is offered
					// phone binding), then bank name, account and holder must be filled, each
					// failure stopping with a toast.
					if(userData != null){
						String phone = userData.getPhone();
						if(PControler2.isEmpty(phone)){
							AlertUtils.showAlert(getActivity(), R.string.sorryMustBandingPhoneToModiyCard,
									R.string.plsBandingPhone, R.string.bandingAtOnce, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											toBandingPhone();
										}
									}, R.string.doItLater, null);
							
							return;
						}
						if(PControler2.isEmpty(userData.getBankName())){
							PControler2.makeToast(getActivity(), getString(R.string.plsInputBankName), Toast.LENGTH_LONG);
							return;
						}
						if(PControler2.isEmpty(userData.getBankAcc())){
							PControler2.makeToast(getActivity(), getString(R.string.plsInputBankAcc), Toast.LENGTH_LONG);
							return;
						}
						if(PControler2.isEmpty(userData.getBankUser())){
							PControler2.makeToast(getActivity(), getString(R.string.plsInputBankUser), Toast.LENGTH_LONG);
							return;
						}
						// The check code is sent to the bound phone; the result reaches
						// onActivityResult with GET_PHONE_CHECK_CODE.
						PhoneCheckCodeDialogFragment  phoneCheckCodeFragment = PhoneCheckCodeDialogFragment.newInstance(phone);
						phoneCheckCodeFragment.setTargetFragment(DataEditFragment.this, GET_PHONE_CHECK_CODE);
						phoneCheckCodeFragment.show(getChildFragmentManager(), "phoneCheckCodeFragment");
					}
				}
			});
			layout.findViewById(R.id.tvInputBankAcc).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.line1).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.line).setVisibility(View.GONE);
			if(!isBankInfoOK)
			layout.findViewById(R.id.tvHintForAddBankInfo).setVisibility(View.VISIBLE);
		}
	
		// Saved state wins over the intent data. The local variable shadows the field, and
		// bandingDataToLayout then assigns it to the field.
		if(savedInstanceState != null && savedInstanceState.containsKey("userData")){
			UserData userData = (UserData) savedInstanceState.getSerializable("userData");
			bandingDataToLayout(userData, layout);
		}else if(userData != null){
			TextView tv = (TextView)layout.findViewById(R.id.tvShopIcon);
			String html = "<strong>"+getString(R.string.welcome_) + userData.getPhone()+"</strong><br><br><small>"+getString(R.string.toPerfectData_inOrderToTransfer)+"</small>";
			tv.setText(Html.fromHtml(html));		
			bandingDataToLayout(userData, layout);
		}else
		refresh();
		return layout;

	}

	/**
	 * Loads user data in the background. The result is bound only while the fragment still has an
	 * activity and a view, since the task may finish after detach.
	 */
	private void refresh() {
		mGetUserDataTask = new GetUserDataTask(
				getActivity(),isInputBankInfo);
		mGetUserDataTask.setOnTaskListener(new SimpleTaskListener() {
			
			@Override
			public void onPostReturn(Serializable result) {
				if (result instanceof UserData) {
					if (getActivity() != null && layout != null) {				
						bandingDataToLayout((UserData) result, layout);
					}

				}
			}
		});
		mGetUserDataTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);

	}

	/**
	 * Makes data the shared userData that all field watchers and address listeners write into, so
	 * it must run before any edit is read back.
	 */
	private void bandingDataToLayout(UserData data, View layout){
		userData = data;
		// No phone shows a prompt to bind one. A phone longer than 8 characters is shown masked
		// outside bank mode, e.g. "12345678901" passes "123" and "8901" to the hint string.
		if (PControler2.isEmpty(userData.getPhone())) {
			layout.findViewById(R.id.llRegist).setVisibility(
					View.VISIBLE);
			layout.findViewById(R.id.tvRegHint).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							toBandingPhone();
						}
					});
			((TextView) layout.findViewById(R.id.tvRegHint))
			.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.open_date, 0);
			if (isInputBankInfo) {
				((TextView) layout.findViewById(R.id.tvRegHint))
						.setText(R.string.bandingPhoneToModifyCard);
			}
		} else if (userData.getPhone().length() > 8
				&& !isInputBankInfo) {

			layout.findViewById(R.id.llRegist).setVisibility(
					View.VISIBLE);
			((TextView) layout.findViewById(R.id.tvRegHint))
					.setText(getString(R.string.accountHint,
							userData.getPhone().substring(0, 3),
							userData.getPhone().substring(7)));
		}
		final ImageView ivIcon =(ImageView)layout.findViewById(R.id.ivShopIcon);
		ivShopIcon = ivIcon;
		
		// The icon URL comes from the stored user account, not from data.
		String icon = com.velreren.beautyshopLib.utils.Const.user(getActivity())
				.getIconUrl();
		
		final String url = icon != null && icon.contains("http") ? icon
						:"http://images.example" + icon;	
		Picasso.with(getActivity()).load(url)
		.placeholder(R.drawable.data_ico).into(ivIcon);
		
		// Address spinners exist only in profile mode; empty selections are ignored so they don't
		// blank stored values.
		if(!isInputBankInfo){
			Spinner provinceSpinner = (Spinner) layout
					.findViewById(R.id.spinner_provinces);
			Spinner citySpinner = (Spinner) layout
					.findViewById(R.id.spinner_city);
			Spinner countySpinner = (Spinner) layout
					.findViewById(R.id.spinner_county);
			PControler2.setupAddressSpinner(getActivity(),
					new String[]{userData.getProvince(),userData.getCity(),userData.getCounty()}, provinceSpinner, citySpinner,
					countySpinner, new SimpleAddressListener(){
						@Override
						public void onProvinceSelected(String provinceName) {
							if(PControler2.isNotEmpty(provinceName))
							userData.setProvince(provinceName);
						}

						@Override
						public void onCitySelected(String cityName) {
							if(PControler2.isNotEmpty(cityName))
							userData.setCity(cityName);
						}

						@Override
						public void onCountySelected(String countyName) {
							if(PControler2.isNotEmpty(countyName))
							userData.setCounty(countyName);
						}
			});
		}
	
		// Bank fields are filled in both modes; their watchers set isModifyBankInfo when the user
		// types.
		setupEditText(layout,R.id.etShopName,
				userData.getName());
		setupEditText(layout,R.id.etArea,
				userData.getArea());
		setupEditText(layout,R.id.etEmail,
				userData.getEmail());
		setupEditText(layout,R.id.etBankUser,
				userData.getBankUser());
		setupEditText(layout,R.id.etBankName,
				userData.getBankName());
		setupEditText(layout,R.id.etBankAcc,
				userData.getBankAcc());
		// Enables the confirm button once data is bound; in bank mode it stays hidden.
		setMeunEnabledByIsPerfect(true);
	}

	/**
	 * Reopens this editor in bank-input mode; its RESULT_OK reply reloads the data through
	 * refresh.
	 */
	private void toInputBankInfo() {
		Intent intent = new Intent(getActivity(),
				OldModulesActivity.class);
		intent.putExtra("FRAGMENT_ID", R.id.editData);
		intent.putExtra("isInputBankInfo", true);
		intent.putExtra("isBankInfoOK", isBankInfoOK);
		startActivityForResult(intent, INPUT_BANK_INFO);
	}

	/**
	 * Phone binding reports the new phone and password under REGIST_INFO.
	 */
	private void toBandingPhone() {
		Intent in = new Intent(getActivity(),
				MakeAccountActivity.class);
		in.putExtra("FRAGMENT_INDEX", MakeAccountActivity.REGIST_INFO);
		in.putExtra("isBandingPhone", true);
		startActivityForResult(in, REGIST_INFO);
	}

	/**
	 * The text is set before the watcher is attached, so filling the field does not count as a
	 * user change or set isModifyBankInfo.
	 */
	private void setupEditText(final View layout,final int tvResId, String text) {
		final TextView tv = (TextView) layout.findViewById(tvResId);
		tv.setText(text);
		final LinearLayout llayout = (LinearLayout) layout.findViewById(R.id.llayout);
		tv.addTextChangedListener(new SimpleTextWatcher() {

			@Override
			public void onTextChanged(CharSequence c, int start, int before,
					int count) {
				// Each change writes straight into userData, so userData must be bound before the
				// user types.
				String s = c.toString();
				switch (tvResId) {
				case R.id.etShopName:
					userData.setName(s);
					break;
				case R.id.etArea:
					userData.setArea(s);
					break;


				case R.id.etEmail:
					userData.setEmail(s);
					break;

				case R.id.etBankName:
					userData.setBankName(s);
					isModifyBankInfo = true;
					break;

				case R.id.etBankAcc:
					userData.setBankAcc(s);
					isModifyBankInfo = true;
					break;

				case R.id.etBankUser:
					userData.setBankUser(s);
					isModifyBankInfo = true;
					break;

				default:
					break;
				}
				setMeunEnabledByIsPerfect(true);
			}
		});
		tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(final View v, boolean hasFocus) {
				// Scrolls now and once more after the next layout pass, because the layout may
				// change after focus. The listener removes itself, so it fires only once per focus
				// change.
				llayout.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								llayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								scrollViewToYCenter(v);
							}
						});
				scrollViewToYCenter(v);
			}
		});
		
		// The bank name field opens a bank list instead of taking typed text; the choice returns
		// under TAKE_BANK_NAME.
		if (tvResId == R.id.etBankName) {
			tvBandkName = tv;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ModulesActivity.newInstance(getActivity(),
							BankFragment.class, R.string.bankList, null,
							TAKE_BANK_NAME);
				}
			});
		}

		if (tvResId == R.id.etBankAcc) {
			etBankAcc = tv;
			View ivCamera = layout.findViewById(R.id.ivCamera);
			ivCamera.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens card.io with manual entry suppressed, expiry, CVV and postal code not
					// required, and the logo hidden, so only the card number is scanned.
					Intent scanIntent = new Intent(getActivity(),
							CardIOActivity.class);

					scanIntent.putExtra("io.card.payment.suppressManual",
							true);

					scanIntent.putExtra("io.card.payment.requireExpiry",
							false);
					scanIntent.putExtra("io.card.payment.requireCVV",
							false);
					scanIntent.putExtra("io.card.payment.requirePostalCode",
							false);
					scanIntent.putExtra("io.card.payment.hideLogo", true);

					startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
				}
			});
			
		}
	}

	// Scrolls so that the given field sits at a quarter of the screen height
	private void scrollViewToYCenter(final View v){
		// Posted so the positions are read after layout. The target adds the parent's top (and the
		// grandparent's top for the bank account field, which sits one level deeper) plus half the
		// height, minus a quarter of displayHeight. E.g. top 100, parent top 400, height 80,
		// displayHeight 1600 gives 140.
		layout.post(new Runnable() {
			@Override
			public void run() {
				int y;
				if(v.getId() == R.id.etBankAcc){
					int y1 = v.getTop() + ((View) v.getParent())
					.getTop();
					y= y1 + ((View) v.getParent()
							.getParent()).getTop()
							+ v.getHeight() / 2 - Const2.displayHeight / 4;	
				}else{
					int y1 = v.getTop();
					y= y1 + ((View) v.getParent()).getTop()
							+ v.getHeight() / 2 - Const2.displayHeight / 4;	
				}
				
				ObjectAnimator anim = ObjectAnimator.ofInt(
						layout, "scrollY",
						new int[] { y });
				anim.start();
			}
		});
	}
	
	
	/**
	 * Calls setEnabled only when the state differs. Visibility follows the mode, not isPerfect.
	 */
	private void setMeunEnabledByIsPerfect(boolean isPerfect) {
		if (ok != null) {
			if (isPerfect) {
				if (ok.isEnabled() == false) {
					ok.setEnabled(true);
				}
			} else {
				if (ok.isEnabled()) {
					ok.setEnabled(false);
				}
			}
			if(isInputBankInfo)
				ok.setVisibility(View.GONE);
			else
				ok.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Both tasks are cancelled with interruption so their listeners don't act after the
		// fragment is gone.
		super.onDestroy();

		if(mPostUserDataTask != null){
			mPostUserDataTask.cancel(true);
		}
		
		if(mGetUserDataTask != null){
			mGetUserDataTask.cancel(true);
		}
	}

	@Override
	protected void onPickPhoto(Uri imageUri,int viewId) {
		Log.d("imageUri1:", imageUri.getPath());
		if(ivShopIcon != null){
			Log.d("imageUri2:", imageUri.getPath());
			// The Uri is kept as the view's tag, where the confirm click looks for a new icon.
			ivShopIcon.setTag(imageUri);
			// Memory and network caches are skipped so a new pick at a reused path is decoded
			// again.
			Picasso.with(getActivity())
			.load("file://" + imageUri.getPath()).memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
			.into(ivShopIcon);	
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case TAKE_BANK_NAME:
				// The bank list returns the chosen Bank under "selectedItem". Setting the text
				// fires the watcher, which stores the name and sets isModifyBankInfo.
				Bank bank = (Bank) data
						.getSerializableExtra("selectedItem");
				if (bank != null && tvBandkName != null) {
					tvBandkName.setText(bank.getBankName());
					if(userData != null)
					userData.setBankCode(bank.getBankCode());
				}
				break;
				
			case GET_PHONE_CHECK_CODE:
				phoneCode = (String) data.getSerializableExtra("phone_check_code");
				startPostUserDate();
				break;
			case INPUT_BANK_INFO:
				refresh();
				break;
				
			// Stores the newly bound phone and password, saves the account with updateUserAcc and
			// hides the binding prompt.
			case REGIST_INFO:
				String phone = data.getStringExtra("phone");
				String pwd = data.getStringExtra("pwd");
				if(userData != null){
					userData.setPhone(phone);
					userData.setPassword(pwd);
					userData.updateUserAcc(getActivity());
				}
				if(layout != null){
					layout.findViewById(R.id.llRegist).setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
				
		// Checked outside the RESULT_OK switch, so it runs for any result code and returns early
		// when no scan result was given.
		if (requestCode == SCAN_REQUEST_CODE) {
			if (data == null || !data.hasExtra("io.card.payment.scanResult")) {
				return;
			}

			CreditCard scanResult = (CreditCard) data
					.getParcelableExtra("io.card.payment.scanResult");
			if (etBankAcc != null) {
				// The spaces in the formatted number are removed, e.g. "4111 1111 1111 1111"
				// becomes "4111111111111111". Setting it fires the account watcher.
				String card = scanResult.getFormattedCardNumber();
				if(card != null){
					card = card.replace(" ", "");
				}
				etBankAcc.setText(card);
			}
		}
	}

}
