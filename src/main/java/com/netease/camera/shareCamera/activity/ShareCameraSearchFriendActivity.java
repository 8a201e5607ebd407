/*
 * Lets a user search by typed text for people to share one camera with, and send them a share
 * invite. Submitting the search box sends the trimmed text with the camera's device id to the
 * search action. Matching results are sorted into olive ID, phone and email groups and flattened
 * into one list of title rows and user rows. The activity and its adapter share that list. A row's
 * button sends an invite, and on success the row is marked as sent and the authority management
 * screen opens. If that screen returns result code 289, the search runs again, and every way of
 * leaving the screen reports a refresh result code.
 */
package com.netease.camera.shareCamera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.qrCodeCapture.dialog.QRcodeNetworkErrorDialog;
import com.netease.camera.shareCamera.action.ShareCameraInviteAction;
import com.netease.camera.shareCamera.action.ShareCameraSearchFriendsAction;
import com.netease.camera.shareCamera.datainfo.SearchShareCamUserListData;
import com.netease.camera.shareCamera.datainfo.ShareCamUserInfoData;
import com.netease.camera.shareCamera.dialog.ShareInviteResponseErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Search and invite screen. The device id comes from the intent extra "deviceId", and an optional
 * prefill text comes from the extra "userInput".
 */
public class ShareCameraSearchFriendActivity extends BaseActivity {
    private ShareCameraSearchFriendsAction mShareCameraSearchFriendsAction;

    private ShareCameraInviteAction mShareCameraInviteAction;

    /**
     * Camera the search and every invite refer to. It is read once in onCreate and passed to both
     * actions and to the authority management screen.
     */
    private String mDeviceId;

    private EditText mEditText;

    /**
     * Trimmed text of the last submitted search, not the live box contents. Grouping matches
     * against it, and the re-search after authority management reuses it.
     */
    private String thisResultSearchInput;

    private TextView mCancelBtn;
    private ImageView mCancelRoundImageView;

    /**
     * Tip shown only when a search returns a null body or no results. It is hidden again at the
     * start of each submit.
     */
    private LinearLayout mEmptyTipLl;

    private MyAdapter mAdapter;

    /**
     * Flat list behind the RecyclerView, made of title rows and user rows. The adapter keeps this
     * same list object, so callers must clear or refill it in place and then call
     * notifyDataSetChanged.
     */
    private List<RvShowItemWrapperDataModel> mRvShowWrapperList = new ArrayList<>();

    /**
     * Marks every user row matching the invited user as status 1, which the adapter draws as a
     * disabled invitation sent button. Rows match on olive ID or account, ignoring case. Title
     * rows are skipped because they carry no user data.
     */
    private void refreshButtonStateToInvitationSent(ShareCamUserInfoData userInfoData){
        if(mRvShowWrapperList!=null){
            for (RvShowItemWrapperDataModel data:mRvShowWrapperList) {
                if(!data.isTitleText()){
                    ShareCamUserInfoData userInfoDataInList = data.getUserInfoData();
                    boolean isOliveIdSame = false;
                    boolean isAccountSame = false;
                    // Each comparison has its own try block, so a missing olive ID (null throws
                    // NullPointerException on toLowerCase) still lets the account comparison run,
                    // and the reverse.
                    try{
                        isOliveIdSame = userInfoDataInList.getOliveId().toLowerCase().equals(userInfoData.getOliveId().toLowerCase());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    try{
                        isAccountSame = userInfoDataInList.getUserAccount().toLowerCase().equals(userInfoData.getUserAccount().toLowerCase());
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // A user found in two groups appears in two rows; both rows are updated,
                    // because the loop does not stop at the first match.
                    if(isOliveIdSame || isAccountSame ){
                        userInfoDataInList.setShareStatus(1);
                    }
                }
            }


            // Redraws the whole list so the changed button states show.
            mAdapter.notifyDataSetChanged();
        }
    }

    private RecyclerView mAlreadySharedToRecyclerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setLayout and mToolbar come from BaseActivity. This screen hides the toolbar and its
        // bottom line and uses its own search bar and cancel button instead.
        setLayout(R.layout.activity_share_camera_search_friend);

        mToolbar.setVisibility(View.GONE);
        findViewById(R.id.toolbar_bottomline).setVisibility(View.GONE);
        setTitle(R.string.share_camera_tittle);

        mEmptyTipLl = (LinearLayout) findViewById(R.id.share_camera_search_empty_tip_ll);
        showEmptyTip(false);


        // Read before any request is made. Every search and invite call uses it.
        mDeviceId = getIntent().getStringExtra("deviceId");
        mShareCameraSearchFriendsAction = new ShareCameraSearchFriendsAction();

        mShareCameraInviteAction = new ShareCameraInviteAction();

        mCancelBtn = (TextView) findViewById(R.id.search_share_user_cancel_btn);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The cancel text button, both back-press variants, and this path all set
                // RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST, so the starting activity gets the same
                // result however the user leaves.
                setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });


        mEditText = (EditText) findViewById(R.id.share_camera_search_input_et);

        // Prefills the box from the caller. No search runs until the user submits.
        String lastUserInput = getIntent().getStringExtra("userInput");

        mEditText.setText(lastUserInput);


        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {

                // Accepts either the keyboard's search action or a hardware Enter key-down.
                // Checking ACTION_DOWN keeps the matching key-up from starting a second search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                                && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Hides the empty tip before the new request, so a tip from the previous
                    // search does not linger while loading.
                    showEmptyTip(false);
                    thisResultSearchInput = mEditText.getEditableText().toString().trim();
                    // Whitespace-only input is refused with a toast. Otherwise the text without
                    // its surrounding spaces is what gets sent and matched. Returning false on
                    // refusal leaves the action to the default handling.
                    if(TextUtils.isEmpty(thisResultSearchInput.trim())){
                        ToastUtil.showShortToast(ShareCameraSearchFriendActivity.this,getResources()
                                .getString(R.string.share_camera_search_please_input_keyword));
                    }else{
                        refreshSearchUserData();
                        return true;
                    }
                }
                return false;
            }
        });


        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher uses mCancelRoundImageView, which is only assigned further down in
                // onCreate. That works because the prefill setText above runs before the watcher
                // is attached; moving the setText below the listener registration would make it
                // fire before the field is set.
                if (s.length() > 0) {
                    mCancelRoundImageView.setVisibility(View.VISIBLE);
                } else {
                    mCancelRoundImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Clear icon: it empties the box, which through the watcher hides the icon again, and
        // drops all result rows.
        mCancelRoundImageView = (ImageView) findViewById(R.id.search_share_user_cancel_riv);
        mCancelRoundImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");


                // Clearing in place keeps the adapter's reference valid; the empty tip is not
                // shown here.
                mRvShowWrapperList.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        mAlreadySharedToRecyclerView = (RecyclerView) findViewById(R.id.share_camera_already_shared_to_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mAlreadySharedToRecyclerView.setLayoutManager(linearLayoutManager);

        // thisResultSearchInput is still null at this point, so the adapter's own copy stays null.
        // Grouping uses the activity field instead.
        mAdapter = new MyAdapter(mRvShowWrapperList,getLayoutInflater(),thisResultSearchInput);
        mAlreadySharedToRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Toggles between VISIBLE and INVISIBLE (not GONE), so the tip's space stays in the layout
     * either way.
     */
    private void showEmptyTip(boolean needToShow) {
        if(needToShow){
            mEmptyTipLl.setVisibility(View.VISIBLE);
        }else{
            mEmptyTipLl.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Groups the results by exact, case-insensitive match of olive ID or phone number against the
     * submitted text; a user whose phone number does not match but whose account (a mail address)
     * does lands in the email group. With input "ABC", a user whose olive ID is "abc" lands in the
     * olive ID group. A user matching the olive ID and another field lands in both groups. Results
     * matching none get no row.
     */
    private synchronized void groupSearchResultByMatchType(List<ShareCamUserInfoData> data){
        // Both structures are rebuilt from scratch on every call, so groups from an earlier search
        // never mix with new results.
        searchResultGroupMap.clear();
        mRvShowWrapperList.clear();

        for (ShareCamUserInfoData shareCamUserInfoData:data) {
            if(!TextUtils.isEmpty(shareCamUserInfoData.getOliveId()) &&
                shareCamUserInfoData.getOliveId().toLowerCase().equals(thisResultSearchInput.toLowerCase())){

                List<ShareCamUserInfoData> existingList = searchResultGroupMap.get(USER_MATCH_TYPE.OLIVE_ID);
                if(existingList==null){
                    existingList = new ArrayList<>();
                    searchResultGroupMap.put(USER_MATCH_TYPE.OLIVE_ID,existingList);
                }
                existingList.add(shareCamUserInfoData);
            }
            if(!TextUtils.isEmpty(shareCamUserInfoData.getPhoneNumber()) &&
                    shareCamUserInfoData.getPhoneNumber().toLowerCase().equals(thisResultSearchInput.toLowerCase())){
                List<ShareCamUserInfoData> existingList = searchResultGroupMap.get(USER_MATCH_TYPE.PHONE_NUMBER);
                if(existingList==null){
                    existingList = new ArrayList<>();
                    searchResultGroupMap.put(USER_MATCH_TYPE.PHONE_NUMBER,existingList);
                }
                existingList.add(shareCamUserInfoData);
            }else if(!TextUtils.isEmpty(shareCamUserInfoData.getUserAccount()) &&
                    shareCamUserInfoData.getUserAccount().toLowerCase().equals(thisResultSearchInput.toLowerCase())){
                List<ShareCamUserInfoData> existingList = searchResultGroupMap.get(USER_MATCH_TYPE.EMAIL);
                if(existingList==null){
                    existingList = new ArrayList<>();
                    searchResultGroupMap.put(USER_MATCH_TYPE.EMAIL,existingList);
                }
                existingList.add(shareCamUserInfoData);
            }
        }

        List<ShareCamUserInfoData> oliveIdList = searchResultGroupMap.get(USER_MATCH_TYPE.OLIVE_ID);
        List<ShareCamUserInfoData> phoneNumberList = searchResultGroupMap.get(USER_MATCH_TYPE.PHONE_NUMBER);
        List<ShareCamUserInfoData> emailList = searchResultGroupMap.get(USER_MATCH_TYPE.EMAIL);

        // Groups are always emitted in the order olive ID, phone number, email, each led by a
        // title row of type NONE. For example, with user A matching on olive ID and user B on
        // phone, the list becomes [olive ID title, A, phone title, B]. An empty group gets no
        // title.
        if(oliveIdList!=null&&oliveIdList.size()>0){
            RvShowItemWrapperDataModel oliveIdModel = new RvShowItemWrapperDataModel(true,getResources().getString(R.string.share_camera_search_result_group_oliveid),null,USER_MATCH_TYPE.NONE);
            mRvShowWrapperList.add(oliveIdModel);

            for (ShareCamUserInfoData data1:oliveIdList) {
                RvShowItemWrapperDataModel oliveIdModelItem = new RvShowItemWrapperDataModel(false,null,data1,USER_MATCH_TYPE.OLIVE_ID);
                mRvShowWrapperList.add(oliveIdModelItem);
            }

        }

        if(phoneNumberList!=null&&phoneNumberList.size()>0){
            RvShowItemWrapperDataModel phoneNumberModel = new RvShowItemWrapperDataModel(true,getResources().getString(R.string.share_camera_search_result_group_phone_number),null,USER_MATCH_TYPE.NONE);
            mRvShowWrapperList.add(phoneNumberModel);
            for (ShareCamUserInfoData data1:phoneNumberList) {
                RvShowItemWrapperDataModel phoneNumberModelItem = new RvShowItemWrapperDataModel(false,null,data1,USER_MATCH_TYPE.PHONE_NUMBER);
                mRvShowWrapperList.add(phoneNumberModelItem);
            }
        }


        if(emailList!=null&&emailList.size()>0){
            RvShowItemWrapperDataModel emailModel = new RvShowItemWrapperDataModel(true,getResources().getString(R.string.share_camera_search_result_group_email),null,USER_MATCH_TYPE.NONE);
            mRvShowWrapperList.add(emailModel);
            for (ShareCamUserInfoData data1:emailList) {
                RvShowItemWrapperDataModel emailModelItem = new RvShowItemWrapperDataModel(false,null,data1,USER_MATCH_TYPE.EMAIL);
                mRvShowWrapperList.add(emailModelItem);
            }
        }
    }

    /**
     * Starts a search for thisResultSearchInput, which must already be set; both the submit
     * handler and onActivityResult set or reuse it first. It logs a tracking event, shows the
     * loading dialog, and rebuilds the list when the response arrives.
     */
    private synchronized void refreshSearchUserData(){
        Map<String, String> map = new HashMap<String, String>();
        // The tracking map has the single key ifOwner, taken from TrackInfo.
        map.put("ifOwner", TrackInfo.getIfOwner());
        trackEventWithOpenIDAndTime("confirmSearch", "Share", map);
        showLoadingDialog();
        mShareCameraSearchFriendsAction.requestSearchShareUserListData(GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance
                        ().getAreaCode(),
                mDeviceId, thisResultSearchInput, new CommonResponseListener<SearchShareCamUserListData>() {
                    @Override
                    public void onSuccessListener(SearchShareCamUserListData data) {
                        // Old rows are dropped on any successful response, so an empty result
                        // clears the previous list before the empty tip shows.
                        mRvShowWrapperList.clear();

                        if(data!=null){
                            List<ShareCamUserInfoData> results = data.getResult();
                            if(results==null||results.size()==0){
                                showEmptyTip(true);
                            }
                            else{
                                // Fall back to the phone number where no account name is given
                                for (ShareCamUserInfoData data1:results){
                                    if(TextUtils.isEmpty(data1.getUserAccount())){
                                        data1.setUserAccount(data1.getPhoneNumber());
                                    }
                                }
                                // Runs after the account fallback, so a user without an account
                                // can still land in the email group when the phone number equals
                                // the input. That only happens when the phone group did not
                                // already match.
                                groupSearchResultByMatchType(results);
                            }
                        }else{
                            showEmptyTip(true);
                        }


                        // Runs in every success branch, including the empty ones, so the cleared
                        // list is redrawn; the loading dialog is dismissed after that.
                        mAdapter.notifyDataSetChanged();

                        dismissLoadingDialog();

                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        error.printStackTrace();

                        // On failure the current rows are kept as they were. Only an error dialog
                        // is shown and the loading dialog is closed.
                        QRcodeNetworkErrorDialog qRcodeNetworkErrorDialog = new QRcodeNetworkErrorDialog();
                        qRcodeNetworkErrorDialog.show(ShareCameraSearchFriendActivity.this,
                                "GetSearchFriendNetworkErrorDialog");
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks both actions to cancel their outstanding requests when the activity is torn down.
        mShareCameraInviteAction.cancelAllRequest();
        mShareCameraSearchFriendsAction.cancelAllRequest();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Same result code as the cancel button, so the system back key reports a refresh too.
        setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
        super.onBackPressed();
    }

    @Override
    protected void onBackPressed(MenuItem item) {
        // The toolbar menu back variant from BaseActivity sets the same result code.
        setResult(RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST);
        super.onBackPressed(item);
    }

    /**
     * Request code 0x101 (257) tags the authority management launch, so onActivityResult can pick
     * out its reply.
     */
    private static final int REQUEST_CODE_AUTHORITY_MANAGEMENT = 0x101;
    public static final int RESULT_CODE_NEED_TO_REFRESH_SHARED_LIST = 0x201;

    /**
     * Match type to users found for it, filled only by groupSearchResultByMatchType. A key exists
     * only for a group with at least one user, and NONE is never used as a key.
     */
    private Map<USER_MATCH_TYPE,List<ShareCamUserInfoData>> searchResultGroupMap = new HashMap<>();

    /**
     * NONE marks title rows, which belong to no group.
     */
    public enum USER_MATCH_TYPE{OLIVE_ID,PHONE_NUMBER,EMAIL,NONE}

    /**
     * Renders the shared row list with two view types: group titles and user rows with a share
     * button.
     */
    class MyAdapter extends RecyclerView.Adapter{

        private static final int ITEM_TYPE_GROUP_TITLE = 1;
        private static final int ITEM_TYPE_USER_INFO = 2;

        /**
         * Same list object as mRvShowWrapperList, so the activity's clear and add calls change
         * what this adapter shows.
         */
        private List<RvShowItemWrapperDataModel> data;
        private LayoutInflater mInflater;

        private String thisResultSearchInput;
        public MyAdapter(List<RvShowItemWrapperDataModel> data,LayoutInflater mInflater,String thisResultSearchInput){
            this.data = data;
            this.mInflater = mInflater;
            this.thisResultSearchInput = thisResultSearchInput;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder mRecyclerViewHolder= null;
            // viewType only ever comes from getItemViewType, which returns one of the two
            // constants, so the null default is not reached.
            switch (viewType){
                case ITEM_TYPE_GROUP_TITLE:
                    mRecyclerViewHolder = new GroupTitleViewHolder(mInflater.inflate(R.layout.item_share_search_friend_group_title,parent,
                            false));
                    break;
                case ITEM_TYPE_USER_INFO:
                    mRecyclerViewHolder = new UserInfoViewHolder(mInflater.inflate(R.layout.item_share_search_friend_user_info,parent,
                            false));
                    break;
                default:
                    break;
            }
            return mRecyclerViewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RvShowItemWrapperDataModel mDataItem = data.get(position);

            // Title rows only set text. User rows load the avatar, name, identifier line and share
            // button.
            if(mDataItem.isTitleText){
                ((GroupTitleViewHolder)holder).groupTitleTv.setText(mDataItem.getGroupTitle());
            }else{
                // An empty avatar URL sets the default image directly, so a recycled holder does
                // not keep the previous user's picture. Glide falls back to the same drawable
                // while loading and on error.
                if(!TextUtils.isEmpty(mDataItem.getUserInfoData().getHeadPicUrl())){
                    Glide.with(ShareCameraSearchFriendActivity.this).load(mDataItem.getUserInfoData().getHeadPicUrl()).dontAnimate().placeholder(R.drawable.personalcenter_default_headportrait).error
                            (R.drawable.personalcenter_default_headportrait).into(((UserInfoViewHolder)holder).userIconIv);
                }else{
                    ((UserInfoViewHolder)holder).userIconIv.setImageResource(R.drawable.personalcenter_default_headportrait);
                }

                ((UserInfoViewHolder)holder).accountNickNameTv.setText(mDataItem.getUserInfoData().getNickName());

                // Olive ID matches show the olive ID after one fixed prefix. Phone and email
                // matches both show the account after a second fixed prefix; for users without an
                // account, the account was set to the phone number earlier.
                if(mDataItem.getMatchType()==USER_MATCH_TYPE.OLIVE_ID){
                    ((UserInfoViewHolder)holder).accountOliveIdOrPhoneNumberOrEmailTv.setText("青果ID:"+mDataItem.getUserInfoData().getOliveId());
                }else{
                    ((UserInfoViewHolder)holder).accountOliveIdOrPhoneNumberOrEmailTv.setText("手机号:"+mDataItem.getUserInfoData().getUserAccount());
                }

                // Share status drives the button. -1 leaves it enabled and clickable to invite, 0
                // shows shared already, 1 shows invitation sent, and both 0 and 1 disable it.
                switch (mDataItem.getUserInfoData().getShareStatus()){
                    // The click shows the loading dialog here. requestShareInvite's callbacks
                    // dismiss it on every outcome.
                    case -1:
                        ((UserInfoViewHolder)holder).shareStateBtn.setText(getResources().getString(R.string.share_camera_share_status_to_share));
                        ((UserInfoViewHolder)holder).shareStateBtn.setEnabled(true);

                        ((UserInfoViewHolder)holder).shareStateBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showLoadingDialog();
                                requestShareInvite(mDataItem.getUserInfoData(),mDataItem.getMatchType());
                            }
                        });
                        break;
                    // No listener is set for 0 or 1; the disabled state is what blocks clicks.
                    case 0:
                        ((UserInfoViewHolder)holder).shareStateBtn.setText(getResources().getString(R.string.share_camera_share_status_shared_already));
                        ((UserInfoViewHolder)holder).shareStateBtn.setEnabled(false);
                        break;
                    case 1:
                        ((UserInfoViewHolder)holder).shareStateBtn.setText(getResources().getString(R.string.share_camera_share_status_invitation_sent));
                        ((UserInfoViewHolder)holder).shareStateBtn.setEnabled(false);
                        break;

                }
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Title rows map to ITEM_TYPE_GROUP_TITLE (1), everything else to ITEM_TYPE_USER_INFO
            // (2).
            if(data.get(position).isTitleText==true){
                return ITEM_TYPE_GROUP_TITLE;
            }else{
                return ITEM_TYPE_USER_INFO;
            }
        }

        class GroupTitleViewHolder extends RecyclerView.ViewHolder {
            private TextView groupTitleTv;
            public GroupTitleViewHolder(View itemView) {
                super(itemView);
                groupTitleTv = (TextView) itemView.findViewById(R.id.share_camera_search_group_title_tv);
            }
        }

        class UserInfoViewHolder extends RecyclerView.ViewHolder{
            private ImageView userIconIv;
            private TextView accountNickNameTv;
            private TextView accountOliveIdOrPhoneNumberOrEmailTv;
            private Button shareStateBtn;
            public UserInfoViewHolder(View itemView) {
                super(itemView);
                userIconIv =  (ImageView) itemView.findViewById(R.id.share_camera_search_user_icon_iv);
                accountNickNameTv = (TextView) itemView.findViewById
                        (R.id.share_camera_search_account_nickname_tv);
                accountOliveIdOrPhoneNumberOrEmailTv = (TextView) itemView.findViewById
                        (R.id.share_camera_search_account_oliveid_tv);

                shareStateBtn = (Button) itemView.findViewById(R.id.share_camera_state_btn);
            }
        }
    }

    /**
     * One row of the flat list. Title rows carry groupTitle, a null user and type NONE. User rows
     * carry a null title, the user data and the type of the group they were placed in.
     */
    class RvShowItemWrapperDataModel{
        private String groupTitle;
        private boolean isTitleText;
        private USER_MATCH_TYPE matchType;
        private ShareCamUserInfoData userInfoData;

        /**
         * Argument order is (isTitleText, groupTitle, userInfoData, matchType). This is not the
         * order the fields are declared in.
         */
        public RvShowItemWrapperDataModel(boolean isTitleText,String groupTitle,ShareCamUserInfoData userInfoData,USER_MATCH_TYPE matchType) {
            this.groupTitle = groupTitle;
            this.isTitleText = isTitleText;
            this.matchType = matchType;
            this.userInfoData = userInfoData;
        }

        public String getGroupTitle() {
            return groupTitle;
        }

        public void setGroupTitle(String groupTitle) {
            this.groupTitle = groupTitle;
        }

        public boolean isTitleText() {
            return isTitleText;
        }

        public void setIsTitleText(boolean isTitleText) {
            this.isTitleText = isTitleText;
        }

        public ShareCamUserInfoData getUserInfoData() {
            return userInfoData;
        }

        public void setUserInfoData(ShareCamUserInfoData userInfoData) {
            this.userInfoData = userInfoData;
        }

        public USER_MATCH_TYPE getMatchType() {
            return matchType;
        }

        public void setMatchType(USER_MATCH_TYPE matchType) {
            this.matchType = matchType;
        }
    }

    /**
     * Invites one user to mDeviceId. The user is wrapped in a one-element list for the action
     * call. The match type is only passed on to the authority management screen.
     */
    private void requestShareInvite(final ShareCamUserInfoData userInfoData, final USER_MATCH_TYPE matchType) {
        List<ShareCamUserInfoData> mList = new ArrayList<>();
        mList.add(userInfoData);
        mShareCameraInviteAction.requestShareInvite(mDeviceId, mList, new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData result) {
                switch (result.getCode()) {
                    // Code 200 first marks every row for this user as invitation sent, then opens
                    // authority management for that user and device. startedFromShareMainActivity
                    // is set to false, and the result comes back under
                    // REQUEST_CODE_AUTHORITY_MANAGEMENT.
                    case 200:
                        refreshButtonStateToInvitationSent(userInfoData);

                        Intent intent = new Intent(ShareCameraSearchFriendActivity.this,ShareCameraAuthorityManagementActivity.class);
                        intent.putExtra("userInfoData",userInfoData);
                        intent.putExtra("userMatchType",matchType);
                        intent.putExtra("deviceId",mDeviceId);
                        intent.putExtra("startedFromShareMainActivity",false);
                        startActivityForResult(intent, REQUEST_CODE_AUTHORITY_MANAGEMENT);
                        
                        break;
                    // Each known error code shows its own message in a
                    // ShareInviteResponseErrorDialog under the same tag. Code 1220021 can arrive
                    // here or through onFailedListener, and both paths show the same message.
                    case 1220001:
                        ShareInviteResponseErrorDialog invalidParamsDialog = new ShareInviteResponseErrorDialog();
                        invalidParamsDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_arguments_illegal));
                        invalidParamsDialog.show(ShareCameraSearchFriendActivity.this,
                                "shareInviteErrorResponseDialogTag");
                        break;
                    case 404:
                        ShareInviteResponseErrorDialog userNotExistDialog = new ShareInviteResponseErrorDialog();
                        userNotExistDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_404));
                        userNotExistDialog.show(ShareCameraSearchFriendActivity.this,
                                "shareInviteErrorResponseDialogTag");
                        break;

                    case 1220021:
                        ShareInviteResponseErrorDialog overflowShareLimitDialog = new ShareInviteResponseErrorDialog();
                        overflowShareLimitDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_overflow_share_limit));
                        overflowShareLimitDialog.show(ShareCameraSearchFriendActivity.this,
                                "shareInviteErrorResponseDialogTag");
                        break;
                    // Any other code shows nothing and leaves the row's button enabled.
                    default:
                        break;
                }

                // Dismissed after the switch, so the loading dialog opened by the row click closes
                // on every response code.
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                error.printStackTrace();

                // Only an HttpDataError carries a code. 1220021 gets the share limit message, and
                // any other failure of either kind gets the network error message.
                if(error instanceof HttpDataError){
                    int errorCode = ((HttpDataError) error).getErrorCode();
                    if(errorCode==1220021){
                        ShareInviteResponseErrorDialog overflowShareLimitDialog = new ShareInviteResponseErrorDialog();
                        overflowShareLimitDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_overflow_share_limit));
                        overflowShareLimitDialog.show(ShareCameraSearchFriendActivity.this,
                                "shareInviteErrorResponseDialogTag");
                    }else{
                        ShareInviteResponseErrorDialog networkErrorDialog = new ShareInviteResponseErrorDialog();
                        networkErrorDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                        networkErrorDialog.show(ShareCameraSearchFriendActivity.this,
                                "shareInviteErrorResponseDialogTag");
                    }
                }
                else{
                    ShareInviteResponseErrorDialog networkErrorDialog = new ShareInviteResponseErrorDialog();
                    networkErrorDialog.setMessage(getResources().getString(R.string.share_camera_share_sent_invite_response_network_error));
                    networkErrorDialog.show(ShareCameraSearchFriendActivity.this,
                            "shareInviteErrorResponseDialogTag");
                }

                dismissLoadingDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a reply to REQUEST_CODE_AUTHORITY_MANAGEMENT with result code 289 reruns the last
        // submitted search, so share statuses are reloaded from the server. Any other result keeps
        // the locally marked invitation sent state.
        switch (requestCode){
            case REQUEST_CODE_AUTHORITY_MANAGEMENT:
                if(resultCode==289){
                    refreshSearchUserData();
                }
                break;
            default:
                break;
        }
    }
}
