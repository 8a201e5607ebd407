/*
 * Shows the live-square index page as a two-column grid with a banner header, then one titled
 * section per theme tag. A pull-down refresh goes through loadBanners: on banner success it clears
 * everything, adds the banner header, then loads "my collection" (only when logged in) and the
 * first batch of tags. The refresh spinner stops once loadedTagCount reaches
 * mManualAddTagList.size()+initialBatchSize. A pull-up goes through loadMoreTags and appends
 * further tags starting at nextTagIndex. Each tag response becomes a TagGroup, and rebuildItems
 * re-sorts every group by orderNo and flattens the groups into the adapter's items list, so
 * sections end up in the same order whatever order the responses arrive in.
 */
package com.netease.camera.liveSquare.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.fragment.BaseFragment;
import com.netease.camera.global.fragment.HomeTab3OliveLiveFragment;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.liveSquare.adapter.LiveSquareIndexAdapter;
import com.netease.camera.liveSquare.action.LiveSquareIndexPageAction;
import com.netease.camera.liveSquare.datainfo.LiveSquareBannerData;
import com.netease.camera.liveSquare.datainfo.LiveSquareIndexAndGeneralPageData;
import com.netease.camera.liveSquare.datainfo.LiveSquareMyCollectionData;
import com.netease.camera.liveSquare.datainfo.LiveSquareTagsData;
import com.netease.camera.liveSquare.grid.GridBottomSpacingDecoration;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own refresh delegate: BGARefreshLayout calls back into
 * onBGARefreshLayoutBeginRefreshing for a pull-down and onBGARefreshLayoutBeginLoadingMore for a
 * pull-up.
 */
public class LiveSquareIndexPageFragment extends BaseFragment implements BGARefreshLayout.BGARefreshLayoutDelegate {

    private RecyclerView recyclerView;
    private BGARefreshLayout       refreshLayout;
    /**
     * 首次刷新时加载的标签的个数
     */
    private int                    initialBatchSize      = 2;
    /**
     * 每个标签首次刷新时加载几个项目
     */
    private int                    pageSize              = 4;
    /**
     * 到目前为止正在加载或已加载了多少个标签
     * 当值达到{@link HomeTab3OliveLiveFragment#mManualAddTagList}.size()+{@link #initialBatchSize}时表示首次加载已完成
     */
    private int                    loadedTagCount        = 0;
    /**
     * 上拉刷新时每次加载几个标签
     */
    private int                    loadMoreBatchSize     = 2;
    /**
     * 上拉刷新时每个标签加载几个项目
     */
    private int                    loadMorePageSize      = 4;
    /**
     * 到目前为止上拉刷新正在加载或已加载了多少个标签
     */
    private int                    loadMoreLoadedCount   = 0;
    /**
     * Filled from the ARG_THEME_TITLE argument in onCreate; it stays "" when the fragment has no
     * arguments.
     */
    private String                 themeTitle            = "";
    /**
     * Inflated once in onCreateView and reused by every empty or failure path; each path sets its
     * own click listener on it before showing it.
     */
    private View emptyView;
    /**
     * Cleared and refilled in place on each banner success rather than replaced, so the same list
     * object handed to the adapter in onCreateView is the one that gets filled.
     */
    private List<LiveSquareBannerData.ResultEntity> banners = new ArrayList<>();

    // 是否已成功加载过数据
    private boolean hasLoadedData = false;

    /**
     * Every network request of this page is sent through this object, so cancelAllRequest drops
     * the banner, collection and tag requests together.
     */
    private LiveSquareIndexPageAction pageAction;

    // 下一个待加载的标签在themeTagsList中的序号
    private int nextTagIndex = HomeTab3OliveLiveFragment.mManualAddTagList.size();

    //RecyclerView 显示所需相关字段
    private LiveSquareIndexAdapter adapter;
    /**
     * Flat list for the grid: index 0 is the banner header (viewType 1), followed for each tag by
     * a title row (viewType 2) and that tag's entries (viewType 3).
     */
    private List<LiveSquareIndexAndGeneralPageData.ResultEntity> items = new ArrayList<>();
    /**
     * One group per tag that has answered; rebuildItems sorts these groups and regenerates items
     * from them after each arrival.
     */
    private List<TagGroup> tagGroups = new ArrayList<>();

    public LiveSquareIndexPageFragment() {
    }

    /**
     * Stores the title under "ARG_THEME_TITLE", which onCreate reads back into themeTitle.
     */
    public static LiveSquareIndexPageFragment newInstance(String themeTitle) {
        LiveSquareIndexPageFragment fragment = new LiveSquareIndexPageFragment();
        Bundle args = new Bundle();
        args.putString("ARG_THEME_TITLE", themeTitle);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeTitle = getArguments().getString("ARG_THEME_TITLE");
        }
        // Created here rather than in onCreateView, so pending requests belong to the fragment
        // instance and onDetach can cancel them.
        pageAction = new LiveSquareIndexPageAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the outer container, and showViewType then places this page's own
        // layout inside it; that container is what the method returns.
        View mToolView = super.onCreateView(inflater, container, savedInstanceState);
        showToolBar(false);
        View mView = inflater.inflate(R.layout.fragment_live_square_index_page_content, container, false);
        showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_VIEW, mView, null, null);

        //空界面
        emptyView = inflater.inflate(R.layout.view_live_square_loading_fail_empty_two_lines_tip, container, false);

        recyclerView = (RecyclerView) mView.findViewById(R.id.live_square_index_page_rv);
        // Two columns: each live entry takes one cell, so entries sit two per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        //banner项和标签标题项占满2列
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Banner (1) and tag title (2) rows span both columns and everything else spans
                // one; for example the list [banner, title, entry, entry] lays out as three rows.
                return (items.get(position) != null && (items.get(position).getViewType() == 1 || items.get(position).getViewType() == 2)) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same banners and items lists, so every change below is followed
        // by notifyDataSetChanged instead of being passed to the adapter.
        adapter = new LiveSquareIndexAdapter(getContext(), inflater, banners, items, layoutManager);
        recyclerView.setAdapter(adapter);

        GridBottomSpacingDecoration decoration = new GridBottomSpacingDecoration(layoutManager);
        recyclerView.addItemDecoration(decoration);

        refreshLayout = (BGARefreshLayout) mView.findViewById(R.id.live_square_index_page_bga);
        // Without this delegate, neither pulling down nor pulling up would reach loadBanners or
        // loadMoreTags.
        refreshLayout.setDelegate(this);

        // A fresh creation shows the loading view and starts a refresh. A restored instance with
        // no items shows the empty view, whose click starts a new refresh.
        if (savedInstanceState == null) {
            showLoading();
            refreshLayout.beginRefreshing();
        }else if(items.size()==0){
            //恢复时没有数据,显示加载失败界面
            refreshLayout.endRefreshing();
            // Both the header and the footer are closed, so no spinner stays visible over the
            // empty view.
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

        return mToolView;
    }


    private void showError(VolleyError error) {
        // ErrorProcessor turns the Volley error into a user-facing message, which is shown as a
        // toast.
        String errorMsg = ErrorProcessor.getErrorMsg(error);
        ToastUtil.showToast(getContext(), errorMsg);
    }


    /**
     * Triggers a full reload when logged in, unless the event was posted because of error 1220030.
     * Clearing hasLoadedData first means that a failing banner request will then swap in the empty
     * view instead of keeping stale content.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        //如果是因为1220030错误发出的事件 就不刷新了
        if(!event.isPostBecauseOfError1220030() && GlobalSessionManager.getInstance().isLogined()) {
            hasLoadedData = false;
            refreshLayout.beginRefreshing();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels outstanding requests so that no response callback runs against views of a
        // detached fragment.
        pageAction.cancelAllRequest();
    }


    /**
     * Starts a full reload. The counters go back to their start values, so the first-batch
     * threshold and nextTagIndex count from the manually added tags again.
     */
    private void loadBanners() {
        loadedTagCount = 0;
        nextTagIndex = HomeTab3OliveLiveFragment.mManualAddTagList.size();
        // Requests still pending from earlier loads are dropped so they cannot add groups after the clear;
        // a dropped pull-up gets no callback, so its footer is ended here.
        pageAction.cancelAllRequest();
        refreshLayout.endLoadingMore();
        pageAction.getIndexPageBannerData(1, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object obj) {
                handleBannerData((LiveSquareBannerData) obj);
            }

            public void handleBannerData(LiveSquareBannerData responseData) {
                Log.d("liveSquare", "indexPage pull down refresh : success");
                // Any response, even a null one, replaces the loading view before the result is
                // inspected.
                showContentView(null);
                hasLoadedData = true;
                // Groups from an earlier refresh are discarded only now, on success, so a failed
                // request leaves the previous page on screen.
                items.clear();
                tagGroups.clear();
                banners.clear();

                // A null body leaves the lists empty, ends the refresh and shows the empty view;
                // nothing further is requested.
                if (responseData == null) {
                    Log.e("tag", "直播广场首页从服务器获取的广告banner数据为null");
                    pageAction.cancelAllRequest();
                    refreshLayout.endRefreshing();
                    adapter.notifyDataSetChanged();
                    showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
                    emptyView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            refreshLayout.beginRefreshing();
                        }
                    });
                }
                else {

                    banners.addAll(responseData.getResult());
                    //按sort字段升序排序
                    Collections.sort(banners, new Comparator<LiveSquareBannerData.ResultEntity>() {
                        @Override
                        public int compare(LiveSquareBannerData.ResultEntity lhs, LiveSquareBannerData.ResultEntity rhs) {
                            // Ascending by sort, e.g. sorts 3, 1, 2 come out as 1, 2, 3.
                            return lhs.getSort() - rhs.getSort();
                        }
                    });

                    synchronized (this){
                        // The header is inserted before any tag request starts, so rebuildItems
                        // later finds the banner at index 0.
                        addBannerHeader();
                        adapter.notifyDataSetChanged();
                        // Turns the load-more footer back on, since loadMoreTags hides it once the
                        // tag list is exhausted.
                        refreshLayout.setIsShowLoadingMoreView(true);
                        // The banner counts as one loaded item: with mManualAddTagList of size 1
                        // the threshold is 1+2=3, reached by the banner plus two more completed
                        // collection or tag loads.
                        loadedTagCount++;
                        if (loadedTagCount >= HomeTab3OliveLiveFragment.mManualAddTagList.size() + initialBatchSize) {
                            refreshLayout.endRefreshing();
                        }
                    }

                    //已登录时加载"我的收藏"
                    if (GlobalSessionManager.getInstance().isLogined()) {
                        // Collection and tag requests are sent together, and their callbacks can
                        // arrive in any order.
                        loadMyCollection();
                    }
                    //加载首批标签
                    loadTagPages();
                }


            }

            @Override
            public void onFailedListener(VolleyError error) {
                Log.d("liveSquare", "indexPage pull down refresh : failed");
                showError(error);
                pageAction.cancelAllRequest();
                refreshLayout.endRefreshing();
                adapter.notifyDataSetChanged();
                if (!hasLoadedData) {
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
     * Fetches up to pageSize collected items and adds them as a tag section under the tag in
     * themeTagsList whose id is MY_COLLECTON_TAG_ID.
     */
    private void loadMyCollection() {
        pageAction.getMyCollection(pageSize, 0, new CommonResponseListener() {
            @Override
            public void onSuccessListener(Object obj) {
                handleMyCollectionData((LiveSquareMyCollectionData) obj);
            }

            public void handleMyCollectionData(LiveSquareMyCollectionData responseData) {
                showContentView(null);
                //能够代表"我的收藏"标签的对象
                LiveSquareTagsData.ResultEntity myTag = null;
                //如果我的收藏中有内容才显示"我的收藏"标签
                if (responseData.getResult() != null && responseData.getResult().getTotal() != 0 && responseData.getResult().getList() != null && responseData.getResult().getList().size() != 0) {
                    // Locks the shared tag list while scanning it, the same lock loadTagPages
                    // holds while reading it.
                    synchronized (HomeTab3OliveLiveFragment.themeTagsList) {
                        for (LiveSquareTagsData.ResultEntity squareTagsData : HomeTab3OliveLiveFragment.themeTagsList) {
                            if (squareTagsData.getId() == HomeTab3OliveLiveFragment.MY_COLLECTON_TAG_ID) {
                                myTag = squareTagsData;
                                break;
                            }
                        }
                    }

                    if (myTag == null) {
                        Log.e("TAG", "Error:在直播首页插入'我的收藏'内容时未能找到对应的标签信息!");
                    } else {
                        List<LiveSquareIndexAndGeneralPageData.ResultEntity> sourceData = new ArrayList<>();
                        for (LiveSquareMyCollectionData.ResultEntity liveSquareMyCollectionData : responseData.getResult().getList()) {
                            // Each collected device is copied into the index entry type so that
                            // the adapter can render it like any other live entry.
                            LiveSquareIndexAndGeneralPageData.ResultEntity resultEntity = new LiveSquareIndexAndGeneralPageData.ResultEntity();
                            resultEntity.setViewType(3);
                            resultEntity.setId(-9L);
                            resultEntity.setDeviceId(liveSquareMyCollectionData.getDeviceId());
                            resultEntity.setName(liveSquareMyCollectionData.getName());
                            resultEntity.setPlayCount(liveSquareMyCollectionData.getPlayCount());
                            resultEntity.setCoverFileName(liveSquareMyCollectionData.getCoverFileName());
                            resultEntity.setOwnerId(liveSquareMyCollectionData.getOwnerId());
                            resultEntity.setOnlineStatus(liveSquareMyCollectionData.getOnlineStatus());

                            sourceData.add(resultEntity);
                        }
                        // The group uses the matching tag's orderNo, so rebuildItems positions the
                        // collection section among the other tags.
                        TagGroup tagGroup = new TagGroup(myTag, sourceData);
                        tagGroups.add(tagGroup);
                        rebuildItems();
                        adapter.notifyDataSetChanged();
                        loadedTagCount++;
                        if (loadedTagCount >= HomeTab3OliveLiveFragment.mManualAddTagList.size() + initialBatchSize) {
                            refreshLayout.endRefreshing();
                        }

                    }
                } else {
                    //我的收藏为空时也计为已加载
                    loadedTagCount++;
                    if (loadedTagCount >= HomeTab3OliveLiveFragment.mManualAddTagList.size() + initialBatchSize) {
                        refreshLayout.endRefreshing();
                    }
                }
            }

            @Override
            public void onFailedListener(VolleyError error) {
                showError(error);
                // A failure here also cancels the sibling tag requests and the refresh, so the
                // first batch stops part-way.
                pageAction.cancelAllRequest();
                refreshLayout.endRefreshing();
            }
        });
    }


    /**
     * Requests the first initialBatchSize tags after the manually added ones. With
     * mManualAddTagList of size 1 it reads indices 1 and 2 and moves nextTagIndex from 1 to 3.
     * themeTagsList must hold at least that many entries.
     */
    private void loadTagPages() {
        synchronized (HomeTab3OliveLiveFragment.themeTagsList) {
            for (int i = 0; i < initialBatchSize; i++) {
                nextTagIndex++;
                final LiveSquareTagsData.ResultEntity tagData = HomeTab3OliveLiveFragment.themeTagsList.get(HomeTab3OliveLiveFragment.mManualAddTagList.size() + i);
                // A null slot sends no request but still counts as loaded, so the refresh can
                // still end.
                if(tagData!=null) {
                    final long tagId = tagData.getId();
                    // Requests pageSize (4) entries for this tag and passes 0 and the user's
                    // location string along.
                    pageAction.getIndexPageInfoByTagId(tagId, pageSize, 0, GlobalSessionManager.getInstance().getUserLocationString(), new CommonResponseListener() {
                        @Override
                        public void onSuccessListener(Object obj) {
                            handleTagPageData((LiveSquareIndexAndGeneralPageData) obj);
                        }

                        public void handleTagPageData(LiveSquareIndexAndGeneralPageData responseData) {
                            showContentView(null);
                            try {
                                LiveSquareTagsData.ResultEntity tagData = null;
                                // The group is matched by the tag id in the response, not by the
                                // tagData captured when sending.
                                for (LiveSquareTagsData.ResultEntity squareTagsData : HomeTab3OliveLiveFragment.themeTagsList) {
                                    if (squareTagsData.getId() == responseData.getResult().getTag().getId()) {
                                        tagData = squareTagsData;
                                        break;
                                    }
                                }

                                if (tagData == null) {
                                    Log.e("TAG", "Error:在直播首页插入'" + responseData.getResult().getTag().getId() + "'内容时未能找到对应的标签信息!");
                                } else {
                                    TagGroup tagGroup = new TagGroup(tagData, responseData.getResult().getResultList());
                                    tagGroups.add(tagGroup);
                                    rebuildItems();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            adapter.notifyDataSetChanged();

                            synchronized (this) {
                                loadedTagCount++;
                                // Each finished tag brings the count closer to
                                // mManualAddTagList.size()+initialBatchSize, at which point the
                                // header spinner stops.
                                if (loadedTagCount >= HomeTab3OliveLiveFragment.mManualAddTagList.size() + initialBatchSize) {
                                    refreshLayout.endRefreshing();
                                }
                            }
                        }

                        @Override
                        public void onFailedListener(VolleyError error) {
                            showError(error);
                            // One failed tag cancels every pending request of this page and stops
                            // the spinner.
                            pageAction.cancelAllRequest();
                            refreshLayout.endRefreshing();
                        }
                    });
                }else{

                    synchronized (this) {
                        loadedTagCount++;
                        if (loadedTagCount >= HomeTab3OliveLiveFragment.mManualAddTagList.size() + initialBatchSize) {
                            refreshLayout.endRefreshing();
                        }
                    }

                }
            }
        }
    }

    /**
     * Appends up to loadMoreBatchSize tags starting at nextTagIndex. The footer ends once
     * loadMoreLoadedCount reaches the batch size, with null or out-of-range slots counting as
     * loaded.
     */
    private void loadMoreTags() {
        //已经到末尾了,不能再继续上拉刷新了
        if (nextTagIndex >= HomeTab3OliveLiveFragment.themeTagsList.size()) {
            //tip没有更多内容了
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.currentThread();
                        Thread.sleep(100);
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
            //手动关闭"正在加载更多"
            refreshLayout.setIsShowLoadingMoreView(false);
        } else {

            // Reset per batch, so the footer closes only after this batch's own slots have been
            // counted.
            loadMoreLoadedCount = 0;
            // 批次开头连续的空标签直接跳过
            int skippedUpTo = nextTagIndex;
            for (int i = 0; i < loadMoreBatchSize; i++) {
                //超出标签列表范围时直接计为已加载
                if (nextTagIndex+i >= HomeTab3OliveLiveFragment.themeTagsList.size()) {
                    synchronized (this) {
                        loadMoreLoadedCount++;

                        if (loadMoreLoadedCount >= loadMoreBatchSize) {
                            refreshLayout.endLoadingMore();
                        }
                    }
                }else{
                    final LiveSquareTagsData.ResultEntity tagData = HomeTab3OliveLiveFragment.themeTagsList.get(nextTagIndex + i);
                    if(tagData!=null) {
                        final long tagId = tagData.getId();
                        // Uses loadMorePageSize rather than pageSize, and the same location string
                        // as the first batch.
                        pageAction.getIndexPageInfoByTagId(tagId, loadMorePageSize, 0, GlobalSessionManager.getInstance().getUserLocationString(), new CommonResponseListener() {
                            @Override
                            public void onSuccessListener(Object obj) {
                                handleLoadMorePageData((LiveSquareIndexAndGeneralPageData) obj);
                            }

                            public void handleLoadMorePageData(LiveSquareIndexAndGeneralPageData responseData) {
                                // Finds the response tag's position in themeTagsList and uses it
                                // both to move nextTagIndex forward and to pick the tag for the
                                // group.
                                int arrayPosition = -1;
                                for (LiveSquareTagsData.ResultEntity squareTagsData : HomeTab3OliveLiveFragment.themeTagsList) {
                                    if (squareTagsData.getId() == responseData.getResult().getTag().getId()) {
                                        arrayPosition = HomeTab3OliveLiveFragment.themeTagsList.indexOf(squareTagsData);
                                        break;
                                    }
                                }
                                //nextTagIndex取已加载标签位置的最大值
                                if (nextTagIndex < arrayPosition + 1) {
                                    nextTagIndex = arrayPosition + 1;
                                }
                                //更新状态View
                                loadMoreLoadedCount++;
                                if (loadMoreLoadedCount >= loadMoreBatchSize) {
                                    refreshLayout.endLoadingMore();

                                }


                                TagGroup tagGroup = new TagGroup(HomeTab3OliveLiveFragment.themeTagsList.get(arrayPosition), responseData.getResult().getResultList());
                                tagGroups.add(tagGroup);
                                rebuildItems();
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onFailedListener(VolleyError error) {
                                showError(error);
                                // A failed pull-up cancels every pending request, including those
                                // of a running pull-down, and closes the footer.
                                pageAction.cancelAllRequest();
                                refreshLayout.endLoadingMore();
                            }
                        });
                    }else{
                        // The slot is skipped only when every slot before it in this batch was
                        // also skipped, i.e. only a leading run of nulls advances skippedUpTo.
                        if (skippedUpTo == nextTagIndex + i) {
                            skippedUpTo++;
                        }
                        synchronized (this) {
                            loadMoreLoadedCount++;

                            if (loadMoreLoadedCount >= loadMoreBatchSize) {
                                refreshLayout.endLoadingMore();
                            }
                        }
                    }
                }
            }
            // This runs right after the requests are sent, before any response; responses then
            // raise nextTagIndex past the tags they return.
            nextTagIndex = skippedUpTo;
        }
    }


    // 确保列表首项为banner项
    private synchronized void addBannerHeader() {
        // Inserts an empty viewType 1 entry at the front unless one is already there, so calling
        // this twice adds only one header.
        if (items.size() == 0 || items.get(0).getViewType() != 1) {
            LiveSquareIndexAndGeneralPageData.ResultEntity resultEntity = new LiveSquareIndexAndGeneralPageData.ResultEntity();
            resultEntity.setViewType(1);
            items.add(0, resultEntity);
        }

    }

    /**
     * Regenerates everything after the banner from tagGroups. It relies on items holding at least
     * the banner header, which banner success adds before any collection or tag request is sent.
     */
    private synchronized void rebuildItems() {

        Collections.sort(tagGroups, new Comparator<TagGroup>() {
            @Override
            public int compare(TagGroup lhs, TagGroup rhs) {
                // Ascending orderNo decides the section order on screen, independent of the order
                // in which responses arrived.
                return lhs.getTag().getOrderNo() - rhs.getTag().getOrderNo();
            }
        });

        //保留首项的banner,其余项按标签重新生成
        LiveSquareIndexAndGeneralPageData.ResultEntity resultEntity = items.get(0);
        if (resultEntity.getViewType() == 1) {
            items.clear();
            items.add(resultEntity);
        } else {
            items.clear();
        }

        for (TagGroup tagGroup : tagGroups) {

            // 只显示有直播的标签
            if (tagGroup.getResults().size() == 0) {
                continue;
            }

            // 添加标签
            LiveSquareIndexAndGeneralPageData.ResultEntity tag = new LiveSquareIndexAndGeneralPageData.ResultEntity();
            tag.setViewType(2);
            tag.setTagTitle(tagGroup.getTag().getTagName());
            tag.setTagOrder(tagGroup.getTag().getOrderNo());
            //我的收藏使用本地图标资源,其他标签使用服务器图标
            if (tagGroup.getTag().getId() == HomeTab3OliveLiveFragment.MY_COLLECTON_TAG_ID) {
                tag.setTagPicUrl("2130839382");
            } else {
                tag.setTagPicUrl(tagGroup.getTag().getIconUrl2());
            }
            tag.setTagId(tagGroup.getTag().getId());
            items.add(tag);
            for (LiveSquareIndexAndGeneralPageData.ResultEntity resultEntityLists : tagGroup.getResults()) {
                // Entries are re-marked as viewType 3 each time, so they take one grid cell under
                // the span rule.
                resultEntityLists.setViewType(3);
                items.add(resultEntityLists);
            }
        }

    }

    //下拉刷新
    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout layout) {

        // With no theme tags nothing is requested; clearing hasLoadedData and showing the empty
        // view gives the user a retry by click.
        if(HomeTab3OliveLiveFragment.themeTagsList.size()==0){
            hasLoadedData = false;
            //没有标签时显示空界面
            showViewType(BaseFragment.BaseFragmentShowType.CUSTOM_EMPTY_STATE_MESSAGE, emptyView, null, null);
            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshLayout.beginRefreshing();
                }
            });
        }else{
            //在 loadBanners中会依次发起各项网络请求重新刷新页面
            loadBanners();
        }

    }

    //这里上拉刷新与下拉刷新不同，是在原有基础上增加内容而不是替换
    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout layout) {
        // Always reports true; the footer is closed later by whichever path loadMoreTags takes.
        loadMoreTags();
        return true;
    }

    /**
     * Pairs a tag from themeTagsList with the entries loaded for it; rebuildItems uses the tag for
     * ordering and for the title row, and the entries for the cells.
     */
    class TagGroup {
        private LiveSquareTagsData.ResultEntity tag;
        private List<LiveSquareIndexAndGeneralPageData.ResultEntity> results;

        public TagGroup(LiveSquareTagsData.ResultEntity tag, List<LiveSquareIndexAndGeneralPageData.ResultEntity> results) {
            this.tag = tag;
            this.results = results;
        }

        public LiveSquareTagsData.ResultEntity getTag() {
            return tag;
        }

        public List<LiveSquareIndexAndGeneralPageData.ResultEntity> getResults() {
            return results;
        }
    }

}
