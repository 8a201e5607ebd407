/*
 * Shows the user's camera-service message list and keeps a local copy of it. A pull-down fetches
 * the newest LOAD_COUNT messages from the server, stores them through OliveCamMessageDAO, and
 * shows either that page or a fresh local read. A pull-up pages further back through the local
 * store, using the time of the oldest shown message as the cursor. Database work runs on a thread
 * pool through four static Runnable classes, and each one posts its result back through
 * mMainHandler so that adapter and view changes happen on that handler's thread. Share and verify
 * buttons send requests, save the new share state locally, then redraw the row.
 */
package com.netease.camera.messages.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.constant.TrackInfo;
import com.netease.camera.global.database.DatabaseHelper;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.http.volley.HttpDataError;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.homePage.event.RefreshEvent;
import com.netease.camera.liveSetting.activity.FansManangerActivity;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.messages.action.OliveCamMessageAction;
import com.netease.camera.messages.action.ShareMessageAction;
import com.netease.camera.messages.adapter.OliveCamMessageAdapter;
import com.netease.camera.messages.databases.OliveCamMessageDAO;
import com.netease.camera.pushNotification.receiver.MessageBroadcastReceiver;
import com.netease.camera.redPoint.manager.RedPointManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OliveCamMessageFragment extends BaseMessageFragment implements BGARefreshLayout.BGARefreshLayoutDelegate, OliveCamMessageAdapter.OliveCamMessageAdapterDelegate {
    private Context mAttachedContext;
    private RecyclerView mMessageRecyclerView;
    private BGARefreshLayout mRefreshLayout;
    private OliveCamMessageAdapter mRecyclerAdapter;

    /**
     * Page size for both the server request and each local read. Load-more is switched on only
     * when a page comes back with exactly this many items.
     */
    private static final int LOAD_COUNT = 10;
    private OliveCamMessageAction mMessageAction;
    private ShareMessageAction mShareMessageAction;

    private View mRootView = null;
    private boolean mIsAlreadyInit = false;

    private OliveCamMessageDAO mMessageDAO;
    private Handler mMainHandler;
    private ExecutorService mExecutorService;
    /**
     * Holds the cursor for the next local page. It is set from the last element of each shown
     * list, because the lists are ordered newest first.
     */
    private long mLastMessageTime;  //记录在pullupMore时，当前依次读取并显示的数据的最早时间


    /**
     * Set to true only after a successful server pull-down. It is not reset anywhere in this
     * class, so callers use the public accessors to manage it.
     */
    private boolean hasRefreshedDataOnThisLogin = false;

    public boolean isHasRefreshedDataOnThisLogin() {
        return hasRefreshedDataOnThisLogin;
    }

    public void setHasRefreshedDataOnThisLogin(boolean hasRefreshedDataOnThisLogin) {
        this.hasRefreshedDataOnThisLogin = hasRefreshedDataOnThisLogin;
    }

    public OliveCamMessageFragment() {
        mMessageAction = new OliveCamMessageAction();
        mShareMessageAction = new ShareMessageAction();
        // The Handler binds to the looper of the thread that constructs the fragment. Every
        // Runnable callback that touches views arrives through it, so the fragment must be built
        // on the main thread.
        mMainHandler = new Handler();
        mLastMessageTime = 0;
        // A cached pool can run two submitted tasks at the same time, in any order. For that
        // reason a read that must see a write is submitted only from inside that write's finished
        // callback, never queued beside it.
        mExecutorService = Executors.newCachedThreadPool();
        mMessageDAO = new OliveCamMessageDAO();
        // The database is opened once, when the fragment is constructed. The single DAO is then
        // shared by every Runnable this fragment submits.
        mMessageDAO.openDataBase(DatabaseHelper.getInstance());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedContext = context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is built and the message layout is added only once. Later view recreations
        // return the same cached root, so the fields bound in onViewCreated stay valid.
        if (mRootView==null) {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            View view = inflater.inflate(R.layout.fragment_olivecam_message, container,false);
            addContentView(view);
        }
        // Registration happens here and is undone in onDestroyView, so each view lifetime
        // registers once. The isRegistered check stops a double registration when the cached root
        // is returned again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The mIsAlreadyInit guard binds the views only the first time. beginRefreshing calls back
        // into onBGARefreshLayoutBeginRefreshing, which starts the first pullDownLoadData.
        if (!mIsAlreadyInit) {
            mIsAlreadyInit = true;
            mMessageRecyclerView = (RecyclerView) view.findViewById(R.id.olivecamMessage_recycleView);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mAttachedContext);
            mMessageRecyclerView.setLayoutManager(layoutManager);

            mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.olivecamMessage_refreshLayout);
            mRefreshLayout.setDelegate(this);
            mRefreshLayout.setIsShowLoadingMoreView(true);

            showContentView();
            mRefreshLayout.beginRefreshing();
        }
    }

    /**
     * EventBus delivers this event through the onEvent method name. When the user has logged out,
     * pending requests and queued handler posts are dropped, and both refresh indicators are
     * stopped.
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        try {
            if (GlobalSessionManager.getInstance().isLogined()) {
                showContentView();
            } else {
                cancel();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        } catch (IllegalStateException ignore) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onErrorViewBeginRefresh() {
        pullDownLoadData();
    }

    public void notificationComeRefresh() {
        // mRefreshLayout is assigned only during first initialisation. A notification that arrives
        // before then is ignored.
        if (mIsAlreadyInit) {
            showContentView();
            mRefreshLayout.beginRefreshing();
        }
    }

    /**
     * removeCallbacksAndMessages(null) also discards results that Runnables have already posted,
     * so their listeners never run after a cancel.
     */
    public void cancel() {
        mMessageAction.cancelRequest();
        mShareMessageAction.cancelRequest();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The delete runs in the background with no callback, but the item-count check reads the
     * adapter straight away. When the adapter is empty, the empty-state view is shown and the
     * adapter is dropped, so the next non-empty load builds a new one.
     */
    public void deleteData(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> data) {
        mExecutorService.execute(new DeleteRunnable(mMessageDAO, mMainHandler, data, null));
        if (mRecyclerAdapter.getItemCount() == 0) {
            showErrorView(R.string.message_has_no_oliveMessage_titleTips, 0, R.drawable.icon_main_caveat_no_msg);
            mRecyclerAdapter =null;
        }
    }

    private void pullDownLoadData() {
        // Without a login no request is made. Any exception from ending the refresh UI is
        // swallowed, so nothing is shown.
        if (!GlobalSessionManager.getInstance().isLogined()) {
            try {
                mRefreshLayout.endRefreshing();
                onErrorViewEndRefresh();
            } catch (Exception e) {
                //用户没有登录，消息不展示
            }
            return;
        }
        // Always requests from offset 0, so a pull-down only ever fetches the newest page. Older
        // messages come from the local store instead.
        mMessageAction.requestOliveCamMessageData(GlobalSessionManager.getInstance().getUserName(), GlobalSessionManager.getInstance().getAreaCode(),
                0, LOAD_COUNT, new CommonResponseListener<OliveCamMessageAction.OliveCamMessageData>() {
                    @Override
                    public void onSuccessListener(OliveCamMessageAction.OliveCamMessageData data) {
                        mRefreshLayout.endRefreshing();
                        onErrorViewEndRefresh();
                        ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> serverData = data.getResult();
                        pullDownRefreshSuccessProcessor(serverData, null);
                        setHasRefreshedDataOnThisLogin(true);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        mRefreshLayout.endRefreshing();
                        onErrorViewEndRefresh();
                        // With no adapter yet, the code falls back to local data and passes the
                        // error along. An empty local store then shows the network error message.
                        // With an adapter already in place, the current list stays and only a
                        // toast appears.
                        if (null == mRecyclerAdapter) {
                            pullDownRefreshSuccessProcessor(null, error);
                        } else {
                            String errorMsg = ErrorProcessor.getErrorMsg(error);
                            ToastUtil.showToast(mAttachedContext, errorMsg);
                        }
                    }
                });
    }


    /**
     * Chooses one of three paths from the size of the server page. With 4 items (fewer than 10),
     * the code writes all 4 and then shows a local read of the first page, which can include older
     * stored rows. With 10 or more, it shows the first 10 at once and writes the whole list in the
     * background. A null or empty page shows a local read, carrying the error if there is one.
     */
    private void pullDownRefreshSuccessProcessor(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> serverData, VolleyError error) {
        //更新RedPontManager中记录的Time，否则就会一直有一个红点
        if (null != serverData && serverData.size() > 0) {
            // The first element is taken as the newest message, which matches using the last
            // element as the oldest elsewhere in this class.
            RedPointManager.getInstance().updateOlivecamMessageTime(serverData.get(0).getMessageTime());

            //销毁通知栏的notification
            NotificationManager notificationManager = (NotificationManager) mAttachedContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // A non-empty server page means the messages are now visible, so the push notification
            // with the receiver's fixed id is removed.
            notificationManager.cancel(MessageBroadcastReceiver.systemNotificationId);
        }
        // 如果获取的NetData数据量小于LOAD_COUNT，先写入数据库，再把本地数据读一遍显示；
        // 如果等于LOAD_COUNT，先显示前LOAD_COUNT条数据，再在后台写入数据库


        if ((null != serverData) && (serverData.size() > 0)) {
            if (serverData.size() < LOAD_COUNT) {
                //全部读一遍本地数据

                mExecutorService.execute(new WriteRunnable(mMessageDAO, mMainHandler, serverData,
                        new WriteRunnable.OnFinishedListener() {
                            @Override
                            public void onFinished(boolean insertSuccess) {
                                //写入结束后，把本地的信息读取出来显示
                                mExecutorService.execute(new ReadRunnable(mMessageDAO, mMainHandler,
                                        0,
                                        new ReadRunnable.OnFinishedListener() {
                                            @Override
                                            public void onFinished(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages) {
                                                pullDownShowWithData(messages, null);
                                            }
                                        }));
                            }
                        }));
            } else {
                //只显示前LOAD_COUNT条数据
                pullDownShowWithData(new ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity>(serverData.subList(0, LOAD_COUNT)), null);
                //再在后台把全部数据写入数据库
                mExecutorService.execute(new WriteRunnable(mMessageDAO, mMainHandler, serverData, new WriteRunnable.OnFinishedListener() {
                    @Override
                    public void onFinished(boolean insertSuccess) {
                    }
                }));
            }
        } else {
            //全部读一遍本地数据

            mExecutorService.execute(new ReadRunnable(mMessageDAO, mMainHandler, 0, //由于历史数据的读取第一次应该全部读出，所以参数填0
                    new ReadRunnable.OnFinishedListener() {
                        @Override
                        public void onFinished(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages) {
                            // An empty local store drops the adapter. pullDownShowWithData then
                            // shows the error or empty-state view instead of notifying an adapter
                            // with stale contents.
                            if (messages == null || messages.size() == 0) {
                                mRecyclerAdapter = null;
                            }
                            pullDownShowWithData(messages, error);
                        }
                    }));
        }
    }

    /**
     * A non-empty list moves the paging cursor to its last item and either creates the adapter or
     * merges the items into the existing one. An empty list keeps any existing adapter. The error
     * or empty-state view appears only when no adapter exists.
     */
    private void pullDownShowWithData(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> serverDataOrLocalData, VolleyError error) {

        if ((null != serverDataOrLocalData) && (serverDataOrLocalData.size() > 0)) {

            showContentView();
            mLastMessageTime = serverDataOrLocalData.get(serverDataOrLocalData.size() - 1).getMessageTime();

            if (null == mRecyclerAdapter) {
                //还没有Adapter时，创建Adapter
                mRecyclerAdapter = new OliveCamMessageAdapter(mAttachedContext, this, serverDataOrLocalData);
                mMessageRecyclerView.setAdapter(mRecyclerAdapter);

                // A page of exactly LOAD_COUNT may have more behind it. A shorter page means every
                // message is already shown, so load-more stays off.
                if (serverDataOrLocalData.size() == LOAD_COUNT) {
                    mRecyclerAdapter.setIsNeedLoadMore(true);
                }
            } else {
                //pullDownRefresh，对Adapter就地插入数据
                boolean isAdapterLastMessageItemHasBeenDragged = mRecyclerAdapter.pullDownRefresh(serverDataOrLocalData);
                if (isAdapterLastMessageItemHasBeenDragged && serverDataOrLocalData.size() == LOAD_COUNT) {
                    mRecyclerAdapter.setIsNeedLoadMore(true);
                }
                if (!isAdapterLastMessageItemHasBeenDragged) {
                    mLastMessageTime = mRecyclerAdapter.getLastMessageTime();
                }
            }

        } else {
            if (mRecyclerAdapter == null) {
                //如果存在网络请求失败的error
                if (error != null) {
                    // The network error text takes priority over the empty-state message when both
                    // apply.
                    showErrorView(null, ErrorProcessor.getErrorMsg(error),0);
                } else {
                    showErrorView(R.string.message_has_no_oliveMessage_titleTips, 0, R.drawable.icon_main_caveat_no_msg);
                }
            } else {
                mRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the next LOAD_COUNT older local messages after mLastMessageTime. A non-empty result
     * moves the cursor to its last item and marks that more may follow. An empty result tells the
     * adapter that loading has finished with nothing more to load.
     */
    private void pushUpLoadMoreData() {
        mExecutorService.execute(new ReadRunnable(mMessageDAO, mMainHandler, mLastMessageTime,
                new ReadRunnable.OnFinishedListener() {
                    @Override
                    public void onFinished(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> loadMoreData) {
                        boolean isMayHasMore = false;
                        if (loadMoreData.size() > 0){
                            mLastMessageTime = loadMoreData.get(loadMoreData.size() - 1).getMessageTime();
                            isMayHasMore = true;
                        }
                        mRecyclerAdapter.endLoadMore(loadMoreData, isMayHasMore);
                        mRefreshLayout.endLoadingMore();
                    }
                }));
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pullDownLoadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        //根据Adapter的加载状态，来决定pullUp是否需要去加载更多
        if (mRecyclerAdapter != null && mRecyclerAdapter.getIsNeedLoadMore()) {
            pushUpLoadMoreData();
            return true;
        }
        return false;

    }

    @Override
    public void defaultViewItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity message, boolean isBuyNowButton) {
        // The read flag is changed on the in-memory message first, so the list reflects it at
        // once. The update that saves it runs in the background with no callback.
        message.setIsRead(1);
        mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, null));

        if (isBuyNowButton) {
            // The buy-now path tracks through the host, TabHomeActivity or MessageActivity.
            BaseActivity activity = (BaseActivity) mAttachedContext;
            Map<String, String> params = new HashMap<>();
            // ifOwner is sent as a tracking parameter next to the buy-now event, before the web
            // page opens at the message's wap URL.
            params.put("ifOwner", TrackInfo.getIfOwner());

            activity.trackEventWithOpenIDAndTime("buyNowButtons1", "order", params);
            WebActivity.launchWebActivity(getContext(), WebActivity.TYPE_DEFUALT, message.getWapUrl(), R.string.public_cam_ads_link_name);
        }
    }

    @Override
    public void deleteDataListener(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> historyData) {
        deleteData(historyData);
    }

    /**
     * The loading dialog is dismissed in both callbacks. On success the share state becomes 1, it
     * is saved, the row at position is redrawn once the save finishes, and a RefreshEvent is
     * posted. On failure only an HttpDataError marks the state as -2; any other error leaves it as
     * it was. A toast appears in both failure cases.
     */
    @Override
    public void shareAcceptButtonClicked(final OliveCamMessageAction.OliveCamMessageData.ResultEntity message, final int position) {
        ((BaseActivity) mAttachedContext).showLoadingDialog();
        String userName = GlobalSessionManager.getInstance().getUserName();
        String areaCode = GlobalSessionManager.getInstance().getAreaCode();
        mShareMessageAction.requestShareAcceptOrReject(userName, areaCode, message.getDeviceId(), true, new CommonResponseListener<DefaultData>() {
            @Override
            public void onSuccessListener(DefaultData data) {
                ((BaseActivity) mAttachedContext).dismissLoadingDialog();

                message.setShareState(1);
                mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                    @Override
                    public void onFinished(boolean success) {
                        // The row is redrawn only after the database update reports back, so the
                        // view and the stored state change together.
                        mRecyclerAdapter.updateShareViewState(position);
                    }
                }));
                EventBus.getDefault().post(new RefreshEvent(true));
            }

            @Override
            public void onFailedListener(VolleyError error) {
                ((BaseActivity) mAttachedContext).dismissLoadingDialog();
                if (error instanceof HttpDataError) {
                    message.setShareState(-2);
                    mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                        @Override
                        public void onFinished(boolean success) {
                            mRecyclerAdapter.updateShareViewState(position);
                        }
                    }));
                }
                // The application context is used for the toast, so it does not depend on the
                // attached activity.
                ToastUtil.showToast(CamApplication.Instance(), ErrorProcessor.getErrorMsg(error));
            }
        });
    }

    /**
     * Works like shareAcceptButtonClicked but also sends the message's invite id. A successful
     * request here posts no RefreshEvent.
     */
    @Override
    public void requestShareButtonClicked(final OliveCamMessageAction.OliveCamMessageData.ResultEntity message, final int position) {
        ((BaseActivity) mAttachedContext).showLoadingDialog();

        String userName = GlobalSessionManager.getInstance().getUserName();
        String areaCode = GlobalSessionManager.getInstance().getAreaCode();
        mShareMessageAction.requestAskForWatchShare(userName, areaCode, message.getDeviceId(),
                message.getInviteId(), true, new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData data) {
                        ((BaseActivity) mAttachedContext).dismissLoadingDialog();

                        message.setShareState(1);
                        mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                            @Override
                            public void onFinished(boolean success) {
                                mRecyclerAdapter.updateShareViewState(position);
                            }
                        }));
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        ((BaseActivity) mAttachedContext).dismissLoadingDialog();
                        if (error instanceof HttpDataError) {
                            message.setShareState(-2);
                            mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                                @Override
                                public void onFinished(boolean success) {
                                    mRecyclerAdapter.updateShareViewState(position);
                                }
                            }));
                        }
                        ToastUtil.showToast(CamApplication.Instance(), ErrorProcessor.getErrorMsg(error));
                    }
                });
    }

    @Override
    public void replyItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity message, boolean isToCamera) {
        message.setIsRead(1);
        mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, null));
        // The message is always marked read. Only the camera path opens the personal camera screen
        // and posts a RefreshEvent.
        if (isToCamera) {
            ShareCameraActivity.launchPersonalCamera(mAttachedContext,
                    message.getDeviceId(), "", 0, 0, "", false, false, false, true);
            EventBus.getDefault().post(new RefreshEvent(true));
        }
    }


    /**
     * On success this works like the share handlers and posts a RefreshEvent. On failure, a null
     * error or any error that is not an HttpDataError returns at once, with no toast and no state
     * change.
     */
    @Override
    public void verifyAcceptButtonClicked(final OliveCamMessageAction.OliveCamMessageData.ResultEntity message, final int position) {
        ((BaseActivity) mAttachedContext).showLoadingDialog();
        mShareMessageAction.requestVerifyForWatch(message.getDeviceId(), message.getInviteId(),
                new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData data) {
                        ((BaseActivity) mAttachedContext).dismissLoadingDialog();
                        message.setShareState(1);
                        mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                            @Override
                            public void onFinished(boolean success) {
                                mRecyclerAdapter.updateShareViewState(position);
                            }
                        }));
                        EventBus.getDefault().post(new RefreshEvent(true));
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        ((BaseActivity) mAttachedContext).dismissLoadingDialog();


                        if (null == error || !(error instanceof HttpDataError)) {
                            return;
                        }

                        //粉丝数超过上限
                        if (((HttpDataError) error).getErrorCode() == 1220037) {
                            final NormalSelectDialog mNormalSelectDialog = new NormalSelectDialog();
                            mNormalSelectDialog.setNormalSelectDialog(R.string.olivecam_fans_too_much_title, R.string.olivecam_fans_too_much_detail, R.string.olivecam_fans_too_much_confim, R.string.olivecam_fans_too_much_cancel, new NormalSelectDialog.OnNormalSelectListener() {
                                        @Override
                                        public void OnNormalSelectConfirm() {
                                            FansManangerActivity.start(getActivity(), message.getDeviceId());
                                            mNormalSelectDialog.dismiss();
                                        }

                                        @Override
                                        public void OnNormalSelectCancel() {
                                        }
                                    }
                            );
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ft.add(mNormalSelectDialog, "mNormalAlertDialog");
                            // commitAllowingStateLoss lets the dialog be added even if this
                            // network callback runs after the activity has saved its state.
                            ft.commitAllowingStateLoss();
                        } else {

                            ToastUtil.showToast(CamApplication.Instance(), ErrorProcessor.getErrorMsg(error));
                            message.setShareState(-2);
                            mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, new UpdateRunnable.OnFinishedListener() {
                                @Override
                                public void onFinished(boolean success) {
                                    mRecyclerAdapter.updateShareViewState(position);
                                }
                            }));
                        }
                    }
                });
    }

    @Override
    public void verifyReplfyItemClicked(OliveCamMessageAction.OliveCamMessageData.ResultEntity message) {
        // The message is marked read and saved in the background, then the public camera screen
        // opens for its device.
        message.setIsRead(1);
        mExecutorService.execute(new UpdateRunnable(mMessageDAO, mMainHandler, message, null));
        PublicCameraActivity.launchPersonalCamera(mAttachedContext, message.getDeviceId(), null);
    }

    /**
     * A static nested class keeps no reference to the fragment. It updates one message on a worker
     * thread and posts the boolean result through the handler. The listener may be null.
     */
    private static class UpdateRunnable implements Runnable{
        OliveCamMessageDAO mMessageDAO;
        Handler mMainHandler;
        OliveCamMessageAction.OliveCamMessageData.ResultEntity mMessage;
        OnFinishedListener mListener;
        public UpdateRunnable(OliveCamMessageDAO messageDAO, Handler mainHandler, OliveCamMessageAction.OliveCamMessageData.ResultEntity message, OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessage = message;
            mListener = listener;
        }
        @Override
        public void run() {
            final boolean success = mMessageDAO.updateMessage(mMessage);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(success);
                    }
                }
            });
        }
        interface OnFinishedListener {
            void onFinished(boolean success);
        }
    }

    /**
     * Reads up to LOAD_COUNT rows keyed by a message time. The same query serves the first page,
     * with a time of 0, and later pages, with the oldest shown time.
     */
    private static class ReadRunnable implements Runnable{
        OliveCamMessageDAO mMessageDAO;
        Handler mMainHandler;
        long mLastMessageTime;
        OnFinishedListener mListener;
        public ReadRunnable(OliveCamMessageDAO messageDAO, Handler mainHandler, long lastMessageTime, OnFinishedListener listener ) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mLastMessageTime = lastMessageTime;
            mListener = listener;
        }
        @Override
        public void run() {
            final ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages = mMessageDAO.selectMessagesByTimeWithLimit(mLastMessageTime, LOAD_COUNT);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(messages);
                    }
                }
            });
        }
        interface OnFinishedListener {
            void onFinished(ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages);
        }
    }

    /**
     * insertMessages returns no status that is used here, so the listener always receives true.
     */
    private static class WriteRunnable implements Runnable{
        OliveCamMessageDAO mMessageDAO;
        Handler mMainHandler;
        ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> mMessages;
        OnFinishedListener mListener;
        public WriteRunnable(OliveCamMessageDAO messageDAO, Handler mainHandler, ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages, OnFinishedListener listener ) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessages = messages;
            mListener = listener;
        }
        @Override
        public void run() {
            mMessageDAO.insertMessages(mMessages);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(true);
                    }
                }
            });
        }
        interface OnFinishedListener {
            void onFinished(boolean writeStatus);
        }
    }
    /**
     * A null list deletes every stored message. Otherwise each message is deleted by its pair of
     * subtype and message time, so an empty list deletes nothing.
     */
    private static class DeleteRunnable implements Runnable {
        OliveCamMessageDAO mMessageDAO;
        Handler mMainHandler;
        ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> mMessages;
        OnFinishedListener mListener;
        public DeleteRunnable(OliveCamMessageDAO messageDAO, Handler mainHandler, ArrayList<OliveCamMessageAction.OliveCamMessageData.ResultEntity> messages, OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessages = messages;
            mListener = listener;
        }
        @Override
        public void run() {
            if (mMessages == null) {
                mMessageDAO.deleteAll();
            } else {
                for (int i = 0; i < mMessages.size(); i++) {
                    OliveCamMessageAction.OliveCamMessageData.ResultEntity message = mMessages.get(i);
                    mMessageDAO.deleteMessage(message.getSubType(), message.getMessageTime());
                }
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(true);
                    }
                }
            });
        }
        interface OnFinishedListener {
            void onFinished(boolean success);
        }
    }

}
