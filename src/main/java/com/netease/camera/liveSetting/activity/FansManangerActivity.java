/*
 * Lists the fans of one device page by page and lets the user remove one fan or all of them.
 * loadFocusList fetches limit entries from offset and appends them to personList, which the
 * adapter displays directly. Scrolling to the end advances offset by limit while hasMore is true.
 * Removals go through removeFocus, which passes a null person for delete-all and changes
 * personList only after the server succeeds. The clear menu item is enabled once a page has loaded
 * and disabled again when the list empties, and changes are reported to other screens as a
 * LiveSettingChangeEvent on EventBus.
 */
package com.netease.camera.liveSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.liveSetting.adapter.FansManagerAdapter;
import com.netease.camera.liveSetting.action.LiveSettingAction;
import com.netease.camera.liveSetting.datainfo.FocusData;
import com.netease.camera.liveSetting.event.LiveSettingChangeEvent;
import com.netease.camera.shareCamera.activity.yixinContacts.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FansManangerActivity extends BaseActivity implements BGARefreshLayout.BGARefreshLayoutDelegate  {
    private RecyclerView recyclerView;
    private BGARefreshLayout refreshLayout;
    private FansManagerAdapter adapter;
    /**
     * Backing list shared with FansManagerAdapter. Pages are appended to it and removals edit it
     * in place, each followed by notifyDataSetChanged.
     */
    private List<FocusData.ListEntity.ListPersonEntity> personList = new ArrayList<FocusData.ListEntity.ListPersonEntity>();
    private LiveSettingAction liveSettingAction;
    private LinearLayout errorContainer;
    /**
     * offset and limit form the paging window. offset moves forward by limit before each extra
     * page and moves back by limit when that page fails.
     */
    private int offset = 0;
    private int limit = 100;
    /**
     * hasMore is copied from each reply. firstLoad chooses between a full-screen tip for the first
     * failure and a toast for later ones. dataChanged records single removals so onDestroy can
     * report them once.
     */
    private Boolean hasMore = false;
    private Boolean firstLoad = true;
    private Boolean dataChanged = false;
    /**
     * Null until the options menu is created, which may happen before or after the first reply;
     * that is why every use checks for null.
     */
    private MenuItem clearMenuItem;
    private String deviceId;

    public static void start(Context context, String deviceId) {
        Intent launcher = new Intent(context, FansManangerActivity.class);
        launcher.putExtra("deviceId", deviceId);
        context.startActivity(launcher);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_fansmanager);
        setToolbarTitle(R.string.live_setting_fansmanager);
        deviceId = getIntent().getStringExtra("deviceId");
        liveSettingAction = new LiveSettingAction(this);
        showLoading();
        recyclerView = (RecyclerView) findViewById(R.id.fansmananger_recycelview);
        errorContainer = (LinearLayout) findViewById(R.id.fansmananger_errorContainer);
        refreshLayout = (BGARefreshLayout) findViewById(R.id.fansmananger_refreshlayout);
        refreshLayout.setDelegate(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new FansManagerAdapter(this,personList);
        recyclerView.setAdapter(adapter);
        // Each row's delete action removes that one fan through removeFocus.
        adapter.setDeleteListener(new FansManagerAdapter.OnDeleteFanListener() {
            @Override
            public void onDeleteFan(FocusData.ListEntity.ListPersonEntity person) {
                removeFocus(person);
            }
        });

        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
        recyclerView.addItemDecoration(new DividerDecoration(this));
        loadFocusList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Single removals are reported here, once, when the screen closes. Delete-all posts its
        // own event immediately inside removeFocus.
        if (dataChanged) {
            EventBus.getDefault().post(new LiveSettingChangeEvent("", true));
        }
        if (liveSettingAction != null)
            liveSettingAction.cancelRequest();
    }

    private void loadFocusList() {
        liveSettingAction.getFocusList(deviceId, offset, limit, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {
                FocusData response = (FocusData) object;
                handleFocusList(response);
            }

            // Replies are nested groups of persons, and both levels are flattened in order and
            // appended. For example, groups of 2 and 3 persons add 5 rows after the existing ones.
            public void handleFocusList(FocusData response) {
                // Cleared on success as well, so any later failure is treated as a load-more
                // failure.
                firstLoad = false;

                if (clearMenuItem != null)
                    clearMenuItem.setEnabled(true);
                hasMore = response.isHasMore();
                for (int i = 0; i < response.getList().size(); i++) {
                    for (int y = 0; y < response.getList().get(i).getList().size(); y++) {
                        personList.add(response.getList().get(i).getList().get(y));
                    }
                }
                adapter.notifyDataSetChanged();
                showContent();
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // The first failure replaces the content with a tip. Later failures keep the rows
                // shown and undo the offset step: a failed second page takes offset from 100 back
                // to 0, so the next load-more asks for offset 100 again.
                if (firstLoad) {
                    setTipMessage(ErrorProcessor.getErrorMsg(error));
                    showTip();
                    firstLoad = false;
                } else {
                    String message = ErrorProcessor.getErrorMsg(error);
                    ToastUtil.showShortToast(FansManangerActivity.this, message);
                    offset -= limit;
                }
                // Called on both paths, so the layout leaves its loading-more state even when
                // nothing was added.
                refreshLayout.endLoadingMore();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_share, menu);
        // The first item of the inflated menu is reused as the clear action with a literal title,
        // and it starts disabled until a page arrives.
        menu.getItem(0).setTitle("清空");
        clearMenuItem = menu.getItem(0);
        clearMenuItem.setEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {

            // The reused item opens the delete-all confirmation.
            case R.id.action_share:

                showDeleteAllDialog();

                return true;
            default:
                super.onOptionsItemSelected(item);
                return super.onOptionsItemSelected(item);
        }
    }

    private void showDeleteAllDialog() {
        final NormalSelectDialog dialog = new NormalSelectDialog();
        dialog.setNormalSelectDialog(NormalSelectDialog.ID_NONE, R.string.live_setting_fansmanager_deleteall, R.string.live_setting_fansmanager_deleteall_true, R.string.dialog_cancel, new NormalSelectDialog.OnNormalSelectListener() {
            @Override
            public void OnNormalSelectConfirm() {
                // A null person means every fan of the device is removed.
                removeFocus(null);
                dialog.dismiss();
            }

            @Override
            public void OnNormalSelectCancel() {

            }
        });
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, "mNormalAlertDialog");
        // commitAllowingStateLoss lets the dialog be added even after the activity's state was
        // saved, at the cost of the dialog not being restored.
        ft.commitAllowingStateLoss();
    }

    private void removeFocus(final FocusData.ListEntity.ListPersonEntity entity) {

        showLoadingDialog();
        boolean deleteAll;
        // entity decides the request shape. Null sends deleteAll true with no token list;
        // otherwise it sends deleteAll false with that person's token.
        deleteAll = entity == null;
        liveSettingAction.removeFocus(deviceId, deleteAll, entity == null ? null : entity.getUserToken(), new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object object) {

                // Delete-all empties the list locally and posts the change at once, then shows the
                // empty-state container and disables the clear item.
                if (entity == null) {
                    personList.clear();
                    EventBus.getDefault().post(new LiveSettingChangeEvent(true));
                    errorContainer.setVisibility(View.VISIBLE);
                    ToastUtil.showShortToast(FansManangerActivity.this, R.string.live_setting_fansmanager_deleteall_success);
                    if (personList.size() == 0 && clearMenuItem != null)
                        clearMenuItem.setEnabled(false);
                } else {
                    // List.remove matches the row with equals against the entity the adapter
                    // passed in. A list emptied this way shows the empty-state container and
                    // disables clearing.
                    personList.remove(entity);
                    if (personList.size() == 0)
                    {
                        errorContainer.setVisibility(View.VISIBLE);
                        if (clearMenuItem != null)
                            clearMenuItem.setEnabled(false);}
                    dataChanged = true;
                }
                adapter.notifyDataSetChanged();
                dismissLoadingDialog();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Nothing is changed locally on failure, so the rows stay as they were.
                String message = ErrorProcessor.getErrorMsg(error);
                ToastUtil.showShortToast(FansManangerActivity.this, message);
                dismissLoadingDialog();
            }
        });
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {

    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // Returns hasMore, so the layout only enters loading-more when a page was actually
        // requested. Otherwise a toast reports that there is nothing more.
        if (hasMore) {
            offset += limit;
            loadFocusList();
        } else {
            ToastUtil.showShortToast(FansManangerActivity.this, R.string.live_setting_fansmanager_loadmore_false);
        }
        return hasMore;
    }


}
