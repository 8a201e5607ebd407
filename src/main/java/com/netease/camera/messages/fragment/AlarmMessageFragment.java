/*
 * Shows alarm messages in a three-column grid, backed by the server and by a local database cache.
 * A pull-down refresh asks the server for the newest LOAD_COUNT messages. On success it records
 * the newest time, clears the alarm notification, saves the rows and displays them. On failure or
 * an empty reply it shows what the database holds instead. Loading more pages reads only the
 * database, using mLastMessageTime as a cursor. Database work runs on a cached thread pool through
 * four static Runnables that post their results back through mMainHandler. Deletions are marked
 * locally, sent to the server, and either removed or kept flagged for a later resend by
 * checkHasAlarmDeletedMessageNeedToSendServer.
 */
package com.netease.camera.messages.fragment;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.database.DatabaseHelper;
import com.netease.camera.global.datainfo.DefaultData;
import com.netease.camera.global.http.volley.ErrorProcessor;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.state.EventTrackerImpl;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.global.view.refresh.BGARefreshLayout;
import com.netease.camera.loginRegister.event.RefreshActivityOrFragmentEvent;
import com.netease.camera.messages.action.AlarmMessageAction;
import com.netease.camera.messages.activity.MessageActivity;
import com.netease.camera.messages.adapter.AlarmMessageAdapter;
import com.netease.camera.messages.databases.AlarmMessageDAO;
import com.netease.camera.pushNotification.receiver.MessageBroadcastReceiver;
import com.netease.camera.redPoint.manager.RedPointManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlarmMessageFragment extends BaseMessageFragment implements BGARefreshLayout.BGARefreshLayoutDelegate,
        AlarmMessageAdapter.AlarmMessageAdapterDelegate {
    private EventTrackerImpl eventTracker = new EventTrackerImpl();
    /**
     * Set in onAttach; used for the grid layout manager, the adapter, toasts and the notification
     * service.
     */
    private Context mAttachedContext;
    /**
     * When set, toolbar and empty-state calls go to this parent fragment; otherwise they go to a
     * hosting MessageActivity, if there is one.
     */
    private MessageFragment mMessageFragment;
    private BGARefreshLayout mRefreshLayout;
    private RecyclerView mAlarmRecyclerView;
    private GridLayoutManager mGridLayoutManager; // 网格布局管理器

    private AlarmMessageAdapter mRecyclerAdapter;
    /**
     * Page size for both the server request and every database read; a page of exactly this size
     * is also what turns load-more on.
     */
    private static final int LOAD_COUNT = 20; // 本地和云端每次加载的数据量

    /** 是否已经进入可编辑状态 */
    boolean mIsEditable = false;
    /**
     * Becomes true only after a successful server refresh; callers read and reset it through the
     * accessors below.
     */
    private boolean hasRefreshedDataOnThisLogin = false;

    void setMessageFragment(MessageFragment messageFragment) {
        mMessageFragment = messageFragment;
    }

    /**
     * Kept across view re-creation, so onCreateView hands back the same hierarchy instead of
     * inflating again.
     */
    private View mRootView = null;
    /**
     * Guards the one-time wiring in onViewCreated, which matches the cached mRootView.
     */
    private boolean mIsAlreadyInit = false; // 初始化只执行一次

    private AlarmMessageAction mMessageAction = new AlarmMessageAction();
    /**
     * Bound to the looper of the thread that builds the fragment; every Runnable posts its result
     * through it, and cancel() clears all pending posts.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Time of the oldest message shown, which serves as the cursor for reading the next local
     * page; 0 means start from the newest.
     */
    private long mLastMessageTime = 0L;

    // 消息列表本地数据库操作
    private ExecutorService mExecutorService = Executors.newCachedThreadPool();
    /**
     * Shared by every Runnable of this fragment; the database is opened once, here in the
     * constructor.
     */
    private AlarmMessageDAO mMessageDAO;

    public AlarmMessageFragment() {
        super();
        mMessageDAO = new AlarmMessageDAO();
        mMessageDAO.openDataBase(DatabaseHelper.getInstance());
    }

    public boolean isHasRefreshedDataOnThisLogin() {
        return hasRefreshedDataOnThisLogin;
    }

    public void setHasRefreshedDataOnThisLogin(boolean hasRefreshedDataOnThisLogin) {
        this.hasRefreshedDataOnThisLogin = hasRefreshedDataOnThisLogin;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mAttachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Balances the register call in onCreateView, so a recreated view never registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates the base layout and the alarm content; later calls reuse
        // the cached root.
        if (mRootView == null) {
            mRootView = super.onCreateView(inflater, container, savedInstanceState);
            View contentView = inflater.inflate(R.layout.fragment_alarm_message, container, false);
            addContentView(contentView);
        }

        // Registers again on every view creation, because onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mIsAlreadyInit) {
            mIsAlreadyInit = true;
            mAlarmRecyclerView = (RecyclerView) view.findViewById(R.id.alarmMessage_recycleView);
            mGridLayoutManager = new GridLayoutManager(mAttachedContext, 3);
            mAlarmRecyclerView.setLayoutManager(mGridLayoutManager);

            mRefreshLayout = (BGARefreshLayout) view.findViewById(R.id.alarmMessage_refreshLayout);
            mRefreshLayout.setDelegate(this);

            showContentView();
            // Starting the refresh calls onBGARefreshLayoutBeginRefreshing, which calls
            // pullDownLoadData, so the first load happens here.
            mRefreshLayout.beginRefreshing();
        }
    }

    /**
     * EventBus 从登录界面返回消息
     */
    public void onEvent(RefreshActivityOrFragmentEvent event) {
        // If the user is logged in, the content is shown; if not, requests are cancelled and both
        // spinners stop. IllegalStateException is ignored, since the views may no longer be
        // usable.
        try {
            if (GlobalSessionManager.getInstance().isLogined()) {
                showContentView();
            } else {
                cancel();
                mRefreshLayout.endRefreshing();
                mRefreshLayout.endLoadingMore();
            }
        } catch (IllegalStateException e) {
            // do nothing
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorViewBeginRefresh() {
        // A pull on the error page runs the same load as a pull on the list.
        pullDownLoadData();
    }

    // 界面已初始化时, 收到通知后重新刷新
    public void notificationComeRefresh() {
        // Before init the refresh layout is still null, but the first load in onViewCreated covers
        // that case.
        if (mIsAlreadyInit) {
            showContentView();
            mRefreshLayout.beginRefreshing();
        }
    }

    // 删除全部数据
    public void deleteAll() {
        // Reads through the DAO with cursor 0 and limit 0. Whatever list that returns is marked
        // and sent through deleteData, and then the empty page is shown.
        Runnable r = new ReadRunnable(mMessageDAO, mMainHandler, 0, 0, new ReadRunnable.OnFinishedListener() {
            @Override
            public void onFinished(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
                deleteData(messages);
                showErrorView(R.string.message_has_no_alarmMessage_titleTips,
                        R.string.message_has_no_alarmMessage_descriptionTips, R.drawable.icon_main_caveat_no_msg);
                mRecyclerAdapter = null;
            }
        });
        mExecutorService.execute(r);
    }

    public void cancel() {
        // Removing every handler message also drops database results that have not been delivered
        // yet, so their callbacks never run.
        mMessageAction.cancelRequest();
        mMainHandler.removeCallbacksAndMessages(null);
    }

    // 删除数据的方法
    public void deleteData(final ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
        // 通知后台删除数据
        for (int i = 0; i < messages.size(); i++) {
            AlarmMessageAction.AlarmMessageData.ResultEntity msg = messages.get(i);
            // The flag is set before the request so that, if the server call fails, UpdateRunnable
            // stores rows that are still marked deleted.
            msg.setIsDeleted(1);
        }
        mMessageAction.requestDeleteAlarmMessage(messages, GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(),
                new CommonResponseListener<DefaultData>() {
                    @Override
                    public void onSuccessListener(DefaultData commonData) {
                        // Once the server confirms, the rows are removed locally by their time.
                        Runnable r = new DeleteRunnable(mMessageDAO, mMainHandler, messages,
                                null);
                        mExecutorService.execute(r);
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        // On failure the rows stay in the database with the deleted flag, which is
                        // what the static resend check selects later.
                        Runnable r = new UpdateRunnable(mMessageDAO, mMainHandler, messages,
                                null);
                        mExecutorService.execute(r);
                    }
                });

        // Runs right after the request is sent, without waiting for the reply. If the adapter
        // holds no items, it shows the empty page, leaves edit mode and tells the host.
        if (mRecyclerAdapter.getItemCount() <= 0) {
            showErrorView(R.string.message_has_no_alarmMessage_titleTips,
                    R.string.message_has_no_alarmMessage_descriptionTips, R.drawable.icon_main_caveat_no_msg);
            mRecyclerAdapter = null;
            // The adapter was just cleared to null, so this call only resets the flag.
            setEditable(false);
            if (mMessageFragment != null) {
                mMessageFragment.setNoAlarmMessageState();
            } else if (getActivity() instanceof MessageActivity) {
                ((MessageActivity) getActivity()).setNoAlarmMessageState();
            }
        }
    }

    public boolean getEditable() {
        return mIsEditable;
    }

    /**
     * 响应Fragment的编辑事件, 设置当前界面为可编辑状态
     */
    public void setEditable(boolean isEditable) {
        mIsEditable = isEditable;
        // With no adapter only the flag is stored; the adapter is told only when it exists at the
        // time of this call.
        if (mRecyclerAdapter != null) {
            if (mIsEditable) {
                mRecyclerAdapter.editItems();
            } else {
                mRecyclerAdapter.cancelEditItems();
            }
        }
    }

    // 设置标题栏删除按钮可用状态
    private void setToolBarEditTextEnabled(boolean enabled) {
        if (mMessageFragment != null) {
            mMessageFragment.setToolBarRightViewEnabled(enabled);
        } else if (getActivity() instanceof MessageActivity) {
            ((MessageActivity) getActivity()).setToolBarRightEditTextEnabled(enabled);
        }
    }

    // 刷新数据时, 获取网络数据同时获取本地数据, 网络数据获取成功,则修改当前时间, 清除通知栏标记
    private void pullDownLoadData() {
        // When not logged in, both spinners stop and nothing is requested. Exceptions are ignored
        // because the views may not be bound yet.
        if (!GlobalSessionManager.getInstance().isLogined()) {
            try {
                mRefreshLayout.endRefreshing();
                onErrorViewEndRefresh();
            } catch (Exception e) {
            }
            return;
        }
        // Asks for the newest LOAD_COUNT messages, starting from time 0.
        mMessageAction.requestAlarmMessageData(GlobalSessionManager.getInstance().getUserName(),
                GlobalSessionManager.getInstance().getAreaCode(), 0L, LOAD_COUNT,
                new CommonResponseListener<AlarmMessageAction.AlarmMessageData>() {
                    @Override
                    public void onSuccessListener(
                            AlarmMessageAction.AlarmMessageData alarmMessageData) {
                        mRefreshLayout.endRefreshing();
                        onErrorViewEndRefresh();
                        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> list = alarmMessageData
                                .getResult();
                        pullRefreshSuccessProcessor(list, null);
                        setHasRefreshedDataOnThisLogin(true);

                    }

                    @Override
                    public void onFailedListener(VolleyError volleyError) {
                        mRefreshLayout.endRefreshing();
                        onErrorViewEndRefresh();
                        // If nothing is displayed yet, the failure goes through the processor with
                        // a null list: the database is read, and the error shows only if the
                        // database is empty too. Otherwise the current list stays and only a toast
                        // appears.
                        if (mRecyclerAdapter == null) {
                            // error info process
                            pullRefreshSuccessProcessor(null, volleyError);
                        } else {
                            if (mAttachedContext != null) {
                                ToastUtil.showToast(mAttachedContext, ErrorProcessor.getErrorMsg(volleyError));
                            }
                        }
                    }
                });
    }

    /**
     * 将获取到的数据处理成数据源, 作为RecyclerView的dataList
     */
    private void pullRefreshSuccessProcessor(
            final ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> netList,
            final VolleyError error) {
        // The list is treated as newest first: index 0 gives the red-point time, and the last
        // element later gives the cursor.
        if (netList != null && netList.size() > 0) {
            // 1. 更新当前时间
            RedPointManager.getInstance().updateAlarmMessageTime(netList.get(0).getTime());

            // 网络数据返回时, 清除通知栏标记
            NotificationManager notificationManager = (NotificationManager) mAttachedContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Clears the alarm notification only when the server actually returned messages.
            notificationManager.cancel(MessageBroadcastReceiver.gifNotificationId);

            // 2. 保存数据
            // 2-1 如果拿到的网络数据小于LOAD_COUNT, 说明是所有的数据, 需要全部保存到数据库中
            if (netList.size() < LOAD_COUNT) {
                Runnable r1 = new WriteRunnable(mMessageDAO, mMainHandler, netList,
                        new WriteRunnable.OnFinishedListener() {
                            @Override
                            public void onFinished(boolean isSuccess) {
                                // 将网络数据写入本地后, 数据库的数据比刚得到的数据多, 则此时再读取一次本地数据, 统一两边的数据
                                // 但是本地的数据需要保持一定的数量, 所以, 在此只取LOAD_COUNT个数据来显示
                                Runnable r_bd = new ReadRunnable(mMessageDAO, mMainHandler, 0, LOAD_COUNT,
                                        new ReadRunnable.OnFinishedListener() {
                                            @Override
                                            public void onFinished(
                                                    ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
                                                pullDownRefreshShowWithData(messages, null);
                                            }
                                        });
                                mExecutorService.execute(r_bd);
                            }
                        });
                mExecutorService.execute(r1);
            } else {
                // 刷新列表和数据库分别同时执行

                // 刷新列表时, 取netList的LOAD_COUNT个数据显示刷新
                ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages = new ArrayList<>(netList
                        .subList(0, LOAD_COUNT));
                pullDownRefreshShowWithData(messages, null);

                // 更新数据库时, 要保存本次请求的所有数据
                Runnable r = new WriteRunnable(mMessageDAO, mMainHandler, netList,
                        new WriteRunnable.OnFinishedListener() {
                            @Override
                            public void onFinished(boolean isSuccess) {
                            }
                        });
                mExecutorService.execute(r);
            }

        } else {
            // 获取到的网络数据为空, 或者失败, 均以本地数据代替填充
            Runnable r = new ReadRunnable(mMessageDAO, mMainHandler, 0, LOAD_COUNT,
                    new ReadRunnable.OnFinishedListener() {
                        @Override
                        public void onFinished(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
                            pullDownRefreshShowWithData(messages, error);
                        }
                    });
            mExecutorService.execute(r);
        }
    }

    /**
     * 将获取到的数据处理成数据源, 作为RecyclerView的dataList
     *
     * @param error
     *            两种错误, 是真的没数据和网络连接或请求失败 还有本地没有数据, 要显示error
     */
    private void pullDownRefreshShowWithData(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> list,
                                             VolleyError error) {
        // For an empty list, a server error shows its message with the default image (0 picks the
        // fallback); without an error, the no-alarm page is shown. In both cases the toolbar
        // delete button is disabled.
        if (list == null || list.size() == 0) {
            if (error != null) {
                String tips = ErrorProcessor.getErrorMsg(error);
                showErrorView(null, tips, 0);
            } else {
                showErrorView(R.string.message_has_no_alarmMessage_titleTips,
                        R.string.message_has_no_alarmMessage_descriptionTips, R.drawable.icon_main_caveat_no_msg);
            }
            setToolBarEditTextEnabled(false);
            return;
        }
        showContentView();

        // Points the cursor at the oldest message in this batch.
        mLastMessageTime = list.get(list.size() - 1).getTime();
        // The first display creates the adapter. Load-more is enabled only for a full page, so 20
        // items turn it on and 13 leave it off.
        if (mRecyclerAdapter == null) {
            mRecyclerAdapter = new AlarmMessageAdapter(mAttachedContext, this, list);
            mRecyclerAdapter.setLayoutManager(mGridLayoutManager);
            mAlarmRecyclerView.setAdapter(mRecyclerAdapter);
            if (list.size() == LOAD_COUNT) {
                mRecyclerAdapter.setIsNeedLoadMore(true);
            }

        } else {
            // When the adapter reports false, load-more is not touched and the cursor is taken
            // from the adapter's own last message instead of from this list.
            boolean needAddAutoLoad = mRecyclerAdapter.pullDownRefreshData(list);
            if (needAddAutoLoad && list.size() == LOAD_COUNT) {
                mRecyclerAdapter.setIsNeedLoadMore(true);
            }
            // 否则以适配器中最后一条消息的时间为准
            if (!needAddAutoLoad) {
                mLastMessageTime = mRecyclerAdapter.getLastMessageTime();
            }
        }

        setToolBarEditTextEnabled(true);

    }

    // 上拉加载更多
    private void pushUpLoadMoreData() {
        // Reads the next page from the database only, starting at the cursor. An empty result
        // passes hasMore=false to the adapter.
        Runnable r = new ReadRunnable(mMessageDAO, mMainHandler, mLastMessageTime, LOAD_COUNT,
                new ReadRunnable.OnFinishedListener() {
                    @Override
                    public void onFinished(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
                        boolean hasMore = false;
                        if (messages.size() > 0) {
                            // Moves the cursor to the oldest row just read, so the next page
                            // continues after it.
                            mLastMessageTime = messages.get(messages.size() - 1).getTime();
                            hasMore = true;
                        }
                        mRecyclerAdapter.endLoadMore(messages, hasMore);
                        mRefreshLayout.endLoadingMore();
                    }
                });
        mExecutorService.execute(r);
    }

    @Override
    public void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout) {
        pullDownLoadData();
    }

    @Override
    public boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout) {
        // The return value tells the refresh layout whether a load began; it is false when there
        // is no adapter or the adapter wants no more.
        if (mRecyclerAdapter != null && mRecyclerAdapter.getIsNeedLoadMore()) {
            pushUpLoadMoreData();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void itemClickedListener(AlarmMessageAction.AlarmMessageData.ResultEntity message) {
        // Marks the message read in memory and saves it in the background; no callback is needed.
        message.setIsRead(1);

        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages = new ArrayList<>();
        messages.add(message);

        Runnable r = new UpdateRunnable(mMessageDAO, mMainHandler, messages, null);
        mExecutorService.execute(r);
    }

    @Override
    public void deleteDataListener(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages) {
        deleteData(messages);
    }

    /**
     * Static, so it can run without a fragment; it opens its own DAO and returns early when there
     * is no user name.
     */
    public static void checkHasAlarmDeletedMessageNeedToSendServer() {
        final String userName = GlobalSessionManager.getInstance().getUserName();
        final String areaCode = GlobalSessionManager.getInstance().getAreaCode();
        if (userName == null) {
            return;
        }
        final AlarmMessageDAO messageDAO = new AlarmMessageDAO();
        messageDAO.openDataBase(DatabaseHelper.getInstance());

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on a new thread. Only a non-empty result leads to a server
                // request.
                final ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages = messageDAO
                        .selectAllDeletedMessages();
                if (messages.size() > 0) {
                    new AlarmMessageAction().requestDeleteAlarmMessage(messages, userName, areaCode,
                            new CommonResponseListener<DefaultData>() {
                                @Override
                                public void onSuccessListener(DefaultData data) {
                                    // The rows are removed on a new thread instead of on the
                                    // callback thread, once per message time.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            for (int i = 0; i < messages.size(); i++) {
                                                AlarmMessageAction.AlarmMessageData.ResultEntity msg = messages
                                                        .get(i);
                                                messageDAO.deleteMessage(msg.getTime());
                                            }
                                        }
                                    }).start();
                                }

                                // On failure the rows stay flagged, so the next call of this
                                // method sends them again.
                                @Override
                                public void onFailedListener(VolleyError error) {
                                }
                            });
                }
            }
        }).start();
    }

    /**
     * Saves changed rows on a worker thread, then reports the DAO's result on the handler's
     * thread. The nested classes are static, so each holds only what its constructor receives.
     */
    private static class UpdateRunnable implements Runnable {
        AlarmMessageDAO mMessageDAO;
        Handler mMainHandler;
        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> mMessages;
        OnFinishedListener mListener;

        public UpdateRunnable(AlarmMessageDAO messageDAO, Handler mainHandler,
                ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages, OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessages = messages;
            mListener = listener;
        }

        @Override
        public void run() {
            final boolean isSuccess = mMessageDAO.updateMessages(mMessages);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onFinished(isSuccess);
                    }
                }
            });
        }

        interface OnFinishedListener {
            void onFinished(boolean isSuccess);
        }
    }

    private static class DeleteRunnable implements Runnable {
        AlarmMessageDAO mMessageDAO;
        Handler mMainHandler;
        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> mMessages;
        OnFinishedListener mListener;

        public DeleteRunnable(AlarmMessageDAO messageDAO, Handler mainHandler,
                ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages, OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessages = messages;
            mListener = listener;
        }

        @Override
        public void run() {
            // A null list means every row is deleted; otherwise each row is deleted by its time.
            if (mMessages == null) {
                mMessageDAO.deleteAll();
            } else {
                for (int i = 0; i < mMessages.size(); i++) {
                    AlarmMessageAction.AlarmMessageData.ResultEntity msg = mMessages.get(i);
                    mMessageDAO.deleteMessage(msg.getTime());
                }
            }
            // Always reports true, whatever the DAO did.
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
            void onFinished(boolean isSuccess);
        }
    }

    private static class WriteRunnable implements Runnable {
        AlarmMessageDAO mMessageDAO;
        Handler mMainHandler;
        ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> mMessages;
        OnFinishedListener mListener;

        public WriteRunnable(AlarmMessageDAO messageDAO, Handler mainHandler,
                ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages, OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessages = messages;
            mListener = listener;
        }

        @Override
        public void run() {
            // Inserts all messages given and reports true regardless of the outcome.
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
            void onFinished(boolean isSuccess);
        }
    }

    /**
     * Reads up to mMessageCount rows starting at mLastMessageTime on a worker thread, then hands
     * the list to the listener on the handler's thread.
     */
    private static class ReadRunnable implements Runnable {
        AlarmMessageDAO mMessageDAO;
        Handler mMainHandler;
        long mLastMessageTime;
        int mMessageCount;
        OnFinishedListener mListener;

        public ReadRunnable(AlarmMessageDAO messageDAO, Handler mainHandler, long lastMessageTime, int messageCount,
                OnFinishedListener listener) {
            mMessageDAO = messageDAO;
            mMainHandler = mainHandler;
            mMessageCount = messageCount;
            mLastMessageTime = lastMessageTime;
            mListener = listener;
        }

        @Override
        public void run() {
            // The query runs off the main thread; only the delivery is posted, so the listener can
            // touch views safely.
            final ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages = mMessageDAO
                    .selectMessagesByTimeWithLimit(mLastMessageTime, mMessageCount);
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
            void onFinished(ArrayList<AlarmMessageAction.AlarmMessageData.ResultEntity> messages);
        }
    }
}
