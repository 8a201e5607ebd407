/*
 * Shows who a camera, identified by the "deviceId" extra, is shared with, and offers three ways to
 * share it further: a friend search screen, a contacts picker and a face-to-face QR code dialog.
 * On creation the shared-user list is requested through ShareCameraMainActivityAction. The
 * response refills a list that the RecyclerView adapter reads directly. The QR code is reused from
 * a PNG in internal storage while that file is under a week old; otherwise its URL is requested,
 * the image is downloaded with Volley and saved, and the dialog is shown. Two in-flight flags let
 * both network paths share one loading dialog, and returns from the child screens trigger a list
 * refresh.
 */
package com.netease.camera.shareCamera.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.http.volley.RequestQueueManager;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.shareCamera.action.ShareCameraMainActivityAction;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsActivity;
import com.netease.camera.shareCamera.datainfo.AlreadySharedCamUserListData;
import com.netease.camera.shareCamera.datainfo.GetShareCamQRcodePictureData;
import com.netease.camera.shareCamera.datainfo.ShareCamUserInfoData;
import com.netease.camera.shareCamera.dialog.ShareCamQRcodeDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCameraMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes for the three child screens; onActivityResult uses them to tell which screen
     * returned.
     */
    private static final int REQUEST_CODE_AUTHORITY_MANAGEMENT = 0x0101;
    private static final int REQUEST_CODE_SEARCH_ACTIVITY = 0x0102;
    private static final int REQUEST_CODE_YIXIN_CONTACTS_ACTIVITY = 0x0103;

    private MyAdapter mAdapter;
    private TextView mAlreadySharedToCountTv;
    private TextView mShareToFriendsFaceToFaceTv;

    private ViewGroup shareToYixinFriendsViewGroup;
    private LinearLayout mShareToFriendsFaceToFaceTvLinearLayout;
    private RecyclerView mAlreadySharedToRecyclerView;
    /**
     * The adapter is built with this same list instance, so the list must be cleared and refilled
     * in place rather than reassigned, or the adapter would keep showing stale rows.
     */
    private List<ShareCamUserInfoData> mShareFriendInfoData = new ArrayList<ShareCamUserInfoData>();
    private ShareCameraMainActivityAction mShareCameraMainActivityAction;
    private EditText mEditText;

    private LinearLayout mAlreadySharedToTitleRvOutLl;
    private LinearLayout mGetListFailedEmptyTipPageLl;

    private String mDeviceId;
    private String mQRcodeBitmapPath;

    /**
     * True while the QR URL request is in flight; read by tryToShowLoadingDialog and
     * tryToDismissLoadingDialog together with the shared-list flag.
     */
    private boolean isGettingQRcodeData = false;
    private boolean isGettingSharedFriendsListData = false;
    /**
     * One cache instance shared by every ImageLoader this activity creates, so a downloaded QR
     * bitmap is reused within the activity's lifetime.
     */
    private BitmapCache mBitmapCache = new BitmapCache();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_share_camera);
        setTitle(R.string.share_camera_tittle);
        // Read before initView because initView immediately starts the list request with this id.
        mDeviceId = getIntent().getStringExtra("deviceId");
        initView();

    }

    private void initView() {
        mShareCameraMainActivityAction = new ShareCameraMainActivityAction();
        mAlreadySharedToTitleRvOutLl = (LinearLayout) findViewById(R.id.share_camera_already_shared_to_out_ll);
        mGetListFailedEmptyTipPageLl = (LinearLayout)findViewById(R.id.share_camera_search_empty_tip_ll);
        mGetListFailedEmptyTipPageLl.setOnClickListener(this);

        shareToYixinFriendsViewGroup = (ViewGroup) findViewById(R.id.share_camera_shared_to_yixin_friends);
        shareToYixinFriendsViewGroup.setOnClickListener(this);
        mShareToFriendsFaceToFaceTvLinearLayout = (LinearLayout) findViewById(R.id.share_camera_shared_to_friends_facetoface_tv_ll);
        mShareToFriendsFaceToFaceTvLinearLayout.setOnClickListener(this);
        mAlreadySharedToCountTv = (TextView) findViewById(R.id.share_camera_shared_to_friends_count_tv);
        mShareToFriendsFaceToFaceTv = (TextView) findViewById(R.id.share_camera_shared_to_friends_facetoface_tv);

        mEditText = (EditText) findViewById(R.id.share_camera_search_input_et);
        mEditText.setOnClickListener(this);
        mAlreadySharedToRecyclerView = (RecyclerView) findViewById(R.id.share_camera_already_shared_to_rv);
        mAlreadySharedToRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mAdapter = new MyAdapter(this, mShareFriendInfoData, getLayoutInflater());
        mAlreadySharedToRecyclerView.setAdapter(mAdapter);

        // Starts with the list area visible and the error page hidden; a failed request later
        // swaps them.
        setSharedUsersListEmptyPageVisible(false);
        refreshSharedUserListData();
    }

    /**
     * Toggles between the list area and the retry page; INVISIBLE is used instead of GONE so each
     * area keeps its space in the layout.
     */
    private void setSharedUsersListEmptyPageVisible(boolean visiable){
        if (visiable){
            mAlreadySharedToTitleRvOutLl.setVisibility(View.INVISIBLE);
            mGetListFailedEmptyTipPageLl.setVisibility(View.VISIBLE);
        } else {
            mAlreadySharedToTitleRvOutLl.setVisibility(View.VISIBLE);
            mGetListFailedEmptyTipPageLl.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Callers invoke this before setting their own flag, so the first of two concurrent requests
     * shows the dialog and the second sees a flag already set and does not show it again.
     */
    private void tryToShowLoadingDialog() {
        if (isGettingQRcodeData || isGettingSharedFriendsListData){

        } else {
            showLoadingDialog();
        }
    }

    /**
     * The dialog is dismissed only once both flags are false, so each request must clear its flag
     * before calling this.
     */
    private void tryToDismissLoadingDialog() {
        if (isGettingQRcodeData || isGettingSharedFriendsListData) {

        } else {
            dismissLoadingDialog();
        }
    }

    /**
     * Downloads the QR code picture, stores it under a name built from user, area code and device,
     * and reports the stored path. On error it reports a null path and shows a toast.
     */
    private void getQRcodePicByVolleyAndSaveToInternalStorage(final String userName, final String areaCode, final String deviceId, final String picUrl, final QRcodePicBitmapReceivedListener bitmapReceivedListener) {
        // A new ImageLoader is built per call, but it wraps the shared mBitmapCache, so a repeated
        // URL can be served from memory.
        RequestQueue requestQueue = RequestQueueManager.getRequestQueue(this);
        final ImageLoader imageLoader = new ImageLoader(requestQueue, mBitmapCache);
        imageLoader.get(picUrl, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // Volley's ImageLoader can first call onResponse immediately with a null bitmap
                // when the image is not cached; this check ignores that call and waits for the
                // real bitmap.
                if (bitmap != null) {
                    saveQRcodeToInternalStorage(userName, areaCode, deviceId, picUrl, bitmap);
                    bitmapReceivedListener.onBitmapRecevied(getQRcodePicFilePath(userName, areaCode, deviceId));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                bitmapReceivedListener.onBitmapRecevied(null);
                ToastUtil.showShortToast(ShareCameraMainActivity.this, getResources().getString(R.string.share_camera_scan_qrcode_fail_get_qrcode));
            }
        }, 500, 500);
    }

    /**
     * Builds a per-user, per-area, per-device name. For example, user "u1", area "86" and device
     * "d9" give "QRCodePic_u1_86_d9.png", and an empty or null area gives "QRCodePic_u1_d9.png".
     * Saving, lookup and path building all call this method, so all three use the same name.
     */
    private String getQRcodePicFileName(String userName, String areaCode, String deviceId) {
        if (TextUtils.isEmpty(areaCode)) {
            return "QRCodePic" + "_" + userName + "_" + deviceId + ".png";
        } else {
            return "QRCodePic" + "_" + userName + "_" + areaCode + "_" + deviceId + ".png";
        }
    }

    /**
     * Volley image cache backed by an LruCache capped at 5 * 1024 * 1024 = 5,242,880 units.
     */
    class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(5 * 1024 * 1024){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measures entries in bytes, so the cap is about 5 MB. For example, a 500 by 500
                // ARGB_8888 bitmap has 2000 row bytes and weighs 1,000,000, so roughly five such
                // bitmaps fit before the least recently used one is evicted.
                return value.getRowBytes() * value.getHeight();
            }
        };
        @Override
        public Bitmap getBitmap(String key) {
            return mCache.get(key);
        }
        @Override
        public void putBitmap(String key, Bitmap bitmap){
            mCache.put(key, bitmap);
        }
    }

    private String getQRcodePicFilePath(String userName, String areaCode, String deviceId) {
        String fileName = getQRcodePicFileName(userName, areaCode, deviceId);
        // openFileOutput writes into getFilesDir(), so this absolute path points at the file that
        // saveQRcodeToInternalStorage creates.
        return getFilesDir() + "/" + fileName;
    }

    private void saveQRcodeToInternalStorage(String userName, String areaCode, String deviceId, String picUrl, Bitmap bitmap) {
        String fileName = getQRcodePicFileName(userName, areaCode, deviceId);
        try {
            // MODE_PRIVATE replaces any existing file of the same name, so a fresh download
            // overwrites an expired QR code, and the new modification time restarts the one-week
            // age check in onClick.
            FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            // PNG is lossless, so Android ignores the quality value 90 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the file only to test that it exists. openFileInput throws FileNotFoundException for a
     * missing file, which ends in the final null return, and the stream is closed in finally
     * either way.
     */
    private String getQRcodePicPathFromInternalStorage(String userName, String areaCode, String deviceId) {
        String fileName = getQRcodePicFileName(userName, areaCode, deviceId);
        FileInputStream fis = null;
        try {
            fis = openFileInput(fileName);
            if (fis != null) {
                String filePath = getQRcodePicFilePath(userName, areaCode, deviceId);
                return filePath;
            } else {
                return null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Flag order matters: the loading dialog is requested before the flag is set (see
     * tryToShowLoadingDialog), and the flag is cleared before dismissal is attempted.
     */
    private void refreshQRcodeData(final ShareCamQRcodeDialog shareCamQRcodeDialog) {
        tryToShowLoadingDialog();
        isGettingQRcodeData = true;
        mShareCameraMainActivityAction.requestShareCamQRcodePictureData(
                GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(),
                mDeviceId,
                new CommonResponseListener<GetShareCamQRcodePictureData>() {
                    @Override
                    public void onSuccessListener(GetShareCamQRcodePictureData response) {
                        // With an empty URL only a toast is shown and the dialog is not opened,
                        // but the flag is still cleared below.
                        if (TextUtils.isEmpty(response.getResult())) {
                            ToastUtil.showShortToast(ShareCameraMainActivity.this, "发生了未知错误：服务器返回了空二维码url！");
                        } else {
                            getQRcodePicByVolleyAndSaveToInternalStorage(
                                    GlobalSessionManager.getInstance().getUserName(),
                                    GlobalSessionManager.getInstance().getAreaCode(),
                                    mDeviceId,
                                    response.getResult(),
                                    new QRcodePicBitmapReceivedListener() {
                                        @Override
                                        public void onBitmapRecevied(String bitmapPath) {
                                            // The dialog receives a retry listener for its
                                            // empty-image state that reruns this whole request
                                            // with the same dialog. A null bitmapPath, which comes
                                            // from a failed download, shows the dialog in that
                                            // empty state.
                                            if (shareCamQRcodeDialog != null) {
                                                View.OnClickListener onclicklistener = new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        refreshQRcodeData(shareCamQRcodeDialog);
                                                    }
                                                };
                                                shareCamQRcodeDialog.setEmptyQRcodePicOnClickListener(onclicklistener);
                                                shareCamQRcodeDialog.setBitmapPath(bitmapPath);
                                                shareCamQRcodeDialog.show(ShareCameraMainActivity.this, "shareCamQRcodeDialog");
                                            }
                                        }
                                    });
                        }
                        // This runs as soon as the image download has been started, not when it
                        // finishes, so the loading dialog covers only the URL request.
                        isGettingQRcodeData = false;
                        tryToDismissLoadingDialog();
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        error.printStackTrace();
                        // On failure the dialog is still shown, with a null path and a retry
                        // listener, so the user can try again from inside it.
                        if (shareCamQRcodeDialog != null) {
                            View.OnClickListener onclicklistener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    refreshQRcodeData(shareCamQRcodeDialog);
                                }
                            };
                            shareCamQRcodeDialog.setEmptyQRcodePicOnClickListener(onclicklistener);
                            shareCamQRcodeDialog.setBitmapPath(null);
                            shareCamQRcodeDialog.show(ShareCameraMainActivity.this, "shareCamQRcodeDialog");
                        }
                        isGettingQRcodeData = false;
                        tryToDismissLoadingDialog();
                        ToastUtil.showShortToast(ShareCameraMainActivity.this, getResources().getString(R.string.share_camera_scan_qrcode_fail_get_qrcode));
                    }
                });
    }

    /**
     * Uses the same flag handshake as refreshQRcodeData, so running both requests together
     * produces one loading dialog that closes only after both finish.
     */
    private void refreshSharedUserListData() {
        tryToShowLoadingDialog();
        isGettingSharedFriendsListData = true;
        mShareCameraMainActivityAction.requestShareListData(
                GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(),
                mDeviceId,
                new CommonResponseListener<AlreadySharedCamUserListData>() {
                    @Override
                    public void onSuccessListener(AlreadySharedCamUserListData response) {
                        // The count label shows the server's size value, not the length of the
                        // returned list.
                        int currentSharedCount = response.getResult().getSize();
                        // Refills the list in place, because the adapter holds this exact
                        // instance; notifyDataSetChanged then rebinds every row.
                        mShareFriendInfoData.clear();
                        mShareFriendInfoData.addAll(response.getResult().getList());
                        mAdapter.notifyDataSetChanged();
                        mAlreadySharedToCountTv.setText("" + currentSharedCount);
                        setSharedUsersListEmptyPageVisible(false);
                        isGettingSharedFriendsListData = false;
                        tryToDismissLoadingDialog();
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        error.printStackTrace();
                        // On failure the current rows are kept, but the list area is hidden behind
                        // the retry page; tapping that page calls this method again through
                        // onClick.
                        setSharedUsersListEmptyPageVisible(true);
                        isGettingSharedFriendsListData = false;
                        tryToDismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled before the exit event is tracked and super.onDestroy
        // runs.
        mShareCameraMainActivityAction.cancelAllRequest();
        Map<String, String> map = new HashMap<String, String>();
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("exitShare", "Share", map);
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each child screen triggers a list refresh only when it returns its own specific result
        // code; any other code, including a back press, leaves the list as it is.
        switch (requestCode) {
            case REQUEST_CODE_AUTHORITY_MANAGEMENT:
                if (resultCode == 289) {
                    refreshSharedUserListData();
                }
                break;
            case REQUEST_CODE_SEARCH_ACTIVITY:
                if (resultCode == 513){
                    refreshSharedUserListData();
                }
                break;
            case REQUEST_CODE_YIXIN_CONTACTS_ACTIVITY:
                if (resultCode == 1281){
                    refreshSharedUserListData();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the search screen with whatever is already typed and the device id; a matching
            // result code reloads the list.
            case R.id.share_camera_search_input_et:
                Map<String, String> map1 = new HashMap<String, String>();
                map1.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickSearch", "Share", map1);
                Intent intent = new Intent(ShareCameraMainActivity.this, ShareCameraSearchFriendActivity.class);
                intent.putExtra("userInput", mEditText.getText().toString());
                intent.putExtra("deviceId", mDeviceId);
                startActivityForResult(intent, REQUEST_CODE_SEARCH_ACTIVITY);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.share_camera_shared_to_friends_facetoface_tv_ll:
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("click2Dcode", "Share", map2);
                ShareCamQRcodeDialog shareCamQRcodeDialog = new ShareCamQRcodeDialog();
                // A path kept from an earlier tap is reused without another age check; only a
                // fresh disk lookup is tested against the one-week limit.
                if (mQRcodeBitmapPath == null) {
                    mQRcodeBitmapPath = getQRcodePicPathFromInternalStorage(GlobalSessionManager.getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(), mDeviceId);
                    if (mQRcodeBitmapPath != null) {
                        File qrcode = new File(mQRcodeBitmapPath);
                        long lastModifiedTimeMillis = qrcode.lastModified();
                        long currentTimeMillis = System.currentTimeMillis();
                        // The limit is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an
                        // int; the subtraction itself is done in long. A file saved eight days ago
                        // gives about 691,200,000 ms and is treated as missing.
                        if (currentTimeMillis - lastModifiedTimeMillis > 7 * 24 * 60 * 60 * 1000) {
                            //二维码已经过期。
                            mQRcodeBitmapPath = null;
                        }
                    }
                }
                if (mQRcodeBitmapPath == null) {
                    // With no usable file the dialog is filled and shown from the
                    // refreshQRcodeData callbacks; otherwise it opens immediately with the stored
                    // image.
                    refreshQRcodeData(shareCamQRcodeDialog);
                } else {
                    shareCamQRcodeDialog.setBitmapPath(mQRcodeBitmapPath);
                    shareCamQRcodeDialog.show(this, "shareCamQRcodeDialog");
                }
                break;

            case R.id.share_camera_shared_to_yixin_friends:
                Map<String, String> map3 = new HashMap<String, String>();
                map3.put("ifOwner", TrackInfo.getIfOwner());
                trackEventWithOpenIDAndTime("clickShareToFriend", "Share", map3);
                // Passes the account of every user already in the list under "sharedList", so the
                // contacts screen receives who already has access.
                ArrayList<String> oliveIds = new ArrayList<String>();
                for (ShareCamUserInfoData oneUserInfo : mShareFriendInfoData) {
                    oliveIds.add(oneUserInfo.getUserAccount());
                }
                Intent intent1 = new Intent(ShareCameraMainActivity.this, YixinContactsActivity.class);
                intent1.putExtra("deviceId", mDeviceId);
                intent1.putStringArrayListExtra("sharedList", oliveIds);
                startActivityForResult(intent1, REQUEST_CODE_YIXIN_CONTACTS_ACTIVITY);
                break;

            case R.id.share_camera_search_empty_tip_ll:
                refreshSharedUserListData();
                break;

            default:
                break;
        }
    }

    /**
     * Callback for getQRcodePicByVolleyAndSaveToInternalStorage; it receives the saved file path,
     * or null when the download failed.
     */
    private interface QRcodePicBitmapReceivedListener {
        void onBitmapRecevied(String bitmapPath);
    }


    /**
     * Binds each ShareCamUserInfoData to a row showing avatar, nickname, id and pending state;
     * tapping a row opens that user's permission screen.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        private List<ShareCamUserInfoData> data;
        private LayoutInflater mInflater;
        private Context mContext;

        public MyAdapter(Context context, List<ShareCamUserInfoData> data, LayoutInflater mInflater) {
            this.data = data;
            this.mInflater = mInflater;
            this.mContext = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new ViewHolder(mInflater.inflate(R.layout.item_already_shared_to_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            viewHolder.accountNicknameTv.setText(data.get(i).getNickName());
            viewHolder.accountOliveIdTv.setText("青果ID：" + data.get(i).getOliveId());
            // With an empty avatar URL the default picture is set directly, so a recycled row
            // never keeps an earlier user's avatar; with a URL, Glide shows the same default while
            // loading and after an error.
            if (!TextUtils.isEmpty(data.get(i).getHeadPicUrl())) {
                Glide.with(ShareCameraMainActivity.this).load(data.get(i).getHeadPicUrl()).fitCenter().dontAnimate()
                        .placeholder(R.drawable.personalcenter_default_headportrait)
                        .error(R.drawable.personalcenter_default_headportrait)
                        .into(viewHolder.userIconIv);
            } else {
                viewHolder.userIconIv.setImageResource(R.drawable.personalcenter_default_headportrait);
            }
            viewHolder.mRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShareCameraAuthorityManagementActivity.class);
                    // The row is looked up with getAdapterPosition() when it is clicked rather
                    // than with the bound index i, so the correct user is sent even if the list
                    // changed after binding. The object is cast to Serializable to go into the
                    // intent.
                    intent.putExtra("userInfoData", (Serializable) data.get(viewHolder.getAdapterPosition()));
                    intent.putExtra("deviceId", mDeviceId);
                    intent.putExtra("startedFromShareMainActivity", true);
                    startActivityForResult(intent, REQUEST_CODE_AUTHORITY_MANAGEMENT);
                }
            });

            //根据分享的状态控制waitingAcceptTextView的显示。
            switch (data.get(i).getShareStatus()) {
                // Only status 1 shows the waiting label; every other value hides it, and INVISIBLE
                // keeps the row layout stable.
                case 1:
                    viewHolder.waitingAcceptTextView.setVisibility(View.VISIBLE);
                    break;
                default:
                    viewHolder.waitingAcceptTextView.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Caches the row's child views once per inflated row so binding does not repeat
         * findViewById; mRootView is the whole row and carries the click listener.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView userIconIv;
            private TextView accountNicknameTv;
            private TextView accountOliveIdTv;
            private TextView waitingAcceptTextView;
            private ImageView arrowIv;
            private View mRootView;

            public ViewHolder(View itemView) {
                super(itemView);
                userIconIv = (ImageView) itemView.findViewById(R.id.share_camera_search_user_icon_iv);
                accountNicknameTv = (TextView) itemView.findViewById(R.id.share_camera_search_account_nickname_tv);
                accountOliveIdTv = (TextView) itemView.findViewById(R.id.share_camera_search_account_oliveid_tv);
                waitingAcceptTextView = (TextView) itemView.findViewById(R.id.share_camera_already_shared_to_waiting_accept_tv);
                arrowIv = (ImageView) itemView.findViewById(R.id.share_camera_already_shared_to_arrow_iv);
                mRootView = itemView;
            }
        }
    }
}
