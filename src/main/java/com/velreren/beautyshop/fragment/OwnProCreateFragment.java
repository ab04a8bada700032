/*
 * Shows a form for creating or editing an own project, with five text fields, four picture slots,
 * start and end date pickers and a shop picker, submitted from a text item in the action bar.
 * onCreateView inflates the scroll view, reads "activityId" from the host intent, creates empty
 * OwnCreateData and OwnPro objects and wires the views. When the id is present, it loads the
 * existing record with GetOwnCreateDataTask. Edits flow through text watchers and picker callbacks
 * into both the m-prefixed strings, which are used for validation, and ownCreateData, which is
 * what gets posted. searchClicked gathers the picked image paths, validates the input and runs
 * PostOwnCreateDataTask, whose return finishes the activity with RESULT_OK.
 */
package com.velreren.beautyshop.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velreren.adapter.listener.SimpleTaskListener;
import com.velreren.beautyshop.R;
import com.velreren.beautyshop.model.OwnCreateData;
import com.velreren.beautyshop.model.OwnPro;
import com.velreren.beautyshop.task.GetOwnCreateDataTask;
import com.velreren.beautyshop.task.PostOwnCreateDataTask;
import com.velreren.beautyshop.utils.OwnPopWinFactory;
import com.velreren.fragment.BasePickPicFragment;
import com.velreren.listener.SimpleTextWatcher;
import com.velreren.utils.AlertUtils;
import com.velreren.utils.Const2;
import com.velreren.utils.PControler2;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.simonvt.datepicker.DatePicker;
import net.simonvt.datepicker.DatePickerDialog;

/**
 * Overrides onClicked and onPickPhoto from BasePickPicFragment: onClicked opens the photo menu for
 * the four picture ids, and onPickPhoto receives the chosen Uri together with the id of the view
 * it belongs to.
 */
public class OwnProCreateFragment extends BasePickPicFragment {
    /**
     * 开始时间
     */
    private TextView tvStartDate = null;
    /**
     * 结束时间
     */
    private TextView tvLastDate = null;
    /***
     * 选择门店
     */
    private TextView tvDPData = null;
    /**
     * Both tasks are kept in fields so that onDestroy can cancel whichever ones were started.
     */
    private PostOwnCreateDataTask mPostOwnCreateDataTask;
    private GetOwnCreateDataTask mGetOwnCreateDataTask;
    /**
     * 主界面
     */
    private ScrollView layout;
    private TextView textview;
    private EditText etProName,etProDetail,etOldPrice,etNowPrice,etDHIntegration;
    private ImageView ivShopIcon1,ivShopIcon2,ivShopIcon3,ivShopIcon4;

    /**
     * Holds the payload for PostOwnCreateDataTask. It is filled one field at a time by the text
     * watchers, the date and shop callbacks, and ivPath.
     */
    private OwnCreateData ownCreateData ;

    /**
     * Starts empty in create mode, is replaced by the loaded record in refresh, and is passed to
     * the post task alongside ownCreateData.
     */
    private OwnPro ownPro;
    /**
     * These mirror strings drive the emptiness checks in searchClicked, and mShopId also seeds the
     * shop picker. mActivityId is overwritten in onCreateView from the intent, and a non-empty
     * value means edit mode.
     */
    protected String mStartDate = "", mEndDate = "", mTitle = "", mDetail = "", mOldPri = "",mNowPri ="",
            mIntegration = "",mShopName = "",mShopId = "" ,mActivityId = "";


    /**
     * Set only in ivPath from a picked image's Uri. In create mode, path1 must be non-empty before
     * anything is posted.
     */
    private String path1 = "";
    private String path2 = "";
    private String path3 = "";
    private String path4= "";
    /**
     * 完成
     */
    private TextView ok;

    /**
     * Expects the menu to contain R.id.textLayout1 with a TextView action view. That view becomes
     * the finish button, and tapping it validates the form with toasts enabled.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem itemActionLayout = menu.findItem(R.id.textLayout1);
        itemActionLayout.setVisible(true);
        ok = (TextView) MenuItemCompat.getActionView(itemActionLayout);
        ok.setText(R.string.ownCreateFinish);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchClicked(true);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The ScrollView root is kept in layout because initView looks up every view through it
        // and scrollViewToYCenter animates its scroll position.
        layout = (ScrollView)getActivity().getLayoutInflater().inflate(R.layout.fr_create_ownproject, null);

        mActivityId = getActivity().getIntent().getStringExtra("activityId");

        // These objects must exist before setOnClick runs, because the watchers and callbacks it
        // installs write into ownCreateData.
        ownCreateData = new OwnCreateData();
        ownPro = new OwnPro();
        initView();
        setOnClick();
        // Only edit mode fetches the existing record. In create mode the form starts blank with
        // placeholder icons.
        if (PControler2.isNotEmpty(mActivityId)){
            refresh(mActivityId);
        }
        return layout;
    }

    /**
     * 初始化
     */
    private void initView() {
        tvStartDate = (TextView) layout.findViewById(R.id.tvStartDate);
        tvLastDate = (TextView) layout.findViewById(R.id.tvLastDate);
        tvDPData = (TextView) layout.findViewById(R.id.tvDPData);
        textview = (TextView) layout.findViewById(R.id.textview);
        etProName = (EditText)layout.findViewById(R.id.etProName);
        etProDetail = (EditText)layout.findViewById(R.id.etProDetail);
        etOldPrice = (EditText)layout.findViewById(R.id.etOldPrice);
        etNowPrice = (EditText)layout.findViewById(R.id.etNowPrice);
        etDHIntegration = (EditText)layout.findViewById(R.id.etDHIntegration);
        ivShopIcon1 = (ImageView)layout.findViewById(R.id.ivShopIcon1);
        ivShopIcon2 = (ImageView)layout.findViewById(R.id.ivShopIcon2);
        ivShopIcon3 = (ImageView)layout.findViewById(R.id.ivShopIcon3);
        ivShopIcon4 = (ImageView)layout.findViewById(R.id.ivShopIcon4);
        // Html.fromHtml renders the font tag, so only the currency sign takes the color #EF2A83
        // while the rest of the label keeps the default style.
        textview.setText(Html.fromHtml("现价 <font color=#EF2A83>￥</font>"));
    }

    /**
     * 设置点击事件
     */
    private void setOnClick() {
        // Each call looks up the same EditText again by id and attaches a watcher and a focus
        // listener keyed by that id.
        setUpEditText(layout, R.id.etProName);
        setUpEditText(layout, R.id.etProDetail);
        setUpEditText(layout, R.id.etOldPrice);
        setUpEditText(layout, R.id.etNowPrice);
        setUpEditText(layout, R.id.etDHIntegration);

        // Loading a null path makes Picasso show only the own_icon placeholder, which marks every
        // slot as empty until a photo is picked.
        setFirstIcon(null,ivShopIcon1);
        setFirstIcon(null,ivShopIcon2);
        setFirstIcon(null,ivShopIcon3);
        setFirstIcon(null,ivShopIcon4);

        // All three labels share one listener, and it dispatches on the view id.
        tvStartDate.setOnClickListener(clickListenter);
        tvLastDate.setOnClickListener(clickListenter);
        tvDPData.setOnClickListener(clickListenter);
    }

    @Override
    public void onClicked(View view) {
        switch (view.getId()){
            case R.id.ivShopIcon1:
            case R.id.ivShopIcon2:
            case R.id.ivShopIcon3:
            case R.id.ivShopIcon4:
                // The two sizes go to the base class's photo menu as given, and the result comes
                // back through onPickPhoto with this view's id.
                showPickPhotoMenu(view,300,300);
                break;
            default:break;
        }
    }

    /**
     * Copies every text change of the given field into its mirror string and into ownCreateData,
     * and scrolls the focused field toward the upper part of the screen. llayout_own supplies the
     * tree observer that is used for the recentering that happens after layout.
     */
    protected void setUpEditText(View layout,final int tvResId) {
        final EditText tv = (EditText) layout.findViewById(tvResId);
        final LinearLayout llayout1 = (LinearLayout) layout.findViewById(R.id.llayout_own);
        tv.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change stores the whole current text, so the last value typed wins. An id
                // that is not listed in the switch is ignored.
                String c = s.toString();
                switch (tvResId) {
                    case R.id.etProName:
                        mTitle = c;
                        ownCreateData.setTitle(c);
                        break;
                    case R.id.etProDetail:
                        mDetail = c;
                        ownCreateData.setRemark(c);
                        break;
                    case R.id.etOldPrice:
                        mOldPri = c;
                        ownCreateData.setOriginalPrice(c);
                        break;
                    case R.id.etNowPrice:
                        mNowPri = c;
                        ownCreateData.setPresentPrice(c);
                        break;
                    case R.id.etDHIntegration:
                        mIntegration = c;
                        ownCreateData.setIntegral(c);
                        break;
                }
            }
        });
        tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, boolean hasFocus) {
                // Recenters again after the next layout pass, such as the soft keyboard resizing
                // the window. This listener is added on every focus change and removes itself.
                llayout1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        llayout1.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        scrollViewToYCenter(v);
                    }
                });
                // Scrolls right away as well, so the field moves even when no further layout pass
                // happens.
                scrollViewToYCenter(v);//其他时候滑屏后焦点居中等待被点击
            }
        });
    }

    /**
     * Loads the given path into the view, falling back to the own_icon placeholder.
     */
    protected void setFirstIcon(String uri,ImageView imageView) {
        Picasso.with(getActivity()).load(uri)
                .placeholder(R.drawable.own_icon).into(imageView);
    }

    /**
     * Only views whose tag is a Uri contribute, and setIcon sets that tag after a pick. Images
     * shown by refresh carry no tag, so their path fields keep their previous value. For example,
     * picking into ivShopIcon2 sets path2 and filedata2 to that Uri's path.
     */
    private void ivPath(ImageView imageView){
        if(null!=imageView&&imageView.getTag() instanceof Uri) {
            Uri imageUri = (Uri) imageView.getTag();
            switch (imageView.getId()) {
                case R.id.ivShopIcon1:
                    path1 = imageUri.getPath();
                    ownCreateData.setFiledata1(path1);
                    break;
                case R.id.ivShopIcon2:
                    path2 = imageUri.getPath();
                    ownCreateData.setFiledata2(path2);
                    break;
                case R.id.ivShopIcon3:
                    path3 = imageUri.getPath();
                    ownCreateData.setFiledata3(path3);
                    break;
                case R.id.ivShopIcon4:
                    path4 = imageUri.getPath();
                    ownCreateData.setFiledata4(path4);
                    break;
            }
        }
    }

    /***
     * 点击完成时检查输入，条件不满足时只做出提示，否则提交数据。
     * @param isMakeToast 条件不满足时是否弹出提示
     */
    private void searchClicked(boolean isMakeToast) {
        boolean isOK = true;
        int msgId = 0;

        // This must run before the checks below, because the first check reads path1.
        ivPath(ivShopIcon1);
        ivPath(ivShopIcon2);
        ivPath(ivShopIcon3);
        ivPath(ivShopIcon4);

        // Validation runs only in create mode, while edit mode posts at once. The checks are tried
        // in order and the first failure sets the message, so a form missing both the picture and
        // the title reports only plsOwnAIcon1.
        if (PControler2.isEmpty(mActivityId)) {
            if (PControler2.isEmpty(path1)) {
                isOK =false;
                msgId = R.string.plsOwnAIcon1;
            } else if (PControler2.isEmpty(mTitle)) {
                isOK = false;
                msgId = R.string.ownTitleIsEmpty;
            } else if (PControler2.isEmpty(mDetail)) {
                isOK = false;
                msgId = R.string.ownDetailIsEmpty;
            } else if (PControler2.isEmpty(mOldPri)) {
                isOK = false;
                msgId = R.string.ownOldPriIsEmpty;
            } else if (PControler2.isEmpty(mNowPri)) {
                isOK = false;
                msgId = R.string.ownNowProIsEmpty;
            } else if (PControler2.isEmpty(mIntegration)) {
                isOK = false;
                msgId = R.string.ownDHIntegrationIsEmpty;
            } else if (PControler2.isEmpty(mShopName)) {
                isOK = false;
                msgId = R.string.ownDPDataIsEmpty;
            } else if (PControler2.isNotEmpty(mStartDate) && PControler2.isNotEmpty(mEndDate)) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                try {
                    Date startDate = df.parse(mStartDate);
                    Date endDate = df.parse(mEndDate);
                    if (startDate.getTime() > endDate.getTime()) {
                        isOK = false;
                        msgId = R.string.endDateCanNotSmaller;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (PControler2.isEmpty(mStartDate)) {
                isOK = false;
                msgId = R.string.startDateIsEmpty;
            } else if (PControler2.isEmpty(mEndDate)) {
                isOK = false;
                msgId = R.string.endDateIsEmpty;
            }
        }

        // On success the task is started with the current id, which is empty or absent in create
        // mode. A failure shows a toast only when asked, and the single caller does ask.
        if (isOK) {
            startPostUserDate(mActivityId);
        } else if (isMakeToast)
            PControler2.makeToast(getActivity(), msgId, Toast.LENGTH_SHORT);
    }

    /**
     * Routes the picked image to the slot that opened the menu, and ignores any other id.
     */
    @Override
    protected void onPickPhoto(Uri imageUri, int viewId) {
        switch (viewId){
            case R.id.ivShopIcon1:setIcon(imageUri,ivShopIcon1);
                break;
            case R.id.ivShopIcon2:setIcon(imageUri,ivShopIcon2);
                break;
            case R.id.ivShopIcon3:setIcon(imageUri,ivShopIcon3);
                break;
            case R.id.ivShopIcon4:setIcon(imageUri,ivShopIcon4);
                break;
            default:break;
        }
    }

    /**
     * The tag is what ivPath later reads. Disabling both caches makes a new pick written to the
     * same file path show the new image rather than a stale copy.
     */
    protected void setIcon(Uri imageUri,ImageView ivShopIcon) {
        ivShopIcon.setTag(imageUri);
        Picasso.with(getActivity()).load("file://" + imageUri.getPath())
                .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE)
                .into(ivShopIcon);
    }

    /** 让ScrollView滚动到View的中心位置 */
    private void scrollViewToYCenter(final View v) {
        // Posting defers the measurement until after pending layout, so getTop returns current
        // positions.
        layout.post(new Runnable() {
            @Override
            public void run() {
                int y = 0;
                // These two fields sit one level deeper, so their grandparent's top is added as
                // well. Either way, y places the field's center a quarter of the display height
                // below the top. For example, with a field top of 20, a parent top of 400, a
                // height of 80 and a display height of 1600, y is 20+400+40-400, which is 60.
                if (v.getId() == R.id.etNowPrice||v.getId() == R.id.etDHIntegration){
                    int top = v.getTop();
                    int top2 = ((View)v.getParent()).getTop();
                    int pa2Top1 = ((View)v.getParent().getParent()).getTop();
                    y = top+top2+pa2Top1 + v.getHeight()/2 - Const2.displayHeight/4;
                }else{
                    int top = v.getTop();
                    int top2 = ((View) v.getParent()).getTop();
                    y = top + top2 + v.getHeight() / 2 - Const2.displayHeight/4;
                }
                // Animates the scrollY property of the ScrollView, moving smoothly from its
                // current offset to y.
                ObjectAnimator anim = ObjectAnimator.ofInt(layout, "scrollY", y);
                anim.start();
            }
        });
    }


    /***
     * 点击完成，请求提交服务器，存储用户的选择的数据，
     */
    private void startPostUserDate(String activityId)
    {
        // A detached fragment has no activity, so nothing is posted in that case.
        if (getActivity() != null)
        {
            mPostOwnCreateDataTask = new PostOwnCreateDataTask(getActivity(),activityId,ownCreateData,ownPro);
            mPostOwnCreateDataTask.setOnTaskListener(new SimpleTaskListener()
            {
                @Override
                public void onPostReturn()
                {
                    // RESULT_OK tells the launching activity that the project was saved, and the
                    // screen closes.
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            });
            mPostOwnCreateDataTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
        }
    }

    /**
     * Fetches the record for activityId and fills the form from it on return.
     */
    private void refresh(String activityId){
        mGetOwnCreateDataTask = new GetOwnCreateDataTask(getActivity(),activityId);
        mGetOwnCreateDataTask.setOnTaskListener(new SimpleTaskListener(){
            @Override
            public void onPostReturn(Serializable data) {
                if (data instanceof OwnPro) {
                    // The task finishes asynchronously, so the fragment may already be detached or
                    // without a view by then.
                    if (getActivity() != null && layout != null) {
                        ownPro = (OwnPro) data;
                        // Each image entry is prefixed with IMG_HOST. A missing index gives null,
                        // so that slot shows only product_placeholder.
                        String uri1  = ownPro.getImages().size() > 0 ? Const2.IMG_HOST + ownPro.getImages().get(0) : null;
                        String uri2  = ownPro.getImages().size() > 1 ? Const2.IMG_HOST + ownPro.getImages().get(1) : null;
                        String uri3  = ownPro.getImages().size() > 2 ? Const2.IMG_HOST + ownPro.getImages().get(2) : null;
                        String uri4  = ownPro.getImages().size() > 3 ? Const2.IMG_HOST + ownPro.getImages().get(3) : null;

                        Picasso.with(getActivity()).load(uri1)
                                .placeholder(R.drawable.product_placeholder)
                                .into(ivShopIcon1);
                        Picasso.with(getActivity()).load(uri2)
                                .placeholder(R.drawable.product_placeholder)
                                .into(ivShopIcon2);
                        Picasso.with(getActivity()).load(uri3)
                                .placeholder(R.drawable.product_placeholder)
                                .into(ivShopIcon3);
                        Picasso.with(getActivity()).load(uri4)
                                .placeholder(R.drawable.product_placeholder)
                                .into(ivShopIcon4);

                        // setText fires the watchers from setUpEditText, so the m-fields and
                        // ownCreateData take the loaded values. The date and shop labels below are
                        // plain TextViews, so mStartDate and mEndDate stay unchanged; mShopId takes the
                        // loaded shops for the picker.
                        etProName.setText(ownPro.getTitle());
                        etProDetail.setText(ownPro.getRemark());
                        // Numeric values go through String.valueOf, so the watchers store their
                        // text form in ownCreateData.
                        etOldPrice.setText(String.valueOf(ownPro.getOriginalPrice()));
                        etNowPrice.setText(String.valueOf(ownPro.getPresentPrice()));
                        etDHIntegration.setText(String.valueOf(ownPro.getIntegral()));
                        tvStartDate.setText(ownPro.getStartDateTime());
                        tvLastDate.setText(ownPro.getEndDateTime());
                        tvDPData.setText(ownPro.getShopNames());
                        mShopId = ownPro.getShopIds();

                    }
                }
            }
        });
        mGetOwnCreateDataTask.executeOnExecutor(Const2.LIMITED_TASK_EXECUTOR2);
    }



    /*** 选择日期和门店 */
    private  View.OnClickListener clickListenter = new View.OnClickListener() {

        @Override
        public void onClick(final View view) {
            switch (view.getId()) {
                case R.id.tvStartDate:
                case R.id.tvLastDate:
                    // The date dialog opens on today's date.
                    Calendar c = Calendar.getInstance();
                    DatePickerDialog dpdialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            ((TextView) view).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            // monthOfYear is zero-based, hence the +1, and no zero-padding is
                            // added, so year Y, month index 2, day 5 is stored as "Y-3-5",
                            // matching the label.
                            switch (view.getId()) {
                                case R.id.tvStartDate:
                                    mStartDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    ownCreateData.setStartDateTime(mStartDate);
                                    break;
                                case R.id.tvLastDate:
                                    mEndDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                                    ownCreateData.setEndDateTime(mEndDate);
                                    break;
                            }
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    // AlertUtils.show displays the dialog. The chosen date arrives later in
                    // onDateSet.
                    AlertUtils.show(dpdialog);
                    break;
                case R.id.tvDPData:
                    // OwnPopWinFactory receives mShopId, so the shops chosen (or loaded) start checked.
                    OwnPopWinFactory pop = OwnPopWinFactory.getInstance(mShopId, OwnProCreateFragment.this, new OwnPopWinFactory.Click(){
                        @Override
                        public void updata(String shopid, String shopname) {
                            // The name is used only by the create-mode check in searchClicked,
                            // while the id goes into ownCreateData and seeds the next picker.
                            mShopId = shopid;
                            mShopName = shopname;
                            ownCreateData.setShopId(mShopId);
                        }
                    });
                    // Opens the shop picker anchored at the shop label.
                    pop.create(tvDPData);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) may interrupt a running task, so a result that arrives after the fragment
        // is destroyed is not delivered to a dead screen.
        if (mPostOwnCreateDataTask!=null)
        mPostOwnCreateDataTask.cancel(true);
        if (mGetOwnCreateDataTask!=null)
        mGetOwnCreateDataTask.cancel(true);
    }
}
