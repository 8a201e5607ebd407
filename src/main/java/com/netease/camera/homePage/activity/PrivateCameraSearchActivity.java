/*
 * Searches the signed-in user's private cameras by keyword and lists the matches ten at a time,
 * with the keyword highlighted in each name and in a result-count banner. A search key press runs
 * refreshSearchCamerasData, which asks for offset 0 and replaces the list. Scrolling to the end
 * through BGARefreshLayout runs loadMoreSearchCamerasData, which appends the next page while fewer
 * rows are loaded than the server's total. The activity and MyAdapter share one list object and
 * the field thisResultSearchInput, so the adapter must be notified after each change. A failure
 * with code 1220030 closes the screen and opens login; other failures show a network error dialog.
 */
package com.netease.camera.homePage.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.glide.GlideManager;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.ActivityManager;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.action.PrivateCameraSearchAction;
import com.netease.camera.homePage.datainfo.PrivateCameraSearchData;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.qrCodeCapture.dialog.QRcodeNetworkErrorDialog;

import java.util.ArrayList;
import java.util.List;

public class PrivateCameraSearchActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate{

    // mRequestCode
    private static final int REQUEST_CODE_AUTHORITY_MANAGEMENT = 0x101;

    //result code 而且通知父界面刷新sharelist
    public static final int RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST = 0x201;

    /**
     * Page size sent as the limit of every search request, for the first page and for each further
     * page.
     */
    private final int  mCameraSearchLimit = 10;
    /**
     * Total match count reported by the last successful first-page search; load-more compares the
     * list size against it to decide whether another page exists.
     */
    private int  mSearchCountTotal = 0;//目前搜索的数据有多少个


    private String mDeviceId;
    /**
     * Keyword of the latest request; the adapter reads it at bind time for highlighting, and
     * load-more sends it again so further pages match the first.
     */
    private String thisResultSearchInput;
    /**
     * Keyword of the rows now on screen, saved on each successful refresh so a failed refresh can
     * put thisResultSearchInput back.
     */
    private String mShownSearchInput;//当前列表对应的搜索词

    private EditText mEditText;
    private TextView mCancelBtn;

    private ImageView mCancelRoundImageView;


    private RecyclerView mMainRecyclerView;

    // refresh
    private BGARefreshLayout mBgaRefreshLayout;

    private MyAdapter mAdapter;

    private TextView mSearchCountInfoTextView;
    private ViewGroup mSearchCountInfoViewGroup;


    private PrivateCameraSearchAction mPrivateCameraSearchAction;

    /**
     * Created once and passed by reference to MyAdapter, so clearing or appending here changes
     * what the adapter shows after notifyDataSetChanged.
     */
    private List<PrivateCameraSearchData.ResultEntity> mSearchResultList = new ArrayList<PrivateCameraSearchData.ResultEntity>();

    // empty tip
    private LinearLayout mEmptyTipLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_private_camera_search);

        // The base toolbar and its bottom line are hidden; the layout's own search box and cancel
        // text act as the header.
        mToolbar.setVisibility(View.GONE);
        findViewById(R.id.toolbar_bottomline).setVisibility(View.GONE);

        setTitle(R.string.search_private_camera);

        mBgaRefreshLayout = (BGARefreshLayout) findViewById(R.id.private_camera_search_bga);
        mBgaRefreshLayout.setDelegate(this);

        // Only load-more paging is used; pull-down refresh is turned off, and a stray callback is
        // ended at once in onBGARefreshLayoutBeginRefreshing.
        mBgaRefreshLayout.setPullDownRefreshEnable(false);

        // empty tip
        mEmptyTipLl = (LinearLayout) findViewById(R.id.private_camera_search_empty_tip_ll);
        mEmptyTipLl.setVisibility(View.GONE);
        mSearchCountInfoTextView = (TextView) findViewById(R.id.private_camera_search_result_count_tv);
        mSearchCountInfoViewGroup = (ViewGroup) findViewById(R.id.private_camera_search_result_count_viewgroup);
        mSearchCountInfoViewGroup.setVisibility(View.GONE);
        showEmptyTip(false);


        mPrivateCameraSearchAction = new PrivateCameraSearchAction();
        mCancelBtn = (TextView) findViewById(R.id.search_share_user_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the cancel text sets the same result code as both back handlers,
                // so the caller gets it on each of these three exits.
                setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        mEditText = (EditText) findViewById(R.id.share_camera_search_input_et);

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 点击搜索键，刷新列表
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    showEmptyTip(false);
                    thisResultSearchInput = mEditText.getEditableText().toString();
                    // A keyword that is empty after trimming only shows a toast and returns false,
                    // leaving the event unconsumed and the list unchanged.
                    if(TextUtils.isEmpty(thisResultSearchInput.trim())){
                        ToastUtil.showShortToast(PrivateCameraSearchActivity.this,
                                getResources().getString(R.string.private_camera_search_please_input_keyword));
                    }
                    else{
                        refreshSearchCamerasData();
                        // Returning true consumes the action so the keyboard does not also handle
                        // it.
                        return true;
                    }
                }

                return false;
            }
        });

        // 搜索框的值改变时，修改搜索框样式
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text turns on fake bold and shows the round clear icon; an empty box
                // goes back to normal weight and hides the icon. The icon is looked up below,
                // before any typing can fire this callback.
                if (s.length() > 0) {
                    mEditText.getPaint().setFakeBoldText(true);
                    mCancelRoundImageView.setVisibility(View.VISIBLE);
                } else {
                    mEditText.getPaint().setFakeBoldText(false);
                    mCancelRoundImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        mCancelRoundImageView = (ImageView) findViewById(R.id.search_share_user_cancel_riv);
        mCancelRoundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the box also empties the shared list, hides the count banner and the
                // empty tip, and redraws the list, so no stale results remain.
                mEditText.setText("");
                mSearchCountInfoViewGroup.setVisibility(View.GONE);
                showEmptyTip(false);
                mSearchResultList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        // 搜索结果列表
        mMainRecyclerView = (RecyclerView) findViewById(R.id.share_camera_already_shared_to_rv);
        mMainRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The keyword argument is not kept by the adapter; as an inner class it reads
        // thisResultSearchInput directly when each row is bound.
        mAdapter = new MyAdapter(mSearchResultList, getLayoutInflater(), thisResultSearchInput);
        mMainRecyclerView.setAdapter(mAdapter);
    }


    /**
     * Hiding uses INVISIBLE rather than GONE, so the tip keeps its space in the layout while not
     * shown.
     */
    private void showEmptyTip(boolean isShow) {
        if (isShow) {
            mEmptyTipLl.setVisibility(View.VISIBLE);
        } else {
            mEmptyTipLl.setVisibility(View.INVISIBLE);
        }
    }

    // 为搜索条件添加高亮
    private Spannable buildSearchResultCountInfoSpannable(String keyWord, int searchResultCount) {
        // The formatted text gets the count and keyword from the string resource; the keyword is
        // then located by the quote mark placed before it.
        String infoStr = String.format(getResources().getString(R.string.private_camera_search_result_count_info),searchResultCount,keyWord);
        // A curly opening quote is tried first and a straight double quote second, so either form
        // of the resource string works.
        int startPosition = infoStr.indexOf("“");
        int hightlightTextColor = -1;

        if (startPosition == -1) {
            startPosition = infoStr.indexOf("\"");
        }

        Spannable searchResultCountInfoSpannable = new SpannableString(infoStr);
        // Moving one past the quote starts the span on the keyword itself. If the text were "3
        // results for “cam”" with the quote at 14, the span would cover 15 to 18, exactly "cam".
        // With no quote found, -1 becomes 0 and the span starts at the beginning.
        startPosition++;
        int endPosition = keyWord.length() + startPosition;
        try {
            hightlightTextColor = getResources().getColor(R.color.colorOliveGreen);
            searchResultCountInfoSpannable.setSpan(new ForegroundColorSpan(hightlightTextColor), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        return searchResultCountInfoSpannable;

    }

    /**
     * 刷新数据(每次都是从头开始获取)
     */
    private synchronized void refreshSearchCamerasData() {
        // Always fetches from offset 0, so any earlier pages are discarded and paging starts again
        // under the new keyword.
        showLoadingDialog();
        mPrivateCameraSearchAction.searchOwnerCameras(thisResultSearchInput, mCameraSearchLimit, 0,new CommonResponseListener<PrivateCameraSearchData>() {

            @Override
            public void onSuccessListener(PrivateCameraSearchData infoData) {
                // List and total are reset before the response is read, so a null body or an empty
                // result leaves an empty list, a total of 0 and the empty tip.
                mSearchResultList.clear();
                mSearchCountTotal = 0;
                mShownSearchInput = thisResultSearchInput;
                if (infoData != null) {
                    mSearchCountTotal = infoData.getTotal();
                    List<PrivateCameraSearchData.ResultEntity> tempList = infoData.getResult();
                    if(tempList == null || tempList.size() == 0){
                        showEmptyTip(true);
                    }else{
                        mSearchResultList.addAll(tempList);
                    }
                }else{
                    showEmptyTip(true);
                }
                mAdapter.notifyDataSetChanged();
                // The count banner is shown after each successful search, even one with no
                // matches, and then reports zero.
                mSearchCountInfoViewGroup.setVisibility(View.VISIBLE);
                Spannable spannable = buildSearchResultCountInfoSpannable(thisResultSearchInput,mSearchCountTotal);
                mSearchCountInfoTextView.setText(spannable);
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                error.printStackTrace();
                // With nothing on screen the banner is hidden; otherwise the keyword goes back to
                // the one shown, so row highlights and later load-more requests still match the
                // visible list.
                if(mSearchResultList.size() == 0){
                    mSearchCountInfoViewGroup.setVisibility(View.GONE);
                } else {
                    thisResultSearchInput = mShownSearchInput;
                }
                int retCode = 0;
                try {
                    // Only HttpDataError carries a server code; any other error makes the cast
                    // throw, which is caught, leaving retCode 0 and taking the network-dialog
                    // branch.
                    HttpDataError httpDataError = (HttpDataError) error;
                    retCode = httpDataError.getErrorCode();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if(retCode == 1220030){//尚未登陆
                    // The screen is closed first; the toast uses the application context and login
                    // is started from the top activity, so neither needs this finishing activity.
                    finish();
                    ToastUtil.showShortToast(CamApplication.Instance(), R.string.please_private_search_after_login);
                    LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(), false, false, ActivityManager.getInstance().getTopActivity());
                }else {
                    QRcodeNetworkErrorDialog mQRcodeNetworkErrorDialog = new QRcodeNetworkErrorDialog();
                    mQRcodeNetworkErrorDialog.show(PrivateCameraSearchActivity.this, "PrivateCameraSearchNetworkErrorDialog");
                }
                dismissLoadingDialog();
            }
        });
    }

    /**
     * 加载更多数据
     */
    private synchronized void loadMoreSearchCamerasData() {
        showLoadingDialog();
        // The offset is the number of rows already loaded: with 10 rows shown the request asks for
        // offset 10 and limit 10, and the results are appended. The total is not updated from
        // these replies.
        mPrivateCameraSearchAction.searchOwnerCameras(thisResultSearchInput, mCameraSearchLimit, mSearchResultList.size(),new CommonResponseListener<PrivateCameraSearchData>() {

            @Override
            public void onSuccessListener(PrivateCameraSearchData infoData) {
                if (infoData != null) {
                    List<PrivateCameraSearchData.ResultEntity> tempList = infoData.getResult();
                    if(tempList == null || tempList.size() == 0){
                    }else{
                        mSearchResultList.addAll(tempList);
                    }
                }
                // The footer is ended before the adapter is notified, on both success and failure,
                // so it never stays spinning.
                mBgaRefreshLayout.endLoadingMore();
                mAdapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                error.printStackTrace();
                mBgaRefreshLayout.endLoadingMore();
                int retCode = 0;
                try {
                    HttpDataError httpDataError = (HttpDataError) error;
                    retCode = httpDataError.getErrorCode();
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
                if(retCode == 1220030){//尚未登陆
                    finish();
                    ToastUtil.showShortToast(CamApplication.Instance(), R.string.please_private_search_after_login);
                    LoginBaseActivity.startLoginActivity(ActivityManager.getInstance().getTopActivity(), false, false, ActivityManager.getInstance().getTopActivity());
                }else {
                    QRcodeNetworkErrorDialog mQRcodeNetworkErrorDialog = new QRcodeNetworkErrorDialog();
                    mQRcodeNetworkErrorDialog.show(PrivateCameraSearchActivity.this, "PrivateCameraSearchNetworkErrorDialog");
                }
                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the search action to cancel its outstanding requests after the base class has torn
        // down.
        mPrivateCameraSearchAction.cancelAllRequest();
    }

    @Override
    public void onBackPressed() {
        // Hardware back sets the refresh result code before the default handling finishes the
        // activity.
        setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
        super.onBackPressed();
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        // The toolbar back item does the same for the base class's MenuItem variant.
        setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
        super.onBackPressed(item);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        mBgaRefreshLayout.endRefreshing();
    }

    // 加载更多
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Another page is asked for only while fewer rows are loaded than the total; with a total
        // of 23, 20 loaded rows trigger a load and 23 show the no-more toast. Returning true keeps
        // the footer loading until endLoadingMore is called.
        if (mSearchResultList.size() < mSearchCountTotal) {
            loadMoreSearchCamerasData();
            return true;
        } else {
            ToastUtil.showShortToast(this, R.string.live_square_load_more_no_more_tip);
            return false;
        }
    }

    /**
     * adapter
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<PrivateCameraSearchData.ResultEntity> data;
        private LayoutInflater mInflater;

        /**
         * Holds the list reference, not a copy, so the activity's clear and addAll show up here
         * after a notify.
         */
        public MyAdapter(List<PrivateCameraSearchData.ResultEntity> dataItem, LayoutInflater inflater,String thisSearchInput) {
            data = dataItem;
            mInflater = inflater;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(mInflater.inflate(R.layout.item_private_camera_search_result, parent, false));
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final PrivateCameraSearchData.ResultEntity mDataItem = data.get(position);
            // The snapshot URL is scaled through GlideManager for a 120 by 68 view, and the
            // default snapshot drawable fills in while loading and on error.
            Glide.with(PrivateCameraSearchActivity.this)
                    .load(GlideManager.getInstance(mInflater.getContext()).getDensityUrl(mDataItem.getSnapshot(), 120.0f, 68.0f))
                    .dontAnimate().placeholder(R.drawable.snap_default).error(R.drawable.snap_default).into(holder.snapshotImageView);
            String cameraName = mDataItem.getName();
            Spannable spannable = new SpannableString(cameraName);
            int startPosition = 0;
            int hightlightTextColor = -1;

            // The match is case-insensitive but the span is placed on the original name: "Front
            // Door" with keyword "door" gives index 6 and highlights 6 to 10. A name without the
            // keyword gives -1, setSpan throws, the exception is caught, and the name is shown
            // unhighlighted.
            startPosition = cameraName.toLowerCase().indexOf(thisResultSearchInput.toLowerCase());
            try {
                hightlightTextColor = getResources().getColor(R.color.colorOliveGreen);
                spannable.setSpan(new ForegroundColorSpan(hightlightTextColor), startPosition, startPosition + thisResultSearchInput.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.cameraNameTextView.setText(spannable);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a session id the row only shows an error toast; a session id equal
                    // to the camera's owner opens the owner view, which also receives the device
                    // type and free-record use, and any other id opens the shared-camera view.
                    if(GlobalSessionManager.getInstance().getYiXinId() == null){
                        ToastUtil.showShortToast(PrivateCameraSearchActivity.this, getResources().getString(R.string.jump_to_private_watch_error));
                    }
                    else if(GlobalSessionManager.getInstance().getYiXinId().equals(mDataItem.getOwner())){//主人直接进入私有摄像头拍摄页面
                        PersonalCameraActivity.launchPersonalCamera(PrivateCameraSearchActivity.this,
                                mDataItem.getDeviceId(), mDataItem.getSnapshot(),mDataItem.getDeviceType(),
                                mDataItem.getStatus(), mDataItem.getRecordPkgDays(), mDataItem.getName(), mDataItem.isCanViewRecord(),
                                mDataItem.isCanSendVoice(), !mDataItem.ispublic(), false, mDataItem.getFreeRecordUse());
                    }else {
                        ShareCameraActivity.launchPersonalCamera(PrivateCameraSearchActivity.this,
                                mDataItem.getDeviceId(), mDataItem.getSnapshot(),
                                mDataItem.getStatus(), mDataItem.getRecordPkgDays(), mDataItem.getName(), mDataItem.isCanViewRecord(),
                                mDataItem.isCanSendVoice(), !mDataItem.ispublic(), false);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Looks up the snapshot image and name text once per inflated row, so binding does not
         * search the view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private ImageView snapshotImageView;
            private TextView cameraNameTextView;

            public MyViewHolder(View itemView) {
                super(itemView);
                snapshotImageView = (ImageView) itemView.findViewById(R.id.private_camera_search_item_iv);
                cameraNameTextView = (TextView) itemView.findViewById(R.id.private_camera_search_item_name_tv);
            }
        }
    }
}
