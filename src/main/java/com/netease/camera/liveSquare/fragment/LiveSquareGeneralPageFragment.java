/*
 * Shows the live cameras of one tag as a two-column grid with pull-to-refresh and load-more.
 * newInstance stores the title and tag id as arguments, and onCreate turns them into a request tag
 * for the action object that makes every network call. Starting a refresh calls back into
 * onBGARefreshLayoutBeginRefreshing, which runs loadData to rebuild resultList from offset 0.
 * Reaching the bottom calls onBGARefreshLayoutBeginLoadingMore, which runs loadMore to append
 * further pages. resultList is the same list the adapter shows, so each change to it is followed
 * by notifyDataSetChanged, and totalCount from the latest reply decides when paging stops.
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
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.liveSquare.action.LiveSquareGeneralPageAction;
import com.netease.camera.liveSquare.adapter.LiveSquareCollectionAdapter;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;
import com.netease.camera.liveSquare.grid.SimpleGridBottomSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场页二级跳转
 */
public class LiveSquareGeneralPageFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {
    private static final String ARG_THEME_TITLE = "ARG_THEME_TITLE";
    private static final String ARG_TAG_ID = "ARG_TAG_ID";

    /**
     * Built in onCreate from the title and tag id and passed to the action's constructor; it stays
     * null if the fragment has no arguments.
     */
    public String requestTag;
    private String themeTitle = "";
    /**
     * Number of entries asked for by the first page request in loadData, always at offset 0.
     */
    private int pageSize = 10;
    /**
     * Entry count reported by the server in the latest successful reply; loadMore compares it with
     * the number of real entries already held. It is reset to 0 when the first page is empty or
     * fails.
     */
    private int totalCount = 0;
    /**
     * Number of entries asked for by each later page request in loadMore.
     */
    private int loadMoreSize = 6;
    /**
     * Mixes real camera entries (view type 3) with synthetic rows: a header (type 2) and an empty
     * placeholder (type 4) that loadData inserts at the front.
     */
    private List<LiveSquareIndexAndGeneralPageData.ResultEntity> resultList = new ArrayList<>();
    private LiveSquareGeneralPageAction action;
    private BGARefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LiveSquareCollectionAdapter adapter;
    private long tagId;
    private View emptyView;
    /**
     * Set true after the first successful loadData; until then a failed refresh replaces the
     * content with the tap-to-retry view.
     */
    private boolean loaded = false;

    public LiveSquareGeneralPageFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment LiveSquareGeneralPageFragment.
     */
    public static LiveSquareGeneralPageFragment newInstance(String themeTitle, long tagId) {
        LiveSquareGeneralPageFragment fragment = new LiveSquareGeneralPageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_THEME_TITLE, themeTitle);
        args.putLong(ARG_TAG_ID, tagId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeTitle = getArguments().getString(ARG_THEME_TITLE);
            tagId = getArguments().getLong(ARG_TAG_ID);
            requestTag = "request_" + themeTitle + "_" + tagId + "_tag";
        }
        // Created even without arguments, in which case requestTag is still null.
        action = new LiveSquareGeneralPageAction(requestTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        showToolBar(false);

        View contentView = inflater.inflate(R.layout.fragment_live_square_general_page_content,
                container, false);

        showViewType(BaseFragmentShowType.CUSTOM_VIEW, contentView, null, null);

        emptyView = inflater.inflate(R.layout.view_live_square_loading_fail_empty_two_lines_tip, container, false);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.live_square_general_page_rv);

        GridLayoutManager mgr = new GridLayoutManager(getContext(), 2);
        // 设置Item是否占用整行
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Types 1, 2 and 4 fill both columns, while camera entries (type 3) take one column
            // each. For example, [header, cam, cam, cam] lays out as one full row, then two cams
            // side by side, then one cam.
            @Override
            public int getSpanSize(int position) {
                return resultList.get(position) != null && (resultList.get(position).getViewType() == 1 || resultList.get(position).getViewType() == 2 || resultList.get(position).getViewType() == 4) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(mgr);
        adapter = new LiveSquareCollectionAdapter(getContext(), inflater, resultList, mgr);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleGridBottomSpacingDecoration(mgr));

        refreshLayout = (BGARefreshLayout) contentView.findViewById(R.id.live_square_general_page_bga);
        refreshLayout.setDelegate(this);

        // 首次创建时加载数据; 异常销毁后恢复且没有数据时显示点击重试页
        if (savedInstanceState == null) {
            showLoading();
            // beginRefreshing leads to onBGARefreshLayoutBeginRefreshing and so to loadData.
            refreshLayout.beginRefreshing();
        } else if (resultList.size() == 0) {
            refreshLayout.endRefreshing();
            refreshLayout.endLoadingMore();
            showViewType(BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    refreshLayout.beginRefreshing();
                }
            });
        }
        return view;
    }

    private void showError(VolleyError error) {
        String message = ErrorProcessor.getErrorMsg(error);
        ToastUtil.showToast(getContext(), message);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops any request still in flight once the fragment leaves its activity.
        action.cancelAllRequest();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void loadData() {
        // Always requests the first page at offset 0, so a refresh replaces the whole list.
        action.getLiveCamerasInfoByTagId(tagId, pageSize, 0, GlobalSessionManager.getInstance().getUserLocationString(), new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object responseObject) {
                handleData((LiveSquareIndexAndGeneralPageData) responseObject);
            }

            public void handleData(LiveSquareIndexAndGeneralPageData liveSquareIndexAndGeneralPageData) {
                showContentView(null);
                // The list is cleared only after a reply arrives, so old content stays visible
                // while the request is pending.
                resultList.clear();
                loaded = true;
                if (liveSquareIndexAndGeneralPageData != null && liveSquareIndexAndGeneralPageData.getResult() != null && liveSquareIndexAndGeneralPageData.getResult().getResultList() != null
                        && liveSquareIndexAndGeneralPageData.getResult().getResultList().size() > 0) {
                    for (LiveSquareIndexAndGeneralPageData.ResultEntity entity : liveSquareIndexAndGeneralPageData.getResult().getResultList()) {
                        // Marks each server entry as a one-column camera cell.
                        entity.setViewType(3);
                    }
                    totalCount = liveSquareIndexAndGeneralPageData.getResult().getCount();
                    resultList.addAll(liveSquareIndexAndGeneralPageData.getResult().getResultList());
                } else {
                    // 占位
                    totalCount = 0;
                    LiveSquareIndexAndGeneralPageData.ResultEntity empty = new LiveSquareIndexAndGeneralPageData.ResultEntity();
                    empty.setViewType(4);
                    // With no entries the list becomes a full-width placeholder, which also
                    // disables load-more through onBGARefreshLayoutBeginLoadingMore.
                    resultList.add(0, empty);
                }
                // The header is inserted last at index 0, so it always sits above the entries or
                // the placeholder. If the reply or its tag is null, the exception is caught and
                // the list is shown without a header.
                try {
                    LiveSquareIndexAndGeneralPageData.ResultEntity resultEntity = new LiveSquareIndexAndGeneralPageData.ResultEntity();
                    resultEntity.setViewType(2);
                    resultEntity.setTagTitle(liveSquareIndexAndGeneralPageData.getResult().getTag().getTagName());
                    resultEntity.setTagPicUrl(liveSquareIndexAndGeneralPageData.getResult().getTag().getIconUrl2());
                    resultList.add(0, resultEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                refreshLayout.endRefreshing();
                // Re-enables the load-more view, which loadMore hides once every entry has been
                // fetched.
                refreshLayout.setIsShowLoadingMoreView(true);
            }

            @Override
            public void onFailedListener(VolleyError volleyError) {
                totalCount = 0;
                showError(volleyError);
                action.cancelAllRequest();
                refreshLayout.endRefreshing();
                // After one successful load, a failed refresh keeps the existing list and only
                // shows the toast.
                if (!loaded) {
                    showViewType(BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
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

    private void loadMore() {
        // Counts synthetic rows so that the offset sent to the server counts only real entries.
        int hold = 0;
        // Only the first four positions are checked, because the header and placeholder are always
        // inserted at the front. The loop stops at the first null item.
        for (int i = 0; i <= 3 && i < resultList.size(); i++) {
            LiveSquareIndexAndGeneralPageData.ResultEntity temp = resultList.get(i);
            if (temp != null) {
                if (temp == null || temp.getViewType() == 3) {
                    // 不占位
                } else {
                    hold++;
                }
            } else {
                break;
            }
        }
        // Example: after a first page of 10 with count 25, the list is [header, 10 cams]. hold is
        // 1, so 10 < 25 and six more are requested at offset 10. This repeats at 16 and 22, and
        // once 25 are held the no-more branch runs.
        if (resultList.size() - hold >= totalCount) {
            // Ends the load-more state after a 100 ms pause on a separate thread rather than
            // straight away.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread().sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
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
            ToastUtil.showShortToast(getContext(), getString(R.string.live_square_load_more_no_more_tip));
            // Hides the load-more view until the next successful loadData turns it back on.
            refreshLayout.setIsShowLoadingMoreView(false);
        } else {
            action.getLiveCamerasInfoByTagId(tagId, loadMoreSize, resultList.size() - hold, GlobalSessionManager.getInstance().getUserLocationString(), new CommonResponseListener() {
                @Override
                public void onSuccessListener(Object responseObject) {
                    handleData((LiveSquareIndexAndGeneralPageData) responseObject);
                }

                public void handleData(LiveSquareIndexAndGeneralPageData liveSquareIndexAndGeneralPageData) {
                    showContentView(null);
                    // An empty page appends nothing but still ends the load-more state.
                    if (liveSquareIndexAndGeneralPageData != null && liveSquareIndexAndGeneralPageData.getResult() != null && liveSquareIndexAndGeneralPageData.getResult().getResultList() != null
                            && liveSquareIndexAndGeneralPageData.getResult().getResultList().size() > 0) {
                        for (LiveSquareIndexAndGeneralPageData.ResultEntity entity : liveSquareIndexAndGeneralPageData.getResult().getResultList()) {
                            entity.setViewType(3);
                        }
                        // totalCount follows the latest reply, so a count that changes on the
                        // server moves the stopping point.
                        totalCount = liveSquareIndexAndGeneralPageData.getResult().getCount();
                        resultList.addAll(liveSquareIndexAndGeneralPageData.getResult().getResultList());
                    }
                    adapter.notifyDataSetChanged();
                    refreshLayout.endLoadingMore();

                }

                @Override
                public void onFailedListener(VolleyError volleyError) {
                    showError(volleyError);
                    // Entries already loaded are kept, so a later load-more retries from the same
                    // offset.
                    action.cancelAllRequest();
                    refreshLayout.endLoadingMore();
                }
            });
        }
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        loadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // Returning false when the last row is the empty placeholder stops load-more from
        // starting, since there is nothing to page through.
        if (resultList.get(resultList.size() - 1).getViewType() == 4) {
            return false;
        } else {
            loadMore();
            return true;
        }
    }
}
