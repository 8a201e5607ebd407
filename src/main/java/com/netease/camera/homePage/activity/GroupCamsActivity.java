/*
 * Shows the cameras of one group in a paged list that grows by pull-up load-more and restarts on
 * pull-down refresh. launchGroupCamsActivity packs the group id and name into the intent, and
 * onCreate reads them back, wires the list, empty and error refresh layouts to this activity as
 * delegate, and fires the first fetch. getGroupCamList sends the shared offset and limit to
 * HomeAction; its callback picks which of the three layouts is visible, fills the adapter and
 * stops every layout's spinner. The refresh and load-more callbacks only adjust offset, limit and
 * doRefresh before calling getGroupCamList again.
 */
package com.netease.camera.homePage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.action.HomeAction;
import com.netease.camera.homePage.adapter.HomeAdapter;
import com.netease.camera.homePage.datainfo.CamerasEntity;
import com.netease.camera.homePage.datainfo.GroupCamsData;

public class GroupCamsActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate, HomeAdapter.OnItemClickListener {

    private RecyclerView mGroupCamsRecycleView;
    private BGARefreshLayout mBGARefreshLayout;
    private HomeAction mHomeAction;
    private HomeAdapter mHomeAdapter;
    private long mGroupId;
    private String mGroupName;
    /**
     * Item count reported by the server on the last success; it titles the toolbar and caps the
     * size of the next page.
     */
    private int total;
    /**
     * Paging window sent with each request; refresh resets it to 0 and 10, while load-more moves
     * offset forward and may shrink limit for the last page.
     */
    private int offset = 0;
    private int limit = 10;
    /**
     * True while the last response reported items beyond offset + limit; load-more only fetches
     * when this is set.
     */
    private Boolean showLoadMore = false;
    /**
     * True until the first response arrives, so a failure before any data shows the error layout
     * instead of a toast.
     */
    private Boolean isFirst = true;
    /**
     * Set by refresh so the next success clears the adapter before inserting; load-more resets it
     * so pages are appended.
     */
    private Boolean doRefresh = false;

    private BGARefreshLayout mEmptyBGARefreshLayout, mErrorBGARefreshLayout;

    /**
     * The extra keys here must match the ones onCreate reads.
     */
    public static void launchGroupCamsActivity(Context activity, long id, String name) {
        Intent launchIntent = new Intent(activity, GroupCamsActivity.class);
        launchIntent.putExtra("mGroupId", id);
        launchIntent.putExtra("mGroupName", name);
        activity.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_groupcams);
        // A missing id falls back to 0.
        mGroupId = getIntent().getLongExtra("mGroupId", 0);
        mGroupName = getIntent().getStringExtra("mGroupName");
        setToolbarTitle(mGroupName);
        showLoading();
        mHomeAction = new HomeAction(this);
        mGroupCamsRecycleView = (RecyclerView) findViewById(R.id.groupcams_recycelview);
        mBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.groupcams_refreshlayout);
        mEmptyBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.group_emptyrefreshlayout);
        mErrorBGARefreshLayout = (BGARefreshLayout) findViewById(R.id.group_errorrefreshlayout);
        // All three layouts share this delegate, so a pull on the empty or error view also reloads
        // the list.
        mBGARefreshLayout.setDelegate(this);
        mEmptyBGARefreshLayout.setDelegate(this);
        mErrorBGARefreshLayout.setDelegate(this);
        mGroupCamsRecycleView.setLayoutManager(new LinearLayoutManager(this));
        mHomeAdapter = new HomeAdapter(this, (CamApplication) getApplication());
        mHomeAdapter.setmOnItemClickListener(this);
        mGroupCamsRecycleView.setAdapter(mHomeAdapter);
        getGroupCamList();
    }

    private void getGroupCamList() {
        mHomeAction.getGroupCams(mGroupId, limit, offset, new CommonResponseListener<GroupCamsData>() {
            @Override
            public void onSuccessListener(GroupCamsData data) {
                isFirst = false;
                total = data.getTotal();
                setToolbarTitle(mGroupName + "(" + total + ")");
                // With total 25, the first page (offset 0, limit 10) gives 15 > 0, so true; after
                // two load-mores (offset 20, limit 5) it gives 0, so false.
                showLoadMore = data.getTotal() - offset - limit > 0 ? true : false;
                if (data.getResult().size() > 0) {
                    mEmptyBGARefreshLayout.setVisibility(View.GONE);
                    mErrorBGARefreshLayout.setVisibility(View.GONE);
                    mBGARefreshLayout.setVisibility(View.VISIBLE);
                    // An empty refresh result skips this branch, so old items stay in the adapter
                    // while the empty layout hides the list.
                    if (doRefresh) {
                        mHomeAdapter.clear();
                    }
                    for (CamerasEntity tmp : data.getResult()) {
                        mHomeAdapter.inset(tmp);
                    }
                    mHomeAdapter.updateItems();

                } else {
                    mEmptyBGARefreshLayout.setVisibility(View.VISIBLE);
                    mBGARefreshLayout.setVisibility(View.GONE);
                    mErrorBGARefreshLayout.setVisibility(View.GONE);
                }
                showContent();
                // Spinners on all three layouts are stopped because any of them may have started
                // the request.
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                mEmptyBGARefreshLayout.endRefreshing();
                mEmptyBGARefreshLayout.endLoadingMore();
                mErrorBGARefreshLayout.endRefreshing();
                mErrorBGARefreshLayout.endLoadingMore();

            }

            @Override
            public void onFailedListener(VolleyError error) {
                if (isFirst) {
                    mErrorBGARefreshLayout.setVisibility(View.VISIBLE);
                    mEmptyBGARefreshLayout.setVisibility(View.GONE);
                    mBGARefreshLayout.setVisibility(View.GONE);
                    isFirst = false;
                } else {
                    ToastUtil.showShortToast(GroupCamsActivity.this, ErrorProcessor.getErrorMsg(error));
                    // Only a failed load-more moves offset back by the current limit; a failed
                    // refresh leaves offset at 0.
                    if (!doRefresh) {
                        offset -= limit;
                    }
                }
                showContent();
                mBGARefreshLayout.endRefreshing();
                mBGARefreshLayout.endLoadingMore();
                mEmptyBGARefreshLayout.endRefreshing();
                mEmptyBGARefreshLayout.endLoadingMore();
                mErrorBGARefreshLayout.endRefreshing();
                mErrorBGARefreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Refresh restarts from the first page of ten.
        offset = 0;
        limit = 10;
        doRefresh = true;
        getGroupCamList();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Load-more only runs while the list layout is visible; pulls on the empty or error views
        // return false.
        if (mBGARefreshLayout.getVisibility() == View.VISIBLE) {
            if (showLoadMore) {
                doRefresh = false;
                offset += limit;
                // Caps the page at the items left: with total 25 and offset moved to 20, limit
                // becomes 5 rather than 10.
                limit = total - offset > 10 ? 10 : total - offset;
                getGroupCamList();
            } else {
                ToastUtil.showShortToast(GroupCamsActivity.this, R.string.live_setting_fansmanager_loadmore_false);
            }
            // The result tells the caller whether a load was started.
            return showLoadMore;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClickComplete(String id, String name, int version, int role, int position, String camId,
            boolean newMsg, int[] fp_ids, boolean unread, boolean v_flag, int flag, int isGroup, int groupId) {
        // Items flagged with new messages open the personal camera screen and others the shared
        // camera screen; flag -1 is passed on as a boolean.
        if (newMsg) {
            PersonalCameraActivity.launchPersonalCamera(this, id, name, version, role, position, camId, unread, v_flag,
                    (flag == -1), false, isGroup);
        } else {
            ShareCameraActivity.launchPersonalCamera(this, id, name, role, position, camId, unread, v_flag, (flag == -1),
                    false);
        }
    }

    /**
     * Group taps are ignored on this screen.
     */
    @Override
    public void onGroupClickComplete(long mGroupId, String mGroupName) {

    }

}
