/*
 * Shows the live comment list for a public camera inside PublicCameraActivity and sends text or
 * screenshot comments. The activity reports camera detail through cameraDetailDataSuccess or
 * cameraDetailDataError; only valid detail shows the success layout and starts fetching.
 * refreshCommentData replaces the list, sorts it oldest first and notifies the adapter. Each
 * response then schedules the next fetch 10 s later on a static Handler while auto refresh is
 * enabled and the fragment is resumed, so polling stops in onPause and onDestroyView.
 * sendCommentData allows one send per second and refreshes after a 200 response. Its tips go to
 * the activity's yellow tip or this fragment's one, depending on the activity keyboard.
 */
package com.netease.camera.cameraRelated.publicCamera.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.action.PublicCamCommentAction;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.adapter.PublicCamCommentRvAdapter;
import com.netease.camera.cameraRelated.publicCamera.datainfo.CameraDetailData;
import com.netease.camera.cameraRelated.publicCamera.datainfo.PublicCommentData;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.loginRegister.activity.login.LoginBaseActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 如果请求错误或者摄像机详情接口数据不存在则不显示
 * 如果获取摄像机详情接口存在的话, 才显示留言, 并显示留言列表
 */
public class PublicCamCommentFragment extends BaseFragment implements
        View.OnClickListener,PublicCameraActivity.OnCameraDetailDataBack{

    /**发留言限制多少毫秒时间内只能发一条*/
    private final long SEND_COMMENT_TIME_LIMIT = 1000;
    /**留言EditText的内容最大长度*/
    public static final int EDITTEXT_MAX_LENGTH = 50;
    /**成功的父容器*/
    private ViewGroup mSuccessLayout;
    /**失败的父容器*/
    private ViewGroup mFailedLayout;

    /**自动刷新评论*/
    private static Handler mHandler = new Handler();
    /**
     * Wait in milliseconds from the end of one fetch to the next; the timer is armed only inside
     * the fetch callbacks.
     */
    private final long AUTO_REFRESH_COMMENT_DELAY = 10 * 1000;
    /**
     * Toggled by stop/startAutoRefreshComment; it is checked only when a fetch callback decides
     * whether to schedule the next one.
     */
    private boolean enableAutoRefreshComment = true;

    private RecyclerView mCommentRecyclerView;

    /**评论信息数据集*/
    private List<PublicCommentData.ResultEntity> commentDataList = new ArrayList<PublicCommentData.ResultEntity>();
    private PublicCamCommentRvAdapter mPublicCamCommentRvAdapter;

    private PublicCamCommentAction mPublicCamCommentAction;

    private CameraDetailData mCameraDetailData;

    private PublicCameraActivity mPublicCameraActivity;

    private ViewGroup mCommentInputLinearLayout;

    public EditText mCommentInputEditText;

    public Button mEmojiPadButton;
    public Button mScreenShotButton;
    private Button mLoginToCommitButton;

    /**
     * Makes only the first successful load jump to the newest comment; later polls keep the user's
     * scroll position.
     */
    private boolean hasInitScrollToBottom = false;

    /**
     * Set before a screenshot send and consumed by the next successful refresh. If the send is
     * throttled, the flag stays set and the next poll does the scroll.
     */
    public boolean needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = false;

    /**
     * Time of the last accepted send; starting at 0 lets the first send through.
     */
    private long lastSendCommentTime = 0;

    private ViewGroup mSuccessNonInputRelativeLayout;

    private ViewGroup mYellowToastTipViewGroup;

    private TextView mYellowToastTipTextView;

    /**
     * Static, and overwritten with the server's time on each successful refresh; until then it
     * holds the device clock at class load.
     */
    public static long serverCurrentTime = System.currentTimeMillis();

    public static final long YELLOW_TOAST_SHOW_DELAY = 3000;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be PublicCameraActivity, because its listener, keyboard, screenshot and
        // device-id methods are used throughout.
        if (context instanceof PublicCameraActivity) {
            mPublicCameraActivity = (PublicCameraActivity) context;
        } else {
            throw new RuntimeException("MessageFragment Attach Context error");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mPublicCameraActivity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for detail-data callbacks; a refresh runs only when valid detail is already
        // stored, and it restarts the polling that onPause stopped.
        mPublicCameraActivity.addListener(this);
        if (mCameraDetailData != null
                && mCameraDetailData.getResult() != null
                && mCameraDetailData.getResult().getCameraDetail() != null) {
            refreshCommentData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPublicCameraActivity.removeListener(this);
        // mHandler is static and shared by every instance of this fragment. Clearing all its
        // callbacks stops the polling loop while paused, and also drops any pending work that
        // other instances posted to it. A response arriving while paused schedules no next
        // refresh. onResume restarts polling.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels requests in flight, drops the EventBus registration made in onCreateView and
        // removes pending work from the shared handler.
        mPublicCamCommentAction.cancelAllRequest();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacksAndMessages(null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registration here is paired with the unregister in onDestroyView.
        EventBus.getDefault().register(this);
        mPublicCamCommentAction = new PublicCamCommentAction();

        Bundle bundle = getArguments();
        if(bundle != null){
            String str = bundle.getString("flag");
            System.out.println(str);
        }
        return inflater.inflate(R.layout.fragment_publiccam_comment, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSuccessLayout = (ViewGroup) view.findViewById(R.id.publiccamera_comment_success_layout);
        mFailedLayout = (ViewGroup) view.findViewById(R.id.publiccamera_comment_failed_layout);
        mSuccessNonInputRelativeLayout = (ViewGroup)view.findViewById(R.id.publiccamera_comment_success_non_input_rl);

        mCommentRecyclerView = (RecyclerView) view.findViewById(R.id.publiccamera_comment_recycleView);
        mYellowToastTipViewGroup = (ViewGroup) view.findViewById(R.id.item_publiccamera_comment_yellow_tip_include_rootview);
        mYellowToastTipTextView = (TextView) view.findViewById(R.id.publiccamera_comment_yellow_toast_tip_tv);

        mEmojiPadButton = (Button) view.findViewById(R.id.publiccamera_comment_emojipad_btn);
        mScreenShotButton = (Button) view.findViewById(R.id.publiccamera_comment_screenshot_btn);
        mCommentInputEditText = (EditText) view.findViewById(R.id.publiccamera_comment_et);
        mLoginToCommitButton = (Button) view.findViewById(R.id.publiccamera_comment_login_btn);
        mCommentInputLinearLayout = (ViewGroup) view.findViewById(R.id.publiccamera_comment_replace_input_pan_include_rootview);

        //发评论表情键盘按钮
        mScreenShotButton.setOnClickListener(this);
        mEmojiPadButton.setOnClickListener(this);
        //评论区的输入框监听
        mCommentInputEditText.setOnEditorActionListener(mPublicCameraActivity.mOnEditorActionListener);
        //添加评论区焦点监听器
        mCommentInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the field while logged out opens login and clears focus at once, so no
                // text can be typed.
                if(hasFocus){
                    if(!GlobalSessionManager.getInstance().isLogined()){
                        LoginBaseActivity.startLoginActivity(getContext(), false, false, mPublicCameraActivity);
                        mCommentInputEditText.clearFocus();
                    }
                }
            }
        });

        //初始化RecycleView
        mPublicCamCommentRvAdapter = new PublicCamCommentRvAdapter(LayoutInflater.from(getContext()),
                commentDataList,mPublicCameraActivity);
        // commentDataList is passed here and later cleared and refilled in place by
        // refreshCommentData before notifyDataSetChanged.
        mCommentRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mCommentRecyclerView.setAdapter(mPublicCamCommentRvAdapter);
    }

    private void setBottomViewState(){
        if(GlobalSessionManager.getInstance().isLogined()){
            mLoginToCommitButton.setVisibility(View.INVISIBLE);
            mCommentInputLinearLayout.setVisibility(View.VISIBLE);
        }else{
            mLoginToCommitButton.setVisibility(View.VISIBLE);
            mCommentInputLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs when a RefreshActivityOrFragmentEvent is posted on EventBus; it applies the stored
     * detail data with the same rule as cameraDetailDataSuccess.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        if (mCameraDetailData != null
                && mCameraDetailData.getResult() != null
                && mCameraDetailData.getResult().getCameraDetail() != null) {
            mSuccessLayout.setVisibility(View.VISIBLE);
            mFailedLayout.setVisibility(View.GONE);
            refreshCommentData();
        } else {
            mSuccessLayout.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Removing the pending hide first restarts the 3 s timer. Example: a tip at t=0 and another at
     * t=2000 hides at t=5000, not 3000.
     */
    public void showYellowToast(String desc){
        mYellowToastTipViewGroup.removeCallbacks(mHideYellowToastRunnable);
        mYellowToastTipViewGroup.setVisibility(View.VISIBLE);
        mYellowToastTipTextView.setText(desc);

        mYellowToastTipViewGroup.postDelayed(mHideYellowToastRunnable,YELLOW_TOAST_SHOW_DELAY);
    }

    private final Runnable mHideYellowToastRunnable = new Runnable() {
        @Override
        public void run() {
            mYellowToastTipViewGroup.setVisibility(View.INVISIBLE);
        }
    };

    private void hideYellowToast(){
        mYellowToastTipViewGroup.setVisibility(View.INVISIBLE);
    }

    private void parseRequestError(VolleyError error) {
        String msg = ErrorProcessor.getErrorMsg(error);
        ToastUtil.showToast(getContext(), msg);
    }

    /**
     * 滚动到底端
     */
    public void scrollRvToBottom() {
        // With an empty list the target index is -1; any exception from the scroll is printed and
        // ignored.
        try {
            mCommentRecyclerView.scrollToPosition(commentDataList.size() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the flag and any pending tick; a request already in flight will not reschedule,
     * because its callback checks the flag.
     */
    public void stopAutoRefreshComment(){
        enableAutoRefreshComment = false;
        mHandler.removeCallbacks(refreshDataRunnable);
    }

    /**
     * Fetches at once; that fetch's callback re-arms the 10 s loop.
     */
    public void startAutoRefreshComment(){
        enableAutoRefreshComment = true;
        refreshCommentData();
    }

    private Runnable refreshDataRunnable = new Runnable() {
        @Override
        public void run() {
            refreshCommentData();
        }
    };

    /**刷新评论信息*/
    public void refreshCommentData() {
        // The response callbacks below both refresh the list and drive the polling loop.
        mPublicCamCommentAction.getComment(mPublicCameraActivity.getDeviceId_2(), null, 0,
                new CommonResponseListener<PublicCommentData>() {
                    @Override
                    public void onSuccessListener(PublicCommentData response) {

                        List<PublicCommentData.ResultEntity> resultEntityList = response.getResult();
                        //获取服务器时间戳
                        serverCurrentTime = response.getCurrentTime();
                        //先清空数据源
                        commentDataList.clear();
                        //给数据源添加刷新后的数据
                        if(resultEntityList!=null){
                            commentDataList.addAll(resultEntityList);
                        }
                        //重新排序以时间戳为标准
                        Collections.sort(commentDataList, new Comparator<PublicCommentData.ResultEntity>() {
                            @Override
                            public int compare(PublicCommentData.ResultEntity o1, PublicCommentData.ResultEntity o2) {
                                return o1.getCreateTime()-o2.getCreateTime()==0?0:(o1.getCreateTime()-o2.getCreateTime()>0?1:-1);
                            }
                        });

                        mPublicCamCommentRvAdapter.notifyDataSetChanged();
                        //手动滑到底端
                        if(!hasInitScrollToBottom){
                            scrollRvToBottom();
                            hasInitScrollToBottom = true;
                        }
                        if(needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot){
                            scrollRvToBottom();
                            needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = false;
                        }

                        // Removing before posting keeps at most one pending tick, even when
                        // overlapping fetches (onResume plus a timer tick) both complete.
                        mHandler.removeCallbacks(refreshDataRunnable);
                        //请求成功后继续开启动刷新数据的机制
                        if(enableAutoRefreshComment && isResumed()){
                            mHandler.postDelayed(refreshDataRunnable, AUTO_REFRESH_COMMENT_DELAY);
                        }
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        //请求失败后继续开启动刷新数据的机制
                        mHandler.removeCallbacks(refreshDataRunnable);
                        if(enableAutoRefreshComment && isResumed()){
                            mHandler.postDelayed(refreshDataRunnable, AUTO_REFRESH_COMMENT_DELAY);
                        }
                    }
                });
    }


    /**发送留言*/
    public void sendCommentData( String deviceId,
                                int type,
                                String content,
                                List<File> files){

        //限制不能频繁的发送留言
        long currentTimeMillis = System.currentTimeMillis();
        // If the clock reads at or before the last send, such as after a clock change, the send is
        // allowed and the timestamp is reset.
        if(currentTimeMillis<=lastSendCommentTime){
            lastSendCommentTime = currentTimeMillis;
        }else{
            // Within 1000 ms the send is refused and the timestamp is not moved. Example:
            // last=10000, now=10800 is refused; 11001 is sent.
            if(currentTimeMillis-lastSendCommentTime<=SEND_COMMENT_TIME_LIMIT){
                // The tip goes to the activity while its keyboard is shown, and to this fragment's
                // tip area otherwise.
                if(mPublicCameraActivity.isActivityKeyboardVisible()){
                    mPublicCameraActivity.showYellowToast(
                        getContext().getResources().getString(R.string.publiccamera_comment_dont_send_comment_frequently_tip));
                }else{
                    showYellowToast(getContext().getResources().getString(R.string.publiccamera_comment_dont_send_comment_frequently_tip));
                }
                return;
            }else{
                lastSendCommentTime = currentTimeMillis;
            }
        }

        mPublicCamCommentAction.sendComment(mPublicCameraActivity.getDeviceId_2(),
                type,
                content,
                files,
                new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData response) {

                        // Only code 200 clears both input fields (this fragment's and the
                        // activity's) and reloads the list; other codes leave the text and show
                        // nothing.
                        if(response.getCode() == 200){

                            //清空编辑框
                            mCommentInputEditText.getText().clear();
                            mPublicCameraActivity.mCommentInputEditText.getText().clear();
                            refreshCommentData();
                        }
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {

                        // Same rule for where the failure tip appears as for the throttle tip.
                        if(mPublicCameraActivity.isActivityKeyboardVisible()){
                            mPublicCameraActivity.showYellowToast(
                                    mPublicCameraActivity.getResources().getString(R.string.publiccamera_comment_send_failed_tip));
                        }else{
                            showYellowToast(mPublicCameraActivity.getResources().getString(R.string.publiccamera_comment_send_failed_tip));
                        }
                    }
                });
    }

    @Override
    public void cameraDetailDataSuccess(CameraDetailData data) {
        mCameraDetailData = data;
        if (data != null
                && data.getResult() != null
                && data.getResult().getCameraDetail() != null) {
            mSuccessLayout.setVisibility(View.VISIBLE);
            mFailedLayout.setVisibility(View.GONE);
            refreshCommentData();
        } else {
            mSuccessLayout.setVisibility(View.GONE);
            mFailedLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cameraDetailDataError() {
        // Clearing the stored data also stops onResume and onEvent from starting fetches.
        mCameraDetailData = null;
        mSuccessLayout.setVisibility(View.GONE);
        mFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.publiccamera_comment_emojipad_btn:
                // The emoji and screenshot actions need login; when logged out, login is opened
                // and nothing else happens.
                if(!GlobalSessionManager.getInstance().isLogined()){
                    LoginBaseActivity.startLoginActivity(getContext(), false, false, mPublicCameraActivity);

                    return;
                }

                mPublicCameraActivity.setEmojiKeyboardVisibility(true);
                break;
            case R.id.publiccamera_comment_screenshot_btn:

                if(!GlobalSessionManager.getInstance().isLogined()){
                    LoginBaseActivity.startLoginActivity(getContext(), false, false, mPublicCameraActivity);

                    return;
                }

                File shotFile = null;
                // Nothing is sent when no screenshot is available. Otherwise it goes as type 1
                // with null content and a single file.
                if((shotFile = mPublicCameraActivity.getVideoScreenShot()) != null){

                    List<File> fileList = new ArrayList<>();
                    fileList.add(shotFile);

                    needToScrollRvToBottomBecauseSendComentFromEmojiKeyboardOrScreenShot = true;
                    sendCommentData(mPublicCameraActivity.getDeviceId_2(),1,null,fileList);
                }

                break;
            case R.id.publiccamera_comment_login_btn:
                // The login button opens login with no other check.
                LoginBaseActivity.startLoginActivity(getContext(), false, false, mPublicCameraActivity);
                break;
        }
    }

}
