/*
 * Shows a camera's cloud-recording package: the snapshot and name come from the intent, and the
 * current package and expiry are loaded through BuyRecordAction.checkUploadSwith. initData runs
 * once in onCreate and again whenever a RecordInfoRefreshEvent with a true flag arrives on the
 * EventBus. ActiveDeviceActivity posts that event after activation, so this screen is already
 * current when the user comes back. Two rows lead to the activation screen and to the purchase web
 * page. The EventBus registration made in onCreate is paired with unregister in onDestroy, where
 * pending requests are also cancelled.
 */
package com.netease.camera.buyRecord.actvity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.buyRecord.action.BuyRecordAction;
import com.netease.camera.buyRecord.datainfo.ActiveDeviceInfo;
import com.netease.camera.buyRecord.event.RecordInfoRefreshEvent;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.BuyCameraWebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.SquareLinkManager;
import com.netease.camera.global.util.ToastUtil;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BuyRecordActivty extends BaseActivity implements View.OnClickListener{

    private ImageView mCameraInfoPicImageView;

    private TextView mCameraInfoNameTextView;

    private TextView mCameraInfoDataTextView;

    private LinearLayout mCurrentPackageLayout;

    private TextView mCurrentPackageTextView;

    private ImageView mUserfulImageView;

    private TextView mUserfulTitleTextView;

    private TextView mUserfulDetailTextView;

    private RelativeLayout mActiveLayout;

    private RelativeLayout mBuyRecordLayout;

    private String deviceId;

    /**
     * Image location handed to Glide once the view has its size.
     */
    private String deviceSnapshot;

    private String deviceName;

    private BuyRecordAction mBuyRecordAction;

    /**
     * The extra keys here must match the getStringExtra keys in onCreate.
     */
    public static void launchBuyRecordActivity(Context context , String deviceId,String deviceName,String deviceSnapshot) {
        Intent intent = new Intent(context,BuyRecordActivty.class);
        intent.putExtra("deviceId",deviceId);
        intent.putExtra("deviceName",deviceName);
        intent.putExtra("deviceSnapshot",deviceSnapshot);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_buyrecord);
        setToolbarTitle(getString(R.string.buyrecord_title));

        deviceId = getIntent().getStringExtra("deviceId");
        deviceSnapshot = getIntent().getStringExtra("deviceSnapshot");
        deviceName = getIntent().getStringExtra("deviceName");

        // Registered before any request is sent, so a refresh event posted later reaches onEvent.
        // It must be undone in onDestroy, or the bus keeps a reference to this activity.
        EventBus.getDefault().register(this);

        mBuyRecordAction = new BuyRecordAction(this);

        mCameraInfoPicImageView = (ImageView) findViewById(R.id.buyrecord_camerainfo_pic_imageview);

        mCameraInfoDataTextView = (TextView) findViewById(R.id.buyrecord_camerainfo_data_textview);

        mCameraInfoNameTextView = (TextView) findViewById(R.id.buyrecord_camerainfo_name_textview);

        mCurrentPackageLayout = (LinearLayout) findViewById(R.id.buyrecord_current_package_layout);

        mCurrentPackageTextView = (TextView) findViewById(R.id.buyrecord_current_package_textview);

        mUserfulImageView = (ImageView) findViewById(R.id.buyrecord_useful_imageview);

        mUserfulDetailTextView = (TextView) findViewById(R.id.buyrecord_useful_detail_textview);

        mUserfulTitleTextView = (TextView) findViewById(R.id.buyrecord_useful_title_textview);

        mActiveLayout = (RelativeLayout) findViewById(R.id.buyrecord_active_layout);

        mBuyRecordLayout = (RelativeLayout) findViewById(R.id.buyrecord_buy_layout);

        mActiveLayout.setOnClickListener(this);

        mBuyRecordLayout.setOnClickListener(this);

        // The view's width is 0 before the first layout pass, so sizing and loading wait for the
        // first pre-draw.
        mCameraInfoPicImageView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed first so this block runs only once, not before every frame.
                        mCameraInfoPicImageView.getViewTreeObserver().removeOnPreDrawListener(this);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mCameraInfoPicImageView.getLayoutParams();
                        // Height is width times 202/360 in integer math. For example, a view 720
                        // px wide gets 720*202/360 = 404 px.
                        layoutParams.height = mCameraInfoPicImageView.getWidth()*202/360;
                        layoutParams.width = mCameraInfoPicImageView.getWidth();
                        mCameraInfoPicImageView.setLayoutParams(layoutParams);
                        // The load starts only after the size is fixed, so Glide fits the snapshot
                        // into the final bounds. snap_default shows while the image loads.
                        Glide.with(getBaseContext())
                                .load(deviceSnapshot)
                                .crossFade()
                                .fitCenter()
                                .placeholder(R.drawable.snap_default)
                                .into(mCameraInfoPicImageView);
                        // Returning true lets this frame draw.
                        return true;
                    }
                });

        mCameraInfoNameTextView.setText(deviceName);

        // The loading state stays until either callback calls showContent.
        showLoading();
        initData();
    }

    /**
     * Called from onCreate and from onEvent. Each call sends a new request and rewrites the views
     * below from the response.
     */
    private void initData() {
        mBuyRecordAction.checkUploadSwith(deviceId, new CommonResponseListener<ActiveDeviceInfo>() {
            @Override
            public void onSuccessListener(ActiveDeviceInfo response) {
                showContent();

                // Zero record days hides the package row and shows the useful tip. Any other value
                // shows the package row and the help tip, and the expiry branch below may switch
                // the tip back.
                if(response.getResult().getRecordDay() == 0){
                    mCurrentPackageLayout.setVisibility(View.GONE);
                    mUserfulImageView.setImageResource(R.drawable.buyrecord_useful);
                    mUserfulTitleTextView.setText(getString(R.string.buyrecord_useful_title));
                    mUserfulDetailTextView.setText(getString(R.string.buyrecord_useful_detail));
                }else{
                    mCurrentPackageLayout.setVisibility(View.VISIBLE);
                    mUserfulImageView.setImageResource(R.drawable.buyrecord_help);
                    mUserfulTitleTextView.setText(getString(R.string.buyrecord_helpful_title));
                    mUserfulDetailTextView.setText(getString(R.string.buyrecord_helpful_detail));
                    mCurrentPackageTextView.setText("当前套餐："+response.getResult().getRecordDay()+"天循环录像");
                    // An expiry of -1 shows a fixed text instead of a date and returns the tip to
                    // the useful variant.
                    if(response.getResult().getExpireDate() == -1){
                        mCameraInfoDataTextView.setText("永久免费");
                        mUserfulImageView.setImageResource(R.drawable.buyrecord_useful);
                        mUserfulTitleTextView.setText(getString(R.string.buyrecord_useful_title));
                        mUserfulDetailTextView.setText(getString(R.string.buyrecord_useful_detail));
                    }else {
                        // expire date comes in milliseconds; drop the last three digits to get seconds
                        String dateString = response.getResult().getExpireDate()+"";
                        // For example, 1500000000123 becomes "1500000000", and TimeStamp2Date
                        // turns that back into 1500000000000 ms, so the sub-second part is
                        // dropped.
                        dateString = dateString.substring(0,dateString.length() - 3);
                        String timeString = TimeStamp2Date(dateString,"yyyy-MM-dd");
                        mCameraInfoDataTextView.setText(timeString+"日到期");
                    }

                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Content is shown on failure too. The views then keep their layout defaults or
                // the values from the previous successful load.
                showContent();
                String errorMsg = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showToast(BuyRecordActivty.this,errorMsg);

            }
        });
    }

    /**
     * Takes seconds as a decimal string, scales them to milliseconds and formats them with
     * Locale.CHINA in the device's default time zone. A null or empty format falls back to date
     * plus time. A non-numeric string makes parseLong throw NumberFormatException.
     */
    public static String TimeStamp2Date(String timestampString, String formats){
        String format = formats;
        if(TextUtils.isEmpty(format)) format = "yyyy-MM-dd HH:mm:ss";
        Long timestamp = Long.parseLong(timestampString) * 1000;
        String date = new SimpleDateFormat(format, Locale.CHINA).format(new Date(timestamp));
        return date;
    }

    @Override
    public void onClick(View v) {
        // Both rows share this handler, which dispatches on the view id.
        switch (v.getId()){
            case R.id.buyrecord_active_layout:
                ActiveDeviceActivity.launchActiveDeviceActivity(BuyRecordActivty.this,deviceId);
                break;
            case R.id.buyrecord_buy_layout:
                // Same null-URL retry path as the purchase link in ActiveDeviceActivity.
                String url = SquareLinkManager.getInstance().getClouds();
                if (url == null) {
                    ToastUtil.showShortToast(CamApplication.Instance(), CamApplication.Instance().getString(R.string.getting_data_from_server_try_later));
                    SquareLinkManager.getInstance().refreshDataFromServer();
                } else {
                    BuyCameraWebActivity.launchWebActivity(BuyRecordActivty.this, url, R.string.home_buycamera_title);
                }
                break;
        }
    }

    /**
     * EventBus finds this handler by its onEvent name and calls it on the posting thread. An event
     * with a false flag is ignored.
     */
    public void onEvent(RecordInfoRefreshEvent recordInfoRefreshEvent){
        if(recordInfoRefreshEvent.getIsRefresh()){
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancelling after unregister means no refresh or response can reach this activity once it
        // is destroyed.
        mBuyRecordAction.cancelRequest();
    }
}
