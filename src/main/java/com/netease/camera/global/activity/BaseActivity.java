/*
 * Serves as the base screen for the app's activities: it applies the language, registers the
 * activity with ActivityManager and styles the status bar, and it hosts a shared frame with a
 * toolbar and four stacked containers for content, loading, tip and waiting views. Subclasses call
 * setLayout or setContentLayout in their onCreate after super. That builds the frame, so those
 * calls must come before any show*, set*Layout or toolbar helper, which read the container and
 * toolbar fields. Clicks on the toolbar views added here go through baseListener to protected
 * hooks that subclasses override. Event tracking is handed to an EventTrackerImpl, which the
 * lifecycle callbacks also feed.
 */
package com.netease.camera.global.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.baseCamera.activity.BaseCameraActivity;
import com.netease.camera.deviceSetting.util.StatusBarCompatUtil;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.dialog.LoadingFDialog;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.state.EventTracker;
import com.netease.camera.global.state.EventTrackerImpl;
import com.netease.camera.global.util.DeviceUtil;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.messages.activity.MessageFragmentActivity;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.splash.activity.SplashActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepOneActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepThreeActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepTwoActivity;
import com.netease.pushservice.core.ServiceManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 其他Activity的基础类。在里面实现一些基础方法譬如：网络请求前加载框、添加上状态栏、全局参数等
 * <p/>
 * 确定封装的Activity也可以实现自己的头布局，底布局
 * <p/>
 * 采用分层布局。一层放头部，一层放内容View
 */
public class BaseActivity extends AppCompatActivity implements EventTracker {

    /**
     * Every EventTracker method forwards here, and onCreate, onResume and onPause report the
     * lifecycle to it, so its data spans the whole life of the activity.
     */
    private EventTrackerImpl eventTracker = new EventTrackerImpl();


    //底部的线条
    private View toolbar_line;

    /**
     * 存放各内容布局
     */
    private FrameLayout mContentContainer;
    /**
     * These containers, mTipMsg and mToolbar stay null until setBaseLayout runs, so calling any
     * helper that uses them before setLayout or setContentLayout throws a NullPointerException.
     */
    private FrameLayout mLoadingContainer;
    private FrameLayout mTipContainer;
    private TextView mTipMsg;
    private FrameLayout mWaitingContainer;
    protected Toolbar mToolbar;

    //actionbar位于中间的主题
    protected TextView mTitleTextView;

    //自定义actionbar左边的ImageButton
    protected ImageButton mLeftImageButton;
    //自定义actionbar右边的ImageButton
    protected ImageButton mRightImageButton;
    //自定义在actionbar左边的TextView
    protected TextView mLeftTextView;
    //自定义在actionbar右边的TextView
    protected TextView mRightTextView;
    //toolbar右边的额外按钮
    private Button mExtraRightButton;
    //toolbar中间的标题
    private TextView mToolbarTitleInMiddleTextView;

    /**
     * Created only once, by setButtonNextToBackArrow; until then it is null, and baseListener's
     * identity check for it cannot match.
     */
    private Button mCloseButtonNextToBackArrow;

    /**
     * Set true after each show and false only when dismissal does not throw, so a failed dismiss
     * leaves it true.
     */
    public boolean isLoadingDialogVisible = false;
    /**
     * Each showLoadingDialog replaces this with a fresh instance, so only the latest dialog is
     * referenced here.
     */
    protected LoadingFDialog mLoadingFDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        eventTracker.onCreate(this);
        // Registration is paired with removal in onDestroy, so the manager's list holds exactly
        // the activities that have been created and not yet destroyed.
        ActivityManager.getInstance().addActivity(this);

        // Runs before the subclass inflates its layout, which happens after super.onCreate
        // returns, so that layout resolves strings under the chosen locale.
        switchLanguage(LanguageUtil.getLanguage());

        initLoadingDialog();

        // Status bar styling is applied here and again in setBaseLayout after setContentView, so
        // the style is also set after the frame is replaced.
        enableToolbar();
    }


    private void initLoadingDialog() {
        // The no-text form stores a null under textMsg.
        initLoadingDialog(null);
    }

    private void initLoadingDialog(String textMsg) {
        mLoadingFDialog = new LoadingFDialog();
        Bundle bundle = new Bundle();
        bundle.putString("textMsg", textMsg);
        mLoadingFDialog.setArguments(bundle);

        // Once the dialog reports that loading is complete, the whole activity finishes, not just
        // the dialog.
        mLoadingFDialog.setmOnLoadingListener(new LoadingFDialog.OnLoadingListener() {
            @Override
            public void onLoadingComplete() {
                finish();
            }
        });

    }

    public void setmContentContainerBg(int bgId) {
        // The argument goes to setBackgroundColor, so it is read as a packed ARGB color value, not
        // looked up as a resource id.
        mContentContainer.setBackgroundColor(bgId);
    }

    public void setToolbarLineGone() {
        toolbar_line.setVisibility(View.GONE);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs each time the activity returns from the stopped state, restarting the push service
        // with the application context.
        ServiceManager.getInstance().startService(CamApplication.Instance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with eventTracker.onPause, so the tracker sees each foreground period of the
        // activity.
        eventTracker.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventTracker.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops this activity from the manager's list so the manager no longer refers to a
        // destroyed screen.
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * 基础布局，四个内容布局
     */
    private void setBaseLayout() {
        /**
         * 设置基础布局
         */
        setContentView(R.layout.activity_base);

        //底部的线条
        toolbar_line = findViewById(R.id.toolbar_bottomline);

        //内容区域的容器View，在基础布局中有四个Container都在Framelayout中存放，现在隐藏了其余三个边框，只显示内容Container
        mContentContainer = (FrameLayout) findViewById(R.id.v_content_container);
        //Loading区域
        mLoadingContainer = (FrameLayout) findViewById(R.id.v_loading_container);
        //Tip区域
        mTipContainer = (FrameLayout) findViewById(R.id.v_tip_container);
        //Tip区域文字信息
        mTipMsg = (TextView) findViewById(R.id.base_fragment_empty_msg_tv);
        //Waiting区域
        mWaitingContainer = (FrameLayout) findViewById(R.id.v_waiting_container);
        // The waiting overlay starts hidden; only showWaiting makes it visible, and showContent,
        // showLoading and showTip never touch it.
        mWaitingContainer.setVisibility(View.INVISIBLE);

        //替换原有的toolbar，自定义
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);

        //设置原有的toolbar，为自定义的toolbar
        setSupportActionBar(mToolbar);

        //显示home_as_up按钮，即左箭头
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Runs after setSupportActionBar so the status bar styling applies to the newly inflated
        // frame.
        enableToolbar();
        // A fresh frame always starts with content visible and the loading and tip containers
        // hidden.
        showContent();
    }


    protected void setLayout(int layoutId) {
        try {
            // Inflating with no parent drops the root's layout_ attributes, and
            // FrameLayout.addView then gives the view default params that fill the container.
            setLayout(LayoutInflater.from(this).inflate(layoutId, null));
        } catch (OutOfMemoryError e) {
            // On an OutOfMemoryError the trace is printed and the content container is left
            // without this view.
            e.printStackTrace();
        }
    }

    protected void setLayout(View rootView) {
        // Each call rebuilds the whole frame through setContentView, so earlier toolbar additions
        // and container views are replaced, not kept.
        setBaseLayout();
        try {
            mContentContainer.removeAllViews();
            mContentContainer.addView(rootView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected void setContentLayout(int layoutId) {
        try {
            setContentLayout(LayoutInflater.from(this).inflate(layoutId, null));
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected void setContentLayout(View rootView) {
        // Does exactly what setLayout(View) does: it builds the frame, then swaps the content
        // view.
        setBaseLayout();
        try {
            mContentContainer.removeAllViews();
            mContentContainer.addView(rootView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected void setTipLayout(int layoutId) {
        setTipLayout(LayoutInflater.from(this).inflate(layoutId, null));
    }

    protected void setTipLayout(View rootView) {
        // The previous tip view is removed first, so the container holds one child at a time; this
        // needs setBaseLayout to have run.
        mTipContainer.removeAllViews();
        mTipContainer.addView(rootView);
    }

    protected void setLoadingLayout(int layoutId) {
        setLoadingLayout(LayoutInflater.from(this).inflate(layoutId, null));
    }

    protected void setLoadingLayout(View rootView) {
        // Replaces any earlier loading view, and only shows once showLoading makes this container
        // visible.
        mLoadingContainer.removeAllViews();
        mLoadingContainer.addView(rootView);
    }


    protected void setWaitingLayout(int layoutId) {
        setWaitingLayout(LayoutInflater.from(this).inflate(layoutId, null));
    }

    protected void setWaitingLayout(View rootView) {
        // Replaces the overlay shown by showWaiting; it stays hidden until that call.
        mWaitingContainer.removeAllViews();
        mWaitingContainer.addView(rootView);
    }

    protected void showContent() {
        // Exactly one of content, loading and tip is visible after each of these three switches.
        // INVISIBLE keeps the layout space, unlike GONE.
        mContentContainer.setVisibility(View.VISIBLE);
        mLoadingContainer.setVisibility(View.INVISIBLE);
        mTipContainer.setVisibility(View.INVISIBLE);
    }

    protected void showLoading() {
        mContentContainer.setVisibility(View.INVISIBLE);
        mLoadingContainer.setVisibility(View.VISIBLE);
        mTipContainer.setVisibility(View.INVISIBLE);
    }

    protected void showTip() {
        mContentContainer.setVisibility(View.INVISIBLE);
        mLoadingContainer.setVisibility(View.INVISIBLE);
        mTipContainer.setVisibility(View.VISIBLE);
    }

    protected void setTipOnClickListener(View.OnClickListener listener) {
        // The listener covers the whole tip container, so a tap anywhere on the tip view triggers
        // it.
        mTipContainer.setOnClickListener(listener);
    }

    protected void setTipMessage(String msg) {
        mTipMsg.setText(msg);
    }

    /**
     * Walks depth first, and every descendant gets the same flag. For example, a layout holding a
     * row with two buttons results in four setEnabled calls: layout, row, button, button.
     */
    public void setEnabledAll(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                setEnabledAll(vg.getChildAt(i), enabled);
            }
        }
    }

    protected void showWaiting(ShowWaitingCallBack showWaitingCallBack) {
        // The content tree is disabled before the callback runs and before the overlay appears, so
        // taps cannot reach content while waiting.
        setEnabledAll(mContentContainer, false);

        if (showWaitingCallBack != null) {
            showWaitingCallBack.doSomething();
        }

        mWaitingContainer.setVisibility(View.VISIBLE);
    }

    protected void dismissWaiting(DismissWaitingCallBack dismissWaitingCallBack) {
        // The overlay is hidden before the tree is re-enabled. The re-enable turns on every view
        // under content, including any that were disabled before showWaiting.
        mWaitingContainer.setVisibility(View.INVISIBLE);

        setEnabledAll(mContentContainer, true);

        if (dismissWaitingCallBack != null) {
            dismissWaitingCallBack.doSomething();
        }
    }

    public interface ShowWaitingCallBack {
        void doSomething();
    }

    public interface DismissWaitingCallBack {
        void doSomething();
    }

    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // With no focused view there is nothing to attach the keyboard to, so it is forced
            // open through toggleSoftInput.
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            // Hiding needs a focused view's window token; with no focus, nothing happens.
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void showKeyboardDelayed(final View vFocusView) {
        if (vFocusView != null) {
            // Focus is asked for first. The 200 ms delay lets it settle, and the keyboard opens
            // only if the view still holds focus, or if no view was given.
            vFocusView.requestFocus();
        }

        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (vFocusView == null || vFocusView.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }


    protected void switchLanguage(String language) {
        // Changes the configuration of the application-wide Resources, so the locale holds for
        // every activity that reads them, not just this one.
        Resources resources = CamApplication.Instance().getApplicationContext().getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        // Only the exact string "zh" selects simplified Chinese. Any other value, such as "en" or
        // "zh-TW", maps to Locale.ROOT, which falls back to the default resources. A null language
        // throws.
        if (language.equals("zh")) {
            config.locale = Locale.SIMPLIFIED_CHINESE; //简体中文
        } else {
            config.locale = Locale.ROOT;
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void trackEvent(String event) {
        eventTracker.trackEvent(event);
    }

    @Override
    public void trackEvent(String event, Map<String, String> attributes) {
        eventTracker.trackEvent(event, attributes);
    }

    @Override
    public void trackEvent(String event, String label, String value, Map<String, String> attributes) {
        eventTracker.trackEvent(event, label, value, attributes);
    }

    @Override
    public void trackEvent(String event, String label, Map<String, String> attributes) {
        // This overload passes its label as the label of the four-argument form, with no value.
        eventTracker.trackEvent(event, label, null, attributes);
    }

    public void trackEventWithOpenIDAndTime(String event, String label, Map<String, String> attributes) {
        // A caller-supplied map is changed in place, and any existing userId or time entries in it
        // are overwritten.
        if (attributes == null)
            attributes = new HashMap<String, String>();

        String openID = GlobalSessionManager.getInstance().getOpenId();

        // Formats the current time as year/month/day with a 24-hour clock, in the device's default
        // time zone.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String time = sDateFormat.format(System.currentTimeMillis());

        attributes.put("userId", openID);
        attributes.put("time", time);

        // Goes through the three-argument overload, so the event is recorded with a null value.
        trackEvent(event, label, attributes);
    }


    public void showLoadingDialog() {
        Log.d("BaseActivity", "showLoadingDialog()");
        // Dismisses any shown dialog first, so at most one loading dialog is on screen at a time.
        dismissLoadingDialog();

        initLoadingDialog();
        // A new dialog is built and shown under the tag LoadingFDialog, and then the visibility
        // flag is set.
        mLoadingFDialog.show(this, "LoadingFDialog");
        isLoadingDialogVisible = true;
    }

    public void showLoadingDialog(String textMsg) {
        Log.d("BaseActivity", "showLoadingDialog()");
        dismissLoadingDialog();

        initLoadingDialog(textMsg);
        mLoadingFDialog.show(this, "LoadingFDialog");
        isLoadingDialogVisible = true;
    }

    public void dismissLoadingDialog() {
        Log.d("BaseActivity", "dismissLoadingDialog()");

        try {
            // dismissAllowingStateLoss works even after the state has been saved.
            // executePendingTransactions applies the removal at once, before a following show adds
            // the next dialog.
            mLoadingFDialog.dismissAllowingStateLoss();
            isLoadingDialogVisible = false;
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            // Any exception is printed and swallowed, and the visibility flag keeps its previous
            // value.
            e.printStackTrace();
        }
    }


    protected void enableToolbar() {
        // The status bar style depends on the concrete activity type, and the first matching
        // branch wins. Login, capture and camera screens keep the system default, and any type not
        // listed gets the green style.
        if ((this instanceof StartLiveSettingStepOneActivity)
                || (this instanceof StartLiveSettingStepTwoActivity)
                || (this instanceof StartLiveSettingStepThreeActivity)) {
            StatusBarCompatUtil.setSpecialStatusBar(this);
        } else if ((this instanceof SplashActivity)
                || (this instanceof RecordActivity)
                || (this instanceof SDRecordActivity)
                || (this instanceof TabHomeActivity) || (this instanceof MessageFragmentActivity)) {
            StatusBarCompatUtil.setTransparentStatusBar(this);
        } else if ((this instanceof LoginBaseActivity) || (this instanceof CaptureActivity) ||
                (this instanceof BaseCameraActivity)) {
            //再无额外其他选择的情况下不设置任何透明值
        } else {
            //界面默认的情况
            StatusBarCompatUtil.setGreenStatusBar(this);
        }
    }


    /**
     * Routes clicks by comparing the view's identity against the toolbar fields. A view that
     * matches none of them is ignored.
     */
    protected class baseListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The null check matters: this branch can match only after setExtraRightButton has
            // created the button.
            if (v == mExtraRightButton && mExtraRightButton != null) {
                onToolbarExtraRightBtnClicked(v);
            } else if (v == mLeftImageButton || v == mLeftTextView) {
                onCustomLeftClicked(v);
            } else if (v == mRightImageButton || v == mRightTextView) {
                onCustomRightClicked(v);
            } else if (v == mCloseButtonNextToBackArrow) {
                onCloseButtonNextToBackArrowClicked(v);
            }
        }
    }

    /**
     * 设置Actionbar右边的按钮
     */
    public void setExtraRightButton() {
        // Created once per instance; later calls do nothing.
        if (mExtraRightButton == null) {

            mExtraRightButton = (Button) getLayoutInflater().inflate(R.layout.button_actionbar, null);

            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.RIGHT;
            // Margins are 9 dp top and bottom and 8 dp on the right, converted to pixels for this
            // screen.
            lp.setMargins(0, DeviceUtil.dip2px(9), DeviceUtil.dip2px(8), DeviceUtil.dip2px(9));
            mExtraRightButton.setLayoutParams(lp);

            mExtraRightButton.setOnClickListener(new baseListener());
            mToolbar.addView(mExtraRightButton);
        }
    }


    /**
     * 设置Actionbar的左边关闭按钮
     */
    public void setButtonNextToBackArrow() {
        if (mCloseButtonNextToBackArrow == null) {

            mCloseButtonNextToBackArrow = (Button) getLayoutInflater().inflate(R.layout.button_next_to_back_arrow, null);

            mCloseButtonNextToBackArrow.setOnClickListener(new baseListener());
            // Index 0 puts the close button ahead of the toolbar's other children, next to the up
            // arrow.
            mToolbar.addView(mCloseButtonNextToBackArrow, 0);
        }
    }

    public void setTitleInTheMiddle(String strTitle) {
        // Clears the action bar title so that only the centered text shows. The text is set only
        // when the view is first created, so later calls keep the first title.
        setToolbarTitle("");
        if (mToolbarTitleInMiddleTextView == null) {
            mToolbarTitleInMiddleTextView = (TextView) getLayoutInflater().inflate(R.layout.text_title_in_toolbar_middle, null);

            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mToolbarTitleInMiddleTextView.setLayoutParams(lp);

            mToolbarTitleInMiddleTextView.setText(strTitle);
            mToolbar.addView(mToolbarTitleInMiddleTextView);
        }
    }

    public void setTitleInTheMiddle(@StringRes int strRes) {
        setToolbarTitle("");
        if (mToolbarTitleInMiddleTextView == null) {

            mToolbarTitleInMiddleTextView = (TextView) getLayoutInflater().inflate(R.layout.text_title_in_toolbar_middle, null);

            Toolbar.LayoutParams lp = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            mToolbarTitleInMiddleTextView.setLayoutParams(lp);

            mToolbarTitleInMiddleTextView.setText(getResources().getString(strRes));
            // Unlike the String form, this form also sets the toolbar title color to white.
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.addView(mToolbarTitleInMiddleTextView);
        }
    }

    public void setToolbarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setToolbarTitle(int titleRes) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(titleRes));
        }
    }

    public void setToolbarText(String text) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(text);
        }
    }

    public void setExtraRightButtonText(int titleRes) {
        // Does nothing until setExtraRightButton has created the button.
        if (mExtraRightButton != null) {
            mExtraRightButton.setText(getResources().getString(titleRes));
        }
    }

    /**
     * Empty by default; subclasses override it to react to the extra right button.
     */
    protected void onToolbarExtraRightBtnClicked(View v) {

    }

    protected void onCloseButtonNextToBackArrowClicked(View v) {
        // The default close action ends the activity, as the up arrow does.
        finish();
    }

    /**
     * 使用自定义的Actionbar
     * 定义在actionbar的左右放置两个ImageButton，actionbar的中间放置一个TextView
     */
    public void enableCustomToolbar() {
        LayoutInflater customActionbarInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customActionbarView = customActionbarInflater.inflate(R.layout.view_customactionbar, null);
        // Must come after setLayout, because the toolbar is looked up in the base frame. The four
        // views below are found inside the custom view just installed.
        enableCustomToolbar(customActionbarView);

        mLeftImageButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.left_btn);
        mRightImageButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.right_btn);
        mTitleTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.title_txt);

        mLeftTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.left_txv);
        mRightTextView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.right_txv);

        mLeftImageButton.setOnClickListener(new baseListener());
        mRightImageButton.setOnClickListener(new baseListener());

        mLeftTextView.setOnClickListener(new baseListener());
        mRightTextView.setOnClickListener(new baseListener());
    }

    /**
     * 使用自定义的Actionbar
     *
     * @param view 自定义的actionbar布局。里面实现你所需要的Button
     */
    public void enableCustomToolbar(View view) {
        mToolbar = (Toolbar) findViewById(R.id.base_toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // setDisplayOptions replaces all the flags with DISPLAY_SHOW_CUSTOM alone, so the
        // home-as-up arrow that setBaseLayout enabled is turned off.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        // The custom view is laid out to fill the action bar in both directions, centered.
        getSupportActionBar().setCustomView(view, lp);
    }

    /**
     * 设置自定义actionbar左视图的背景
     */
    public void setCustomLeftDrawable(int imageResId) {

        //imageResId 为resId 说明不为空  当前需要显示的
        if (imageResId != 0) {
            // A non-zero id shows the image. Zero hides it with INVISIBLE, which keeps its space,
            // so the title stays where it is.
            mLeftImageButton.setVisibility(View.VISIBLE);
            mLeftImageButton.setImageResource(imageResId);
        } else { //resId 为空, 在重新设置背景图资源时，看到空白
            mLeftImageButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 设置自定义actionbar左视图的文字
     */
    public void setCustomLeftText(int leftTextId) {
        mLeftTextView.setVisibility(View.VISIBLE);
        mLeftTextView.setText(getResources().getString(leftTextId));
    }

    /**
     * 设置自定义actionbar右视图的背景
     */
    public void setCustomRightDrawable(int imageResId) {
        // This and the other custom setters need enableCustomToolbar first; before that the fields
        // are null.
        mRightImageButton.setVisibility(View.VISIBLE);
        mRightImageButton.setImageResource(imageResId);
    }

    /***
     * 设置自定义actionbar右视图的文字
     */
    public void setCustomRightText(int rightTextId) {
        mRightTextView.setVisibility(View.VISIBLE);
        mRightTextView.setText(getResources().getString(rightTextId));
    }

    public TextView getCustomRightText() {
        return mRightTextView;
    }

    /**
     * 是否显示自定义actionbar右视图的文字
     *
     * @param show
     */
    public void showCustomRightText(boolean show) {
        // INVISIBLE keeps the text's space in the bar, so the other views do not shift when it is
        // toggled.
        mRightTextView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 设置自定义actionbar的标题文字
     */
    public void setCustomTitleText(int titleTextId) {
        mTitleTextView.setText(getResources().getString(titleTextId));
    }

    /**
     * 设置自定义actionbar的标题文字
     */
    public void setCustomTitleText(String strTitle) {
        mTitleTextView.setText(strTitle);
    }


    /**
     * 设置自定义actionbar标题的背景
     */
    public void setCustomTitleDrawable(int titleTextColorId) {
        // The argument goes to setBackgroundResource, so it is read as a background resource id.
        mTitleTextView.setBackgroundResource(titleTextColorId);
    }

    protected void onCustomLeftClicked(View v) {

    }

    protected void onCustomRightClicked(View v) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes to the overridable onBackPressed(MenuItem), not to the system back
            // handling.
            onBackPressed(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    protected void onBackPressed(MenuItem item) {
        // The default finishes outright; subclasses such as the web screen override this to walk
        // their own history first.
        finish();
    }
}
