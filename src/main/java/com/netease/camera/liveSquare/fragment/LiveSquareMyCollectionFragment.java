/*
 * Shows the user's collected cameras in a two-column pull-to-refresh grid and keeps it in step
 * with mark changes broadcast on the EventBus. A refresh from the BGARefreshLayout runs
 * loadCollection, which fetches the first page and rebuilds items as a header entry followed by
 * either camera entries or a single empty placeholder. Scrolling to the end runs loadMore, which
 * pages further cameras in at an offset equal to the number of cameras already listed. The items
 * list is handed to the adapter and read by the span lookup, and addedDeviceIds records the ids of
 * listed cameras so that event inserts and later pages can skip ones already present.
 */
package com.netease.camera.liveSquare.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.event.CamMarkStateChangeEvent;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.liveSquare.adapter.LiveSquareMyCollectionAdapter;
import com.netease.camera.liveSquare.action.LiveSquareMyCollectionAction;
import com.netease.camera.liveSquare.grid.SimpleGridBottomSpacingDecoration;
import com.netease.camera.liveSquare.datainfo.LiveSquareMyCollectionData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the refresh layout's delegate, so pull-down and scroll-to-end gestures arrive in
 * onBGARefreshLayoutBeginRefreshing and onBGARefreshLayoutBeginLoadingMore.
 */
public class LiveSquareMyCollectionFragment extends BaseFragment
        implements BGARefreshLayout.BGARefreshLayoutDelegate {


    private static final String ARG_THEME_TITLE = "ARG_THEME_TITLE";
    private String themeTitle = "";
    private RecyclerView recyclerView;
    private LiveSquareMyCollectionAdapter adapter;
    private BGARefreshLayout refreshLayout;
    /**
     * Entries drawn by the adapter. View type 2 marks the section header, 3 a collected camera and
     * 4 the placeholder used when nothing is collected. After every successful full load, index 0
     * holds the header.
     */
    private List<LiveSquareMyCollectionData.ResultEntity> items = new ArrayList<>();

    /**
     * Size of the first page, which every full refresh fetches from offset 0.
     */
    private int initialPageSize = 10;
    /**
     * Collected-camera count reported by the server; loadMore stops paging once the listed cameras
     * reach it. It is reset to 0 when a full load fails.
     */
    private int total = 0;
    /**
     * Page size for each follow-up request made by loadMore.
     */
    private int loadMorePageSize = 6;

    private LiveSquareMyCollectionAction action;
    private View emptyView;
    /**
     * Device ids of the camera entries now in items, checked before a camera from an event or a
     * later page is added.
     */
    private Set<String> addedDeviceIds = new HashSet<>();
    /**
     * Set by the first successful full load; from then on a failed refresh keeps the current list
     * instead of switching to the error view.
     */
    private boolean loaded = false;


    /**
     * Stores the title in the arguments bundle, which onCreate reads back into themeTitle.
     */
    public static LiveSquareMyCollectionFragment newInstance(String title) {

        LiveSquareMyCollectionFragment fragment = new LiveSquareMyCollectionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_THEME_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeTitle =getArguments().getString(ARG_THEME_TITLE);
        }
        // Created once per fragment instance; onDetach cancels its pending requests.
        action = new LiveSquareMyCollectionAction();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The guard keeps a recreated view from registering the same subscriber twice;
        // onDestroyView removes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        showToolBar(false);
        View view = inflater.inflate(R.layout.fragment_live_square_general_page_content, container, false);
        showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_VIEW, view, null, null);

        emptyView = inflater.inflate(R.layout.view_live_square_loading_fail_empty_two_lines_tip, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.live_square_general_page_rv);
        // Two columns, so single-span camera entries sit side by side in pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header, placeholder and view type 1 span both columns, and a camera spans one.
                // For example, a header followed by five cameras lays out as one full-width row,
                // then rows of two, two and one.
                return items.get(position) != null && (items.get(position).getViewType() == 1|| items.get(position).getViewType() == 2 || items.get(position).getViewType() == 4) ? 2 : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new LiveSquareMyCollectionAdapter(getContext(), inflater, items, gridLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleGridBottomSpacingDecoration(gridLayoutManager));

        refreshLayout = (BGARefreshLayout) view.findViewById(R.id.live_square_general_page_bga);
        refreshLayout.setDelegate(this);

        // A fresh creation starts a refresh at once; beginRefreshing calls back into
        // onBGARefreshLayoutBeginRefreshing, which runs loadCollection.
        if (savedInstanceState == null) {
            showLoading();
            refreshLayout.beginRefreshing();
        }
        else {
            // On restore with nothing loaded, the tap-to-retry empty state is shown instead of
            // refreshing automatically.
            if (items.size() == 0) {
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        refreshLayout.beginRefreshing();
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Called by EventBus when a camera is marked or unmarked elsewhere. The list is patched in
     * place only while it is on screen; in any other display state, such as loading or the error
     * view, a full refresh starts instead.
     */
    @SuppressWarnings("unused")
    public void onEvent(CamMarkStateChangeEvent event) {
        if (getCurrentShowType() == BaseFragmentShowType.CUSTOM_VIEW) {
            // Unmarked: the first camera entry with the same device id is dropped and its id
            // forgotten.
            if (!event.isMarked()) {
                for (LiveSquareMyCollectionData.ResultEntity resultEntity : items) {
                    if (resultEntity.getViewType() == 3 && resultEntity.getDeviceId().equals(event.getCameraDetailInfo().getDeviceId())) {
                        items.indexOf(resultEntity);
                        items.remove(resultEntity);
                        addedDeviceIds.remove(resultEntity.getDeviceId());
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }

                // Cameras follow the header directly, so finding none among the first six entries
                // means the last one was removed. The refresh then rebuilds the list with the
                // placeholder.
                boolean hasCollectCam = false;
                for (int i=0;i<=5 && i<items.size();i++) {
                    if (items.get(i).getViewType() == 3) {
                        hasCollectCam = true;
                        break;
                    }
                }

                if (!hasCollectCam)
                    refreshLayout.beginRefreshing();
            }
            else {

                // Marked: a placeholder among the first six entries means the list shows an empty
                // collection, so a refresh replaces it; otherwise the camera is inserted locally.
                boolean noAnyCollectedCamera = true;
                for (int i=0;i<=5 && i<items.size();i++) {
                    if (items.get(i).getViewType() == 4) {
                        noAnyCollectedCamera = false;
                        break;
                    }
                }

                if (noAnyCollectedCamera) {
                    int insertPos = 0;
                    int lastCollectedCameraPos = 0;
                    // The new entry takes the position of the first camera found, pushing existing
                    // cameras down; with a header and then cameras that is index 1. If no camera
                    // is found, the position stays 0.
                    for (int i=0;i<=5 && i<items.size();i++) {
                        if (items.get(i).getViewType() == 3) {
                            lastCollectedCameraPos = i;
                            break;
                        }
                    }
                    insertPos = lastCollectedCameraPos;

                    // Copies the event's camera details into a new camera entry.
                    LiveSquareMyCollectionData.ResultEntity entity = new LiveSquareMyCollectionData.ResultEntity();
                    entity.setViewType(3);
                    entity.setDeviceId(event.getCameraDetailInfo().getDeviceId());
                    entity.setOwnerId(event.getCameraDetailInfo().getOwnerId());
                    entity.setName(event.getCameraDetailInfo().getName());
                    entity.setCoverFileName(event.getCameraDetailInfo().getCoverFileName());
                    entity.setPublicFlag(event.getCameraDetailInfo().getPublicFlag());
                    entity.setPlayCount(event.getCameraDetailInfo().getPlayCount());
                    entity.setOnlineStatus(event.getCameraDetailInfo().getOnline());

                    // The id check keeps a camera that is already listed from being added again,
                    // for example when the same mark event arrives twice.
                    if (!addedDeviceIds.contains(entity.getDeviceId())) {
                        items.add(insertPos, entity);
                        addedDeviceIds.add(entity.getDeviceId());
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                    refreshLayout.beginRefreshing();
            }
        }
        else {
            refreshLayout.beginRefreshing();
        }
    }

    /**
     * Turns the Volley error into a message through ErrorProcessor and shows it as a toast.
     */
    private void showError(VolleyError error) {
        String msg = ErrorProcessor.getErrorMsg(error);
        ToastUtil.showToast(getContext(), msg);
    }

    @Override
    public void onDetach() {
        // Cancels the action's pending requests when the fragment leaves its host.
        super.onDetach();
        action.cancelAllRequest();
    }

    /**
     * Fetches the first page from offset 0 and rebuilds items from scratch. The callbacks end the
     * refresh indicator, and a failure also ends the loading-more indicator.
     */
    private void loadCollection() {
        action.getMyCollection(initialPageSize, 0, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                LiveSquareMyCollectionData data = (LiveSquareMyCollectionData) response;
                onCollectionLoaded(data);
            }

            public void onCollectionLoaded(LiveSquareMyCollectionData data) {
                showContentView(null);
                // Clearing first makes a refresh replace the list rather than append to it, and
                // the duplicate-check set is reset along with it.
                items.clear();
                addedDeviceIds.clear();
                loaded = true;
                if (data != null && data.getResult() != null && data.getResult().getList() != null && data.getResult().getList().size() > 0) {

                    // Server entries are tagged as cameras so that the adapter and the span lookup
                    // treat them as single-column items.
                    for (LiveSquareMyCollectionData.ResultEntity resultEntity : data.getResult().getList())
                        resultEntity.setViewType(3);

                    total = data.getResult().getTotal();
                    items.addAll(data.getResult().getList());

                    for ( LiveSquareMyCollectionData.ResultEntity item : items)
                        addedDeviceIds.add(item.getDeviceId());

                }
                else {
                    total = 0;

                    // An empty or missing result gets one placeholder entry. Because it is the
                    // last entry, it also makes onBGARefreshLayoutBeginLoadingMore decline paging.
                    LiveSquareMyCollectionData.ResultEntity entity = new LiveSquareMyCollectionData.ResultEntity();
                    entity.setViewType(4);
                    items.add(0, entity);
                }

                // The header goes to index 0 in both cases, so a successful load yields header
                // then cameras, or header then placeholder.
                LiveSquareMyCollectionData.ResultEntity entity = new LiveSquareMyCollectionData.ResultEntity();
                entity.setViewType(2);
                entity.setTagTitle(getString(R.string.live_square_tag_my_collect));
                items.add(0, entity);
                adapter.notifyDataSetChanged();

                refreshLayout.endRefreshing();
                // Re-enables the load-more footer, which loadMore hides once it reaches the end.
                refreshLayout.setIsShowLoadingMoreView(true);
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // Resets total and cancels the remaining requests before ending both indicators.
                total = 0;
                showError(error);
                action.cancelAllRequest();
                refreshLayout.endRefreshing();
                refreshLayout.endLoadingMore();
                // A failure swaps in the error view only before the first successful load; tapping
                // that view shows loading and starts another refresh.
                if (!loaded) {
                    showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showLoading();
                            refreshLayout.beginRefreshing();
                        }
                    });
                }
            }
        });
    }

    /**
     * Requests the next page. When every camera the server reported is already listed, it ends
     * paging with a toast instead.
     */
    private void loadMore() {

        // count the non-camera entries at the head of the list
        int camListStart = 0;
        // Only the first four entries are scanned, and a null entry stops the scan. With a header
        // plus ten cameras, camListStart ends at 1, so ten cameras are counted.
        for (int i=0;i<=3 && i<items.size();i++) {
            LiveSquareMyCollectionData.ResultEntity resultEntity = items.get(i);
            if (resultEntity == null)
                break;
            camListStart = (resultEntity != null && resultEntity.getViewType() != 3) ? camListStart+1 : camListStart;
        }

        // Compares the cameras listed so far with the server's total; with ten cameras and a total
        // of ten, nothing remains and this branch runs.
        if (items.size()-camListStart >= total) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread();
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    } finally {
                        // Because this is in finally, the loading-more state ends after the 100 ms
                        // delay even when the sleep is interrupted.
                        // Views are touched on the main thread only.
                        refreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.endLoadingMore();
                            }
                        });
                    }
                }
            }).start();

            // The toast and the hidden footer take effect at once, before the delayed
            // endLoadingMore runs.
            ToastUtil.showShortToast(getContext(), getString(R.string.live_square_load_more_no_more_tip));
            refreshLayout.setIsShowLoadingMoreView(false);
        }
        else {
        // The offset is the number of cameras already listed, so a header plus ten cameras asks
        // for six entries starting at 10.
        action.getMyCollection(loadMorePageSize, items.size()-camListStart, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object response) {
                LiveSquareMyCollectionData data = (LiveSquareMyCollectionData) response;
                onMoreCollectionLoaded(data);
            }

            public void onMoreCollectionLoaded(LiveSquareMyCollectionData data) {
                showContentView(null);
                if (data != null && data.getResult() != null && data.getResult().getList() != null && data.getResult().getList().size() > 0) {

                    for (LiveSquareMyCollectionData.ResultEntity resultEntity : data.getResult().getList())
                        resultEntity.setViewType(3);

                    // total is refreshed from each page, so a collection that grew or shrank on
                    // the server moves the stopping point.
                    total = data.getResult().getTotal();

                    // Cameras already present, such as one inserted by a mark event, are skipped
                    // so the page does not list them twice.
                    for (LiveSquareMyCollectionData.ResultEntity data_entity : data.getResult().getList() ) {
                        if (!addedDeviceIds.contains(data_entity.getDeviceId())) {
                            items.add(data_entity);
                            addedDeviceIds.add(data_entity.getDeviceId());
                        }
                    }

                }

                // Runs even when the page comes back empty, so the footer stops spinning after
                // every successful reply.
                adapter.notifyDataSetChanged();
                refreshLayout.endLoadingMore();
            }

            @Override
            public void onFailedListener(VolleyError error) {
                // A failed page leaves items untouched and only ends the loading-more state.
                showError(error);
                action.cancelAllRequest();
                refreshLayout.endLoadingMore();
            }
        });
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        // Every pull-down, and every beginRefreshing call made in this class, lands here and
        // reloads from the first page.
        loadCollection();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {

        // The last entry is the placeholder only when the collection is empty, and returning false
        // then declines the load-more gesture. items must be non-empty here; after any successful
        // full load it holds at least the header.
        if (items.get(items.size() - 1).getViewType() != 4) {
            loadMore();
            return true;
        }
        else {
            return false;
        }

    }
}
