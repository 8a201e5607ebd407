/*
 * Keeps one WebSocket connection to a relay server and uses it to send JSON requests to a single
 * camera device, turning the replies into listener callbacks. The server URL is fetched once over
 * HTTP and kept in a static field. connectToServerStep2 then opens the socket, creating its own
 * SSL socket for wss URLs, and onOpen starts a sending thread, a timeout thread and a periodic
 * ping on mMainHandler. The request methods build message maps that sendMessage places in
 * waitingRequestQueue. The sending thread first asks for a session whenever sessionId is null,
 * then sends retried and waiting requests, recording each one in runningRequestMap and
 * runningDelayQueue. Replies are parsed on the UI thread, which clears the matching request and
 * dispatches on cmd and content code, while the timeout thread moves unanswered requests into
 * retryRequestQueue.
 */
package com.netease.camera.sdFlvReplay.websocketAction;

import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.interfaces.CommonResponseListener;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.LanguageUtil;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.sdFlvReplay.action.GetWsTransferUrlAction;
import com.netease.camera.sdFlvReplay.interfaces.IRetriveDataByWebSocket;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketErrorListener;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketResponseListener;
import com.netease.camera.sdFlvReplay.interfaces.WebsocketTimeoutRetryLimitListener;
import com.netease.camera.sdFlvReplay.model.GetWsServerUrlResultData;
import com.netease.camera.sdFlvReplay.model.WS_6001_model;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.camera.sdFlvReplay.model.WS_7003_model;
import com.netease.camera.sdFlvReplay.model.WS_7005_model;
import com.netease.camera.sdFlvReplay.model.WS_7006_model;
import com.netease.camera.sdFlvReplay.utils.RetriveCameraFlvDataUtils;

import java.net.URI;
import java.nio.channels.NotYetConnectedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;

/**
 * A new instance starts connecting from its constructor, so the listeners passed in may be called
 * back asynchronously from then on, either from the UI thread or from this class's worker threads.
 */
public class CameraSdWebsocketCommunicator implements IRetriveDataByWebSocket {
    public static final String DEBUG_TAG = "CamSdWsCommuTag";
    private BaseActivity mActivity;
    /**
     * Static, so it is shared by every instance: once one communicator has fetched the URL, later
     * ones skip the HTTP lookup and go straight to connectToServerStep2. Nothing in this class
     * clears it.
     */
    private static String mWsServerUrl = null;
    /**
     * Set by closeConnection so that the onClose caused by our own close() does not report
     * ERR_CONNECTION_LOST; onClose resets it to false after checking it.
     */
    boolean closeConnectionByUser = false;
    //为了获取wss连接方式
    private GetWsTransferUrlAction mGetWsTransferUrlAction;
    private WebSocketClient mMyWsClient;
    private WebsocketErrorListener mWebsocketErrorListener;
    private WebsocketResponseListener mWebsocketResponseListener;
    private WebsocketTimeoutRetryLimitListener mWebsocketTimeoutRetryLimitListener;
    /**
     * Set to true on open, on every pong and on every message, and set back to false in onClose.
     */
    private Boolean successInited = false;

    private SendMessageLoopThread mSendMessageLoopThread;
    private CheckRequestTimeoutThread mCheckRequestTimeoutThread;

    private String wsuri;
    /**
     * Null means there is no session: the send loop then issues a connect request. It is set from
     * a connect reply with code 200 and cleared by a close reply, a 405 send error, a failed
     * connect reply and closeConnection. Each outgoing message copies the value current when it is
     * built.
     */
    private String sessionId = null;

    /** 以下参数用于构建连接 */
    private String destDeviceId;
    /**
     * Sent as destType in the session connect message.
     */
    private String destClientType = "qingguo";

    /**
     * Keeps connectToServerStep2 from starting overlapping attempts, and stops the send loop from
     * triggering its own reconnect while an attempt is running. Every outcome clears it: onOpen,
     * onClose, onError and each failure path.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * The send loop flips this with compareAndSet, so only one session request is built per period
     * without a session. It is cleared again by onOpen and by every connect reply.
     */
    private AtomicBoolean isBuildingSession = new AtomicBoolean(false);
    /**
     * Single slot rather than a queue: a newer session request overwrites one that has not been
     * sent yet, and the send loop drains this slot before any queued request.
     */
    private OliveWsRequest latestBuildOrCloseSessionRequest = null;
    private Handler mMainHandler = new Handler();
    /**
     * Delay before the first ping after the socket opens; PingRunnable spaces the later pings 20
     * seconds apart.
     */
    private long pingInterval = 3 * 1000;
    private PingRunnable mPingRunnable;

    /**
     * Newly submitted requests. The send loop takes from it only when retryRequestQueue is empty.
     * Each of the two queues is also used as its own lock.
     */
    private final BlockingQueue<OliveWsRequest> waitingRequestQueue
            = new LinkedBlockingQueue<OliveWsRequest>();
    /**
     * Requests that timed out or failed to send, waiting to be sent again ahead of anything in
     * waitingRequestQueue.
     */
    private final BlockingQueue<OliveWsRequest> retryRequestQueue
            = new LinkedBlockingQueue<OliveWsRequest>();
    /**
     * One lock guards runningRequestMap and runningDelayQueue together, so the two always hold the
     * same in-flight requests.
     */
    private Object runningItemsLock = new Object();
    /**
     * Requests that were sent and still await a reply, keyed by reqId. handleJsonResponse and the
     * timeout thread both use presence in this map to decide whether a request is still
     * outstanding.
     */
    private final Map<String, OliveWsRequest> runningRequestMap
            = new HashMap<String, OliveWsRequest>();
    /**
     * The same in-flight requests, ordered by their remaining delay; DelayQueue.take in the
     * timeout thread hands out only those whose delay has run out.
     */
    private DelayQueue<OliveWsRequest> runningDelayQueue = new DelayQueue<OliveWsRequest>();

    private Random mRandom = new Random();
    //服务器推送的录像文件列表
    private List<WS_7001_model.DaysRecordListEntity.FileInfoEntiry> recordList;

    /**
     * Date-time pattern chosen in initTimeFormat according to the UI language.
     */
    private SimpleDateFormat zeroTimeFormat;

    public CameraSdWebsocketCommunicator(String devId,
                                                  BaseActivity baseActivity,
                                                  WebsocketErrorListener errorListener,
                                                  WebsocketResponseListener respListener,
                                                  WebsocketTimeoutRetryLimitListener
                                                          websocketTimeoutRetryLimitListener) {
        // The format and all fields are set before connecting because the connection callbacks
        // read the activity and the listeners.
        initTimeFormat();
        this.destDeviceId = devId;
        this.mActivity = baseActivity;
        this.mWebsocketErrorListener = errorListener;
        this.mWebsocketResponseListener = respListener;
        this.mWebsocketTimeoutRetryLimitListener = websocketTimeoutRetryLimitListener;
        // Returns at once; success or failure is reported later through the listeners.
        connectToServerStep1();
    }

    private void initTimeFormat() {
        String currentLanguage = LanguageUtil.getLanguage();
        // For language "zh" the pattern is year-month-day; any other language gets month/day/year,
        // both with a 24-hour time.
        if (currentLanguage.equals("zh")) {
            zeroTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            zeroTimeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        }
    }

    /**
     * @param request 检查的请求
     * @param runningQueueFlag 是否需要检查正在执行的队列
     * @param retryQueueFlag   是否需要检查等待重发的队列
     * @param waitingQueueFlag 是否需要检查正在等待的队列
     * @return 【1】：请求存在于【正在执行队列】中
     *         【2】：请求存在于【等待重发队列】中
     *         【3】：请求存在于【等待执行队列】中
     *         【-1】：请求不存在
     */
    private int checkRequestExistInAnyQueue(OliveWsRequest request,
                                            boolean runningQueueFlag,
                                            boolean retryQueueFlag,
                                            boolean waitingQueueFlag) {
        // Returns at the first match, testing the running, retry and waiting queues in that order.
        // A match is either the same reqId or the same non-null content filePath. Example: two
        // data requests for file F with start 0 and start 500 share a filePath, so the second is
        // reported as existing. Messages without a filePath (file list, delete, stop push,
        // session) match only by reqId.
        int existFlag = -1;
        if (runningQueueFlag) {
            // The running side is checked through runningDelayQueue rather than runningRequestMap,
            // under the same lock that guards both.
            synchronized (runningItemsLock) {
                for (OliveWsRequest temp : runningDelayQueue) {
                    String id = getContentFilePath(request);
                    String itemId = getContentFilePath(temp);
                    if (temp.getReqId().equals(request.getReqId()) || (itemId != null && itemId.equals(id))) {
                        existFlag = 1;
                        return existFlag;
                    }
                }
            }
        }
        if (retryQueueFlag) {
            synchronized (retryRequestQueue) {
                for (OliveWsRequest temp : retryRequestQueue) {
                    String id = getContentFilePath(request);
                    String itemId = getContentFilePath(temp);
                    if (temp.getReqId().equals(request.getReqId()) || (itemId != null && itemId.equals(id))) {
                        existFlag = 2;
                        return existFlag;
                    }
                }
            }
        }
        if (waitingQueueFlag) {
            synchronized (waitingRequestQueue) {
                for (OliveWsRequest temp : waitingRequestQueue) {
                    String id = getContentFilePath(request);
                    String itemId = getContentFilePath(temp);
                    if (temp.getReqId().equals(request.getReqId()) || (itemId != null && itemId.equals(id))) {
                        existFlag = 3;
                        return existFlag;
                    }
                }
            }
        }
        return existFlag;
    }

    /**
     * Only requestFileDataByCameraSdFileName puts a filePath in the content, so every other
     * message yields null here, and so does a message without content.
     */
    private static String getContentFilePath(OliveWsRequest request) {
        Map content = (Map) request.getMsgMap().get("content");
        return content == null ? null : (String) content.get("filePath");
    }

    private void debugLogInfo(String msg) {
        Log.d(DEBUG_TAG, msg);
    }

    /**
     * Posts itself again every 20 seconds on mMainHandler. The loop therefore runs until
     * removeCallbacksAndMessages(null) is called in onClose, onError, closeConnection or after a
     * failed connect.
     */
    private class PingRunnable implements Runnable {

        @Override
        public void run() {
            sendPing();
            mMainHandler.postDelayed(this, 20 * 1000);
        }
    }

    // 心跳
    private void sendPing() {
        // 构造数据包并发送
        FramedataImpl1 frame = FramedataImpl1.get(Framedata.Opcode.PING);
        // A single unfragmented ping frame; the server's pong comes back through onWebsocketPong.
        frame.setFin(true);
        // After onClose or closeConnection has nulled the client, the ping is skipped, but the
        // runnable still schedules its next run unless the handler's callbacks were removed.
        if (mMyWsClient != null) {
            mMyWsClient.sendFrame(frame);
        }
    }

    private void onPong() {
        debugLogInfo("get pong");
    }

    public void connectToServerStep1() {
        // The HTTP lookup runs only while the shared URL is empty; otherwise this goes directly to
        // opening the socket.
        if (TextUtils.isEmpty(mWsServerUrl)) {
            debugLogInfo("mWsServerUrl is empty, now to call getWebSocketServerUrl()");
            // Created only on this path, just before getWebSocketServerUrl, which relies on it
            // being non-null.
            mGetWsTransferUrlAction = new GetWsTransferUrlAction();
            getWebSocketServerUrl();
        } else {
            connectToServerStep2();
        }
    }

    private void getWebSocketServerUrl() {
        // Runs on the UI thread because it shows the loading dialog. Both result callbacks dismiss
        // that dialog through runOnUiThread before they act on the result.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showLoadingDialog();
                mGetWsTransferUrlAction.requestWsUrl(new CommonResponseListener<GetWsServerUrlResultData>() {
                    @Override
                    public void onSuccessListener(GetWsServerUrlResultData object) {
                        debugLogInfo("getWebSocketServerUrl onSuccessListener: object.getMessage() = " + object.getMessage()
                                + "\nobject.getCode() = " + object.getCode() + "\nobject.getResult() = " + object.getResult());
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.dismissLoadingDialog();
                            }
                        });
                        // A response counts as success only with code 200 and a non-empty result.
                        // Any other response is reported as ERR_CONNECTION_LOST, just like a
                        // network failure, and no connection is attempted.
                        if (object == null || object.getCode() != 200 || TextUtils.isEmpty(object.getResult())) {
                            debugLogInfo("getWebSocketServerUrl() failed in onSuccessListener");
                            if (mWebsocketErrorListener != null) {
                                mWebsocketErrorListener.onConnectionSessionError(
                                        WebsocketErrorListener.ConnectionSessionErrorCode.ERR_CONNECTION_LOST);
                            }
                        } else {
                            debugLogInfo("getWebSocketServerUrl() success");
                            // Stored in the static field, so every later communicator reuses this
                            // URL.
                            mWsServerUrl = object.getResult();
                            connectToServerStep2();
                        }
                    }

                    @Override
                    public void onFailedListener(VolleyError error) {
                        debugLogInfo("getWebSocketServerUrl() failed in onFailedListener");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.dismissLoadingDialog();
                            }
                        });
                        if (mWebsocketErrorListener != null) {
                            mWebsocketErrorListener.onConnectionSessionError(
                                    WebsocketErrorListener.ConnectionSessionErrorCode.ERR_CONNECTION_LOST);
                        }
                    }
                });
            }
        });
    }

    private void connectToServerStep2() {
        Log.w(DEBUG_TAG, "enter connectToServerStep2");
        // A second caller returns here while an attempt is running; only a finished attempt clears
        // the flag.
        if (isConnecting.get()) {
            return;
        }
        // An open client means there is nothing to do, so the flag is left cleared.
        if (mMyWsClient != null && mMyWsClient.isOpen()) {
            isConnecting.set(false);
            return;
        }
        isConnecting.set(true);
        // 这里的地址填客户端允许连接的服务器地址
        wsuri = mWsServerUrl;
        try {
            // 可以在连接时传一些参数，连接成功之后可以使用
            Map<String, String> params = new HashMap<>();
            params.put("clientType", "app");
            params.put("id", GlobalSessionManager.getInstance().getOpenId());
            params.put("sign", RegisterLoginPrefeHelper.getLastLoginCookie(CamApplication.Instance()));
            params.put("deviceKey", CommonPrefeHelper.getDeviceId(
                    CamApplication.Instance().getApplicationContext()));

            // A fresh runnable for each attempt; onOpen schedules it once the socket is open.
            mPingRunnable = new PingRunnable();

            // 生成客户端对象
            mMyWsClient = new WebSocketClient(new URI(wsuri),
                    new Draft_10(), params, 0) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    // compareAndSet clears the flag only if it is still set, so a reset made
                    // elsewhere is not disturbed.
                    isConnecting.compareAndSet(true, false);

                    synchronized (successInited) {
                        successInited = true;
                    }

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mActivity != null) {
                                debugLogInfo("in connectToServerStep2-onOpen, now call mActivity.dismissLoadingDialog()");
                                mActivity.dismissLoadingDialog();
                                debugLogInfo("Status: Connected to " + wsuri);
                            }
                        }
                    });
                    // Threads left over from an earlier connection are told to stop before new
                    // ones start, so that only one send loop and one timeout loop read the shared
                    // queues.
                    if (mSendMessageLoopThread != null && mSendMessageLoopThread.isAlive()) {
                        Log.e(DEBUG_TAG, "in onOpen, mSendMessageLoopThread != null && mSendMessageLoopThread.isAlive(), "
                                + "now call mSendMessageLoopThread.quit().");
                        mSendMessageLoopThread.quit();
                    }
                    if (mCheckRequestTimeoutThread != null && mCheckRequestTimeoutThread.isAlive()) {
                        Log.e(DEBUG_TAG, "in onOpen, mCheckRequestTimeoutThread != null && mCheckRequestTimeoutThread.isAlive(), "
                                + "now call mCheckRequestTimeoutThread.quit().");
                        mCheckRequestTimeoutThread.quit();
                    }
                    // Cleared so that the new send loop may issue a session request. A session
                    // request lost with the old socket would otherwise keep the flag set and block
                    // any new one.
                    isBuildingSession.set(false);
                    mSendMessageLoopThread = new SendMessageLoopThread();
                    mSendMessageLoopThread.start();
                    mCheckRequestTimeoutThread = new CheckRequestTimeoutThread();
                    mCheckRequestTimeoutThread.start();

                    if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                        Log.e(DEBUG_TAG, "in onOpen, mActivity == null!!!");
                    } else {
                        // The first ping goes out pingInterval (3 seconds) after opening;
                        // PingRunnable then repeats every 20 seconds.
                        mMainHandler.postDelayed(mPingRunnable, pingInterval);
                    }
                }

                // 接收服务器返回的pong
                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    // Library hook for pong frames; it marks the link as alive and logs the pong
                    // on the UI thread.
                    if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                        Log.e(DEBUG_TAG, "in onWebsocketPong, mActivity == null!!!");
                        return;
                    }
                    synchronized (successInited) {
                        successInited = true;
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onPong();
                        }
                    });
                }

                @Override
                public void onMessage(final String message) {
                    // message就是接收到的消息
                    if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                        Log.e(DEBUG_TAG, "in onMessage, mActivity == null!!!");
                        return;
                    }
                    synchronized (successInited) {
                        successInited = true;
                    }

                    // Turns quoted JSON objects back into nested ones and single quotes into
                    // double quotes before parsing. Example: {"content":"{'code':'7001'}"} becomes
                    // {"content":{"code":"7001"}}.
                    final String parsedString = message
                            .replaceAll("\"\\{", "{")
                            .replaceAll("\\}\"", "}")
                            .replaceAll("'", "\"");
                    // Parsing and dispatch run on the UI thread, so listener callbacks and the
                    // clearing of answered requests both happen there.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            debugLogInfo("onMessage: " + parsedString);
                            handleJsonResponse(parsedString);
                        }
                    });
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    isConnecting.compareAndSet(true, false);

                    // With the client nulled, sendPing skips, isConnectionReady returns false and
                    // the next connectToServerStep2 builds a new client.
                    mMyWsClient = null;
                    // Stops the ping loop, together with anything else posted on this handler.
                    mMainHandler.removeCallbacksAndMessages(null);
                    if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                        Log.e(DEBUG_TAG, "in onClose, mActivity == null!!!");
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a close that closeConnection did not start is reported as a
                                // lost connection.
                                if (!closeConnectionByUser) {
                                    if (mWebsocketErrorListener != null) {
                                        mWebsocketErrorListener.onConnectionSessionError(
                                                WebsocketErrorListener.ConnectionSessionErrorCode.ERR_CONNECTION_LOST);
                                    }
                                }
                                closeConnectionByUser = false;

                                successInited = false;
                                debugLogInfo("与服务器的连接已断开. \ncode: " + code
                                        + "\nreason: " + reason
                                        + "\nremote: " + remote);
                            }
                        });
                    }
                }

                @Override
                public void onError(final Exception ex) {
                    // Clears the connecting flag, stops pings and dismisses the dialog; no
                    // listener is called from this callback.
                    isConnecting.compareAndSet(true, false);
                    if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                        Log.e(DEBUG_TAG, "in onError, mActivity == null!!!");
                    } else {
                        debugLogInfo(ex.toString());
                        mMainHandler.removeCallbacksAndMessages(null);
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                mActivity.dismissLoadingDialog();
                                debugLogInfo("Connection lost. Reason:\n" + ex.toString());
                            }
                        });
                    }
                }
            };

            // The activity is checked only after the client has been built. Without an activity
            // the client is never connected and the flag is cleared.
            if (mActivity == null) {
                Log.e(DEBUG_TAG, "in connectToServerStep2(), mActivity == null!!!");
                isConnecting.compareAndSet(true, false);
                return;
            }

            // 连接到服务器端点
            if (mMyWsClient != null) {
                mActivity.showLoadingDialog(mActivity.getResources().getString(
                        R.string.sdrecord_connecting_to_server));
                debugLogInfo("Status: Connecting to " + wsuri + " ..");

                // 连接放在新线程里
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String uri = mWsServerUrl;
                            debugLogInfo("prepare to connect, now to identify wss or ws...");
                            // For wss the host and port are cut out of the URL: the scheme is
                            // dropped, then everything from the first slash, then host and port
                            // are split at the colon. Example: host h with port 8443 gives host h
                            // and port 8443, while a bare host h gives port 443.
                            if (uri.indexOf("wss://") > -1) {
                                debugLogInfo("its wss");
                                uri = uri.substring("wss://".length());
                                int index = uri.indexOf("/");
                                if (index > -1) {
                                    uri = uri.substring(0, index);
                                }
                                String[] temp = uri.split(":");
                                // Opens the TLS connection with the platform's default
                                // SSLSocketFactory, using the parsed port or 443 when none was
                                // given.
                                SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket(temp[0], temp.length > 1 ? Integer.parseInt(temp[1]) : 443);
                                // getSession completes the handshake, and the default hostname
                                // verifier checks the certificate against the host. On a mismatch
                                // the socket is closed and the exception lands in the catch below.
                                if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(temp[0], sslSocket.getSession())) {
                                    sslSocket.close();
                                    throw new SSLPeerUnverifiedException("Host name not verified: " + temp[0]);
                                }
                                // The connected TLS socket is handed to the client so that
                                // connect() runs the WebSocket handshake over it instead of
                                // opening a plain socket.
                                mMyWsClient.setSocket(sslSocket);
                            } else {
                                debugLogInfo("its ws");
                            }

                            // For ws URLs the client opens its own socket here.
                            mMyWsClient.connect();
                        } catch (Exception ex) {
                            // Any failure here, such as an unreachable host, a failed verification
                            // or a bad port number, clears the flag, drops pending handler
                            // callbacks and shows a toast; no listener is called.
                            debugLogInfo(ex.toString());
                            isConnecting.compareAndSet(true, false);
                            mMainHandler.removeCallbacksAndMessages(null);
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mActivity.dismissLoadingDialog();
                                    ToastUtil.showShortToast(mActivity,
                                            "无法通过wss连接到服务器");
                                    debugLogInfo("无法通过wss连接到服务器");
                                }
                            });
                        }
                    }
                }).start();
            } else {
                Log.e(DEBUG_TAG, "CONNECT ERROR: mMyWsClient == null, can NOT call mMyWsClient.connect()!!!");
                isConnecting.compareAndSet(true, false);
            }

            Log.w(DEBUG_TAG, "exit connectToServerStep2");
        } catch (Exception e) {
            // Failures while building the client, such as a malformed URI, clear the flag and are
            // only logged.
            isConnecting.compareAndSet(true, false);
            e.printStackTrace();
            debugLogInfo("Connection lost.\n" + e.toString());
        }
    }

    /**
     * 解析封装回来的Json数据
     */
    private void handleJsonResponse(String responseData) {
        // The reply must be a JSON object. A message without reqId matches nothing in the queues
        // and is only dispatched.
        Map<String, Object> response = (Map<String, Object>) JSON.parse(responseData);
        String reqId = (String) response.get("reqId");
        long s = System.currentTimeMillis();

        //根据请求响应，从请求队列移除请求
        synchronized(retryRequestQueue) {
            final List<OliveWsRequest> tempList = new ArrayList<OliveWsRequest>();
            for (OliveWsRequest temp : retryRequestQueue) {
                if (temp.getReqId().equals(reqId)) {
                    tempList.add(temp);
                    temp.setCompleted(true);
                }
            }
            retryRequestQueue.removeAll(tempList);
        }
        // Removed from the map and the delay queue under one lock, so the timeout thread cannot
        // re-queue a request whose reply has already arrived.
        synchronized(runningItemsLock) {
            OliveWsRequest temp = runningRequestMap.get(reqId);
            if (temp != null) {
                temp.setCompleted(true);
            }
            runningRequestMap.remove(reqId);
            runningDelayQueue.remove(temp);
        }
        synchronized (retryRequestQueue) {
            final List<OliveWsRequest> tempList = new ArrayList<OliveWsRequest>();
            for (OliveWsRequest temp : retryRequestQueue) {
                if (temp.getReqId().equals(reqId)) {
                    tempList.add(temp);
                }
            }
            retryRequestQueue.removeAll(tempList);
        }

        String logStr = (System.currentTimeMillis() - s) + "ms";
        debugLogInfo("【收到回复清除】reqId: " + reqId + "\t耗时: " + logStr);


        String cmd = (String) response.get("cmd");
        // Lowercased so that any casing of connect, close and send is accepted.
        cmd = cmd.toLowerCase();
        if (cmd.equals("connect")) {
            String responseCode = (String) response.get("code");
            try {
                int code = Integer.parseInt(responseCode);
                debugLogInfo("get connect response, code : " + code);
                switch (code) {
                    case 200:
                        // Once sessionId is non-null, the send loop stops building sessions until
                        // something clears it again.
                        sessionId = (String) response.get("sessionId");
                        isBuildingSession.set(false);
                        if (mWebsocketErrorListener != null) {
                            mWebsocketErrorListener.onConnectionSessionSuccess(WebsocketErrorListener.SuccState.STATE_SESSION_OK);
                        }
                        break;
                    case 403:
                        // Forbidden.
                        if (mWebsocketErrorListener != null) {
                            mWebsocketErrorListener.onConnectionSessionError(
                                    WebsocketErrorListener.ConnectionSessionErrorCode.ERR_403);
                        }
                        // closeConnection empties every queue and stops both threads. The session
                        // fields are reset afterwards, so any later connection starts without a
                        // session.
                        closeConnection();
                        Log.e(DEBUG_TAG, "get 403, now call mSendMessageLoopThread.quit().");
                        sessionId = null;
                        isBuildingSession.set(false);
                        break;
                    case 404:
                        // Not found.
                        if (mWebsocketErrorListener != null) {
                            mWebsocketErrorListener.onConnectionSessionError(
                                    WebsocketErrorListener.ConnectionSessionErrorCode.ERR_404);
                        }
                        mActivity.dismissLoadingDialog();
                        closeConnection();
                        Log.e(DEBUG_TAG, "get 404, now call mSendMessageLoopThread.quit().");
                        sessionId = null;
                        isBuildingSession.set(false);
                        break;
                    default:
                        if (mWebsocketErrorListener != null) {
                            mWebsocketErrorListener.onConnectionSessionError(
                                    WebsocketErrorListener.ConnectionSessionErrorCode.ERR_UNKNOWN);
                        }
                        mActivity.dismissLoadingDialog();
                        closeConnection();
                        Log.e(DEBUG_TAG, "get unknown error " + code + ", now call mSendMessageLoopThread.quit().");
                        sessionId = null;
                        isBuildingSession.set(false);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (cmd.equals("close")) {
            // With sessionId null, a running send loop sends a new connect request on its next
            // pass.
            sessionId = null;
        } else if (cmd.equals("send")) {
            // A top-level code marks an error from the relay itself; replies from the camera carry
            // their code inside content instead.
            String responseCode = (String) response.get("code");
            if (!TextUtils.isEmpty(responseCode)) {
                try {
                    int code = Integer.parseInt(responseCode);
                    switch (code) {
                        case 405:
                            // Not connected.
                            sessionId = null;
                            if (mWebsocketErrorListener != null) {
                                mWebsocketErrorListener.onConnectionSessionError(
                                        WebsocketErrorListener.ConnectionSessionErrorCode.ERR_405);
                            }
                            break;
                        case 500:
                            // JSON illegal.
                            if (mWebsocketErrorListener != null) {
                                mWebsocketErrorListener.onConnectionSessionError(
                                        WebsocketErrorListener.ConnectionSessionErrorCode.ERR_500);
                            }
                            break;
                        default:
                            break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                Map<String, Object> content =
                        (Map<String, Object>) response.get("content");
                if (content != null) {
                    // The content code is parsed without a NumberFormatException handler, so a
                    // non-numeric code is not caught here.
                    int subCode = Integer.parseInt((String) content.get("code"));
                    switch (subCode) {
                        case 7001:
                            // The whole reply is parsed again into a typed model and tagged with
                            // destDeviceId, so listeners can tell which camera it came from.
                            WS_7001_model ws_7001_model = JSON.parseObject(responseData, WS_7001_model.class);
                            ws_7001_model.setDeviceId(destDeviceId);
                            String errorCode = ws_7001_model.getContent().getError();
                            if ("200".equals(errorCode)) {
                                // 得到文件列表返回
                                List<WS_7001_model.DaysRecordListEntity> daysRecordList = ws_7001_model.getContent().getRecordList();
                                recordList = new ArrayList<>();
                                for (WS_7001_model.DaysRecordListEntity dayRecord : daysRecordList) {
                                    recordList.addAll(dayRecord.getDateInfoList());
                                }
                                debugLogInfo("code:" + subCode + "\n获取文件列表成功。"
                                        + "\n列表大小为：" + (recordList == null ? 0 : recordList.size())
                                );
                                // The shared cache entry for this device is replaced on each
                                // successful list.
                                IRetriveDataByWebSocket.camerasSdFlvFilesInfoCache.put(destDeviceId, recordList);
                                if (mWebsocketResponseListener != null) {
                                    mWebsocketResponseListener.on7001(ws_7001_model);
                                }
                            } else if ("404".equals(errorCode)) {
                                // Both error branches drop the local list but leave the cache
                                // entry from any earlier success; other codes leave recordList as
                                // it was.
                                recordList = null;
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_404
                                    );
                                }
                                debugLogInfo("ERROR:未检测到SD卡，6001查询失败!");
                            } else if ("400".equals(errorCode)) {
                                recordList = null;
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_400
                                    );
                                }
                                debugLogInfo("ERROR:400，文件损坏，获取文件列表失败!");
                            } else {
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_UNKNOWN_RESPONSE
                                    );
                                }
                                debugLogInfo("6001查询返回码unknown：" + errorCode);
                            }
                            break;
                        case 7002:
                            debugLogInfo("get 7002");
                            // The data reply is tagged with the device id like the file list
                            // reply; only error 200 is forwarded to on7002.
                            WS_7002_model ws_7002_model = JSON.parseObject(responseData, WS_7002_model.class);
                            ws_7002_model.setDeviceId(destDeviceId);
                            errorCode = ws_7002_model.getContent().getError();
                            if ("200".equals(errorCode)) {
                                // 获取文件数据返回
                                debugLogInfo("code:" + subCode + "\n获取文件信息成功."
                                                + "\nfilepath: " + ws_7002_model.getContent().getRecord().getFilePath()
                                                + "\nstart: " + ws_7002_model.getContent().getRecord().getStart()
                                                + "\nlength: " + ws_7002_model.getContent().getRecord().getLength()
                                                + "\ncontent: " + ws_7002_model.getContent().getRecord().getFileContent()
                                );
                                if (mWebsocketResponseListener != null) {
                                    mWebsocketResponseListener.on7002(ws_7002_model);
                                }
                            } else if ("404".equals(errorCode)) {

                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_404
                                    );
                                }
                                debugLogInfo("ERROR:未检测到SD卡，6002查询失败!");
                            } else if ("406".equals(errorCode)) {

                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_406
                                    );
                                }
                                debugLogInfo("ERROR:查询的录像不存在！");
                            } else {
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_UNKNOWN_RESPONSE
                                    );
                                }
                                debugLogInfo("6002查询返回码unknown：" + errorCode);
                            }
                            break;
                        case 7003:
                            // Existence and delete replies are passed on without a device id being
                            // set.
                            WS_7003_model ws_7003_model = JSON.parseObject(responseData, WS_7003_model.class);
                            errorCode = ws_7003_model.getContent().getError();
                            if ("200".equals(errorCode)) {
                                // 获取录像是否存在返回
                                if (mWebsocketResponseListener != null) {
                                    mWebsocketResponseListener.on7003(ws_7003_model);
                                }
                                debugLogInfo("code:" + subCode + "\n获取录像是否存在成功."
                                                + "\n list size : " + ws_7003_model.getContent().getStateList().size()
                                );
                            } else if ("404".equals(errorCode)) {

                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_404
                                    );
                                }
                                debugLogInfo("ERROR:未检测到SD卡，6003查询失败!");
                            } else {
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_UNKNOWN_RESPONSE
                                    );
                                }
                                debugLogInfo("6003查询返回码unknown：" + errorCode);
                            }
                            break;
                        case 7005:
                            WS_7005_model mWS_7005_model = JSON.parseObject(responseData, WS_7005_model.class);
                            errorCode = mWS_7005_model.getContent().getError();
                            if ("200".equals(errorCode)) {
                                // 删除录像返回
                                if (mWebsocketResponseListener != null) {
                                    mWebsocketResponseListener.on7005(mWS_7005_model);
                                }
                                debugLogInfo("code:" + subCode + "\n删除录像成功");
                            } else if ("404".equals(errorCode)) {
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_404
                                    );
                                }
                                debugLogInfo("ERROR:未检测到SD卡，6005删除查询失败!");
                            } else {
                                if (mWebsocketErrorListener != null) {
                                    mWebsocketErrorListener.onBuisnessError(
                                            WebsocketErrorListener.BuisnessErrorCode.ERR_UNKNOWN_RESPONSE
                                    );
                                }
                                debugLogInfo("6005查询返回码unknown：" + errorCode);
                            }
                            break;
                        case 7006:
                            debugLogInfo("get 7006");
                            // This reply is not checked for an error code: it is always logged and
                            // forwarded to on7006.
                            WS_7006_model ws_7006_model = JSON.parseObject(responseData, WS_7006_model.class);
                            ws_7006_model.setDeviceId(destDeviceId);
                            String cmdNumber = ws_7006_model.getSubCmd();
                            debugLogInfo("code:" + cmdNumber + "\n获取7006信息成功."
                                            + "\nfilepath: " + ws_7006_model.getContent().getFilePath()
                                            + "\nstart: " + ws_7006_model.getContent().getStart()
                            );

                            if (mWebsocketResponseListener != null) {
                                mWebsocketResponseListener.on7006(ws_7006_model);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    debugLogInfo("ERROR:回复的content为空！！！");
                }
            }
        }
    }

    /**
     * 发送建立会话请求
     */
    private void buildSession(String destId, String destType, @Nullable String expire) {
        try {
            // Goes through sendMessage with the session flag, so it lands in the single session
            // slot rather than the waiting queue. expire is included only when it is given.
            Map<String, Object> msg = new HashMap<>();
            msg.put("cmd", "connect");
            msg.put("destId", destId);
            msg.put("destType", destType);
            if (expire != null) {
                msg.put("expire", expire);
            }
            sendMessage(msg, true);
        } catch (Exception e) {
            e.printStackTrace();
            debugLogInfo("Error buildSession: \n" + e.getMessage());
        }
    }

    /**
     * 发送关闭会话请求
     */
    private void closeSession(String destId, String destType, String sessionId) {
        try {
            Map<String, Object> msg = new HashMap<>();
            msg.put("cmd", "connect");
            msg.put("destId", destId);
            msg.put("destType", destType);
            msg.put("sessionId", sessionId);
            // Uses the same single session slot as buildSession, so it replaces any session
            // request that has not been sent yet.
            sendMessage(msg, true);
        } catch (Exception e) {
            e.printStackTrace();
            debugLogInfo("Error closeSession: \n" + e.getMessage());
        }
    }

    /**
     * @param msg map类型需要发送给服务器的数据
     * @param isSessionRequest true-建立会话请求
     *                         false-其他请求
     */
    private boolean sendMessage(Map<String, Object> msg, boolean isSessionRequest) {
        // Returns false only for a null message; it still returns true when the request is dropped
        // as a duplicate or its construction throws.
        if (msg != null) {
            // 产生一个reqId，为msg的reqId字段赋值
            String reqId = RetriveCameraFlvDataUtils.generateReqId(destDeviceId);
            // The generated reqId is written into the caller's map, which is the map later
            // serialised and sent.
            msg.put("reqId", reqId);

            if (isSessionRequest) {
                try {
                    // A session request is not checked for duplicates; it simply takes the session
                    // slot.
                    latestBuildOrCloseSessionRequest = new OliveWsRequest(reqId, msg, OliveWsRequest.Type.BUILD_CLOSE_SESSION);
                } catch (Exception e){
                    e.printStackTrace();
                    Log.e(DEBUG_TAG, "Error sendMessage()!!!");
                }
            } else {
                try {
                    // 构造OliveWsRequest
                    OliveWsRequest request = new OliveWsRequest(reqId, msg);
                    // The duplicate check and the offer both run while this lock is held, so two
                    // callers cannot both pass the check for the same reqId or filePath.
                    synchronized (waitingRequestQueue) {
                        JSON.toJSON(msg).toString();
                        String reqCode = null;
                        try {
                            reqCode = (String) ((Map) msg.get("content")).get("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Looks in all three queues; a duplicate is logged along with the queue
                        // that holds it and then dropped.
                        int exist = checkRequestExistInAnyQueue(request, true, true, true);
                        if (exist == -1) {
                            waitingRequestQueue.offer(request);
                        } else {
                            Log.e(DEBUG_TAG, "[" + reqCode + "]:Request already exist in queue 【" + exist + "】 when offer to waiting queue! Fail to add!!!"
                                    + "\n" + JSON.toJSON(request.getMsgMap()).toString());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(DEBUG_TAG, "Error sendMessage()!!!");
                }
            }
        } else {
            debugLogInfo("Error sendMessage：发送的消息为null");
            return false;
        }
        return true;
    }

    public boolean isConnectionReady() {
        // Ready means the socket is open and both worker threads of the current connection exist.
        return mMyWsClient != null && mMyWsClient.isOpen()
                && mSendMessageLoopThread != null && mCheckRequestTimeoutThread != null;
    }

    private boolean sendMessage(Map<String, Object> msg) {
        return sendMessage(msg, false);
    }

    public void clearActivity() {
        // Afterwards, connection callbacks that read the activity return early, and the send loop
        // quits when it next reaches a pending session request.
        mActivity = null;
    }

    /**
     * 关闭连接
     */
    @Override
    public void closeConnection() {
        // The flag is set first so that the onClose triggered by close() below does not report a
        // lost connection.
        closeConnectionByUser = true;
        // Pending requests are cleared before the socket closes, then again at the end to drop
        // anything the worker loops queued while stopping.
        cancelAllRequests(null);
        Log.e(DEBUG_TAG, "enter CameraSdWebsocketCommunicator.closeConnection()");
        if (mMyWsClient != null) {
            // close() starts the closing handshake; the library calls onClose later on its own
            // thread.
            mMyWsClient.close();
            mMyWsClient = null;
        }
        mMainHandler.removeCallbacksAndMessages(null);
        // quit clears each loop flag and interrupts the thread, waking any sleep or blocking take.
        if (mSendMessageLoopThread != null) {
            mSendMessageLoopThread.quit();
        }
        if (mCheckRequestTimeoutThread != null) {
            mCheckRequestTimeoutThread.quit();
        }
        mSendMessageLoopThread = null;
        mCheckRequestTimeoutThread = null;
        sessionId = null;
        cancelAllRequests(null);
    }

    @Override
    public void cancelAllRequests(Object tag) {
        // Tags are compared by identity, so only requests carrying that same object are removed.
        if (tag != null) {
            synchronized (retryRequestQueue) {
                final List<OliveWsRequest> tempList = new ArrayList<OliveWsRequest>();
                for (OliveWsRequest temp : retryRequestQueue) {
                    if (temp.getTag() == tag) {
                        tempList.add(temp);
                    }
                }
                retryRequestQueue.removeAll(tempList);
            }
            synchronized (waitingRequestQueue) {
                final List<OliveWsRequest> tempList = new ArrayList<OliveWsRequest>();
                for (OliveWsRequest temp : waitingRequestQueue) {
                    if (temp.getTag() == tag) {
                        tempList.add(temp);
                    }
                }
                waitingRequestQueue.removeAll(tempList);
            }
            synchronized (runningItemsLock) {
                Iterator<Map.Entry<String, OliveWsRequest>> iterator = runningRequestMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, OliveWsRequest> entry = iterator.next();
                    if (entry.getValue().getTag() == tag) {
                        // Running entries are marked completed as they leave the map, while
                        // delay-queue entries are just removed.
                        entry.getValue().setCompleted(true);
                        iterator.remove();
                    }
                }
                final List<OliveWsRequest> tempList = new ArrayList<OliveWsRequest>();
                for (OliveWsRequest temp : runningDelayQueue) {
                    if (temp.getTag() == tag) {
                        tempList.add(temp);
                    }
                }
                runningDelayQueue.removeAll(tempList);
            }
        } else {
            // A null tag empties every queue and marks all running requests completed.
            synchronized (retryRequestQueue) {
                retryRequestQueue.clear();
            }
            synchronized (waitingRequestQueue) {
                waitingRequestQueue.clear();
            }
            synchronized (runningItemsLock) {
                for (Map.Entry<String, OliveWsRequest> entry : runningRequestMap.entrySet()) {
                    entry.getValue().setCompleted(true);
                }
                runningRequestMap.clear();
                runningDelayQueue.clear();
            }
        }
    }

    @Override
    public boolean requestFileListByDeviceId(String deviceId, long startTime, long endTime) {
        // Asking for a new file list first drops everything pending, including data requests still
        // in flight.
        cancelAllRequests(null);
        Map<String, Object> msg = new HashMap<>();
        msg.put("cmd", "send");
        msg.put("sessionId", sessionId);
        Map<String, Object> content = new HashMap<>();
        content.put("code", "6001");
        // Times go out in whole seconds: 1700000000999 ms becomes 1700000000.
        content.put("startTime", startTime / 1000L);
        content.put("endTime", endTime / 1000L);
        msg.put("content", content);
        Log.i(DEBUG_TAG, "now in requestFileListByDeviceId() and will send 6001!");
        return sendMessage(msg);
    }

    @Override
    public boolean requestFileDataByCameraSdFileName(String deviceId, String filePath, long start) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("cmd", "send");
        // The code is sent both as a top-level subCmd and inside content.
        msg.put("subCmd", "6006");
        msg.put("sessionId", sessionId);
        Map<String, Object> content = new HashMap<>();
        content.put("code", "6006");
        // filePath also serves as the duplicate key, so while one request for a file is queued or
        // running, another for the same file at a different start is dropped.
        content.put("filePath", filePath);
        content.put("start", start);
        msg.put("content", content);
        return sendMessage(msg);
    }

    public boolean requestStopPushToCDN(String deviceId) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("cmd", "send");
        msg.put("sessionId", sessionId);
        Map<String, Object> content = new HashMap<>();
        // There is no filePath, so duplicates are detected only by reqId and each call queues a
        // new request.
        content.put("code", "6007");
        msg.put("content", content);
        return sendMessage(msg);
    }

    @Override
    public boolean requestDeleteFileByDateList(String deviceId, List<Long> dateList) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("cmd", "send");
        msg.put("sessionId", sessionId);
        Map<String, Object> content = new HashMap<>();
        content.put("code", "6005");
        List<Map<String, Object>> delDateList = new ArrayList<>();
        // Each date becomes an object of its own, in seconds: 86400000 ms becomes
        // {"delDate":86400}.
        for (Long date : dateList) {
            Map<String, Object> delDate = new HashMap<>();
            delDate.put("delDate", date / 1000L);
            delDateList.add(delDate);
        }
        content.put("delDateList", delDateList);
        msg.put("content", content);
        return sendMessage(msg);
    }

    /**
     * 发送WebsocketRequest的线程
     */
    private class SendMessageLoopThread extends Thread {

        /**
         * Cleared by quit, which also interrupts the thread so that a 1 ms sleep ends at once.
         */
        private boolean runningLoop = true;

        public void quit() {
            runningLoop = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            while (runningLoop) {
                OliveWsRequest request = null;
                String reqPrefixString = "";
                try {
                    // 检查重建会话任务.
                    if (sessionId == null
                            && isBuildingSession.compareAndSet(false, true)) {
                        // A session is requested whenever none exists and none is being built.
                        // Since the session request is tracked like any other, the timeout thread
                        // moves an unanswered one into the retry queue, where it is sent again as
                        // an ordinary request.
                        buildSession(destDeviceId, destClientType, null);
                    }

                    // A filled session slot takes priority: it is handled and the loop starts
                    // over, so no queued request is sent in the same pass.
                    if (latestBuildOrCloseSessionRequest != null) {
                        String msgStr = JSON.toJSON(latestBuildOrCloseSessionRequest).toString();
                        // With the activity gone, the loop ends for good instead of sending.
                        if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                            quit();
                            Log.e(DEBUG_TAG, "in SendMessageLoopThread, mActivity == null!!!  " + ", now call mSendMessageLoopThread.quit().");
                            return;
                        }

                        synchronized (runningItemsLock) {
                            if (runningRequestMap.containsKey(latestBuildOrCloseSessionRequest.getReqId())) {
                                continue;
                            }
                            runningRequestMap.put(latestBuildOrCloseSessionRequest.getReqId(),
                                    latestBuildOrCloseSessionRequest);

                            debugLogInfo("[build session]sending msg:\t" + msgStr);
                            // The session request gets a 20 second timeout and is registered as
                            // running before it is sent, so the timeout thread can catch a missing
                            // reply.
                            latestBuildOrCloseSessionRequest.setTimeout(20000);
                            latestBuildOrCloseSessionRequest.startSend();
                            runningDelayQueue.offer(latestBuildOrCloseSessionRequest);
                        }

                        if (mRandom.nextInt(10) < -1) {
                            latestBuildOrCloseSessionRequest = null;
                            continue;
                        }

                        Log.e(DEBUG_TAG, "Real send build session request!");


                        if (mMyWsClient != null && mActivity != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    debugLogInfo("in SendMessageLoopThread run to send latestBuildOrCloseSessionRequest, now call mActivity.showLoadingDialog() ");
                                    try {
                                        mActivity.showLoadingDialog(mActivity.getResources().getString(
                                                R.string.sdrecord_building_session_with_cam));
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                        Log.e(DEBUG_TAG, "ERROR: mActivity == null!!");
                                        if (mWebsocketErrorListener != null) {
                                            mWebsocketErrorListener.onConnectionSessionError(
                                                    WebsocketErrorListener.ConnectionSessionErrorCode.
                                                            NEED_INIT_COMMUNICATOR_WITH_ACTIVITY);
                                        }
                                        closeConnection();
                                    }
                                }
                            });
                            debugLogInfo("sending msg:\t" + msgStr);
                            // Only the message map is sent; the wrapper serialised above is used
                            // just for logging.
                            mMyWsClient.send(JSON.toJSON(latestBuildOrCloseSessionRequest.getMsgMap()).toString());

                            // The slot is cleared only after send returns; a not-connected
                            // exception skips this and goes to the handler below.
                            latestBuildOrCloseSessionRequest = null;
                        }
                        continue;
                    }

                    // Retried requests go before new ones. The emptiness test outside the lock
                    // only avoids taking it; the poll inside may still return null.
                    if (!retryRequestQueue.isEmpty()) {
                        synchronized(retryRequestQueue) {
                            request = retryRequestQueue.poll();
                            if (request != null) {
                                reqPrefixString = "[from retryRequestQueue. ]";
                                Log.e(DEBUG_TAG, "retryRequestQueue poll: \n" + request.getMsgMap());
                            }
                        }
                    }
                    if (request == null) {
                        synchronized(waitingRequestQueue) {
                            request = waitingRequestQueue.poll();
                            if (request != null) {
                                reqPrefixString = "[from waitingRequestQueue. ]";
                            }
                        }
                    }

                    if (request != null) {
                        Map<String, Object> msg = request.getMsgMap();
                        String msgStr = JSON.toJSON(msg).toString();
                        String reqCode = "";
                        try {
                            reqCode = (String) ((Map) msg.get("content")).get("code");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        synchronized (runningItemsLock) {
                            // The polled request has already left its source queue, so only the
                            // running side is checked. If the same reqId or filePath is already
                            // running, the request is dropped rather than put back.
                            if (checkRequestExistInAnyQueue(request, true, false, false) == -1) {
                                runningRequestMap.put(request.getReqId(), request);
                                debugLogInfo(reqPrefixString + "sending msg:\t" + msgStr);
                                // File list requests get 30 seconds; every other request keeps the
                                // timeout it was created with.
                                if (reqCode.equals("6001")) {
                                    request.setTimeout(30 * 1000);
                                }
                                request.startSend();
                                runningDelayQueue.offer(request);
                            }
                            else {
                                continue;
                            }
                        }
                        if (mRandom.nextInt(10) < -1) {
                            request = null;
                            continue;
                        }
                        if (mMyWsClient != null) {
                            if (reqCode.equals("6001")) {
                                Map<String, Object> msg2 = request.getMsgMap();
                                WS_6001_model ws_6001_model = JSON.parseObject(JSON.toJSON(msg2).toString(), WS_6001_model.class);
                                // requestFileListByDeviceId stored these values as Long seconds in
                                // this same map, so the casts match.
                                long startTime = (Long) ((Map)msg2.get("content")).get("startTime");
                                long endTime = (Long) ((Map)msg2.get("content")).get("endTime");
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SimpleDateFormat simpleDateFormat =
                                                new SimpleDateFormat("MM月dd日");
                                        String startDate = simpleDateFormat.format(new Date(startTime * 1000));
                                        String endDate = simpleDateFormat.format(new Date(endTime * 1000));
                                        String daysString;
                                        Calendar tempCalendar1 = Calendar.getInstance();
                                        tempCalendar1.setTimeInMillis(startTime * 1000);
                                        // Start is moved back to midnight of its day, and setting
                                        // HOUR_OF_DAY to 24 moves end forward to the following
                                        // midnight, so the span covers whole days.
                                        tempCalendar1.set(Calendar.HOUR_OF_DAY, 0);
                                        tempCalendar1.set(Calendar.MINUTE, 0);
                                        tempCalendar1.set(Calendar.SECOND, 0);
                                        tempCalendar1.set(Calendar.MILLISECOND, 0);

                                        Calendar tempCalendar2 = Calendar.getInstance();
                                        tempCalendar2.setTimeInMillis(endTime * 1000);
                                        tempCalendar2.set(Calendar.HOUR_OF_DAY, 24);
                                        tempCalendar2.set(Calendar.MINUTE, 0);
                                        tempCalendar2.set(Calendar.SECOND, 0);
                                        tempCalendar2.set(Calendar.MILLISECOND, 0);

                                        long delta = tempCalendar2.getTimeInMillis() - tempCalendar1.getTimeInMillis();
                                        long hours = delta / 1000 / 60 / 60;
                                        // Example: start and end on the same day give 24 hours,
                                        // which is 1 day; a start six days before the end gives 7
                                        // days.
                                        daysString = String.valueOf((int) (hours / 24));

                                        String loadingMsg = String.format(
                                                mActivity.getResources().getString(R.string.sdrecord_loading_msg_requesting_filelist),
                                                startDate,
                                                endDate,
                                                Integer.parseInt(daysString));

                                        mActivity.showLoadingDialog(loadingMsg);
                                    }
                                });
                            }
                            // Sent outside the lock but after registration, so a reply that
                            // arrives at once still finds its request.
                            mMyWsClient.send(msgStr);
                        }
                        continue;
                    } else {
                        // With nothing queued, the loop sleeps 1 ms and polls again; an interrupt
                        // after quit ends the loop.
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            if (!runningLoop) {
                                break;
                            }
                        }
                        continue;
                    }
                } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
                    // Reached when send finds the socket not connected; request is null if the
                    // failure came from the session slot.
                    e.printStackTrace();
                }
                if (request != null) {
                    // The failed request is reset, removed from the running structures and put
                    // into the retry queue unless an equal one is already queued, so it goes out
                    // first after a reconnect.
                    request.resetState();
                    synchronized (runningItemsLock) {
                        runningRequestMap.remove(request.getReqId());
                        runningDelayQueue.remove(request);
                    }
                    synchronized (retryRequestQueue) {
                        if (checkRequestExistInAnyQueue(request, false, true, true) == -1) {
                            retryRequestQueue.offer(request);
                        }
                    }
                }
                // While a connection attempt is running, the loop keeps going without reporting;
                // otherwise it reports a lost connection and starts a reconnect on the UI thread.
                if (isConnecting.get()) {
                    continue;
                }
                if (mWebsocketErrorListener != null) {
                    mWebsocketErrorListener.onConnectionSessionError(
                            WebsocketErrorListener.ConnectionSessionErrorCode.ERR_CONNECTION_LOST);
                }
                debugLogInfo("Auto retry connecting to server...");
                if (CameraSdWebsocketCommunicator.this.mActivity == null) {
                    Log.e(DEBUG_TAG, "in NotYetConnectedException catch, mActivity == null!!!");
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        connectToServerStep2();
                    }
                });
            }
        }
    }

    /**
     * 检查WebsocketRequest超时的线程
     */
    private class CheckRequestTimeoutThread extends Thread {

        private boolean runningLoop = true;

        public void quit() {
            runningLoop = false;
            interrupt();
        }

        @Override
        public void run() {
            super.run();
            while (runningLoop) {
                try {
                    // Blocks until some request's delay has run out; the interrupt from quit ends
                    // the wait.
                    OliveWsRequest request = runningDelayQueue.take();
                    synchronized (runningItemsLock) {
                        // Answered requests were already removed from the map by
                        // handleJsonResponse, so one still present here has timed out.
                        if (runningRequestMap.get(request.getReqId()) != null) {
                            // Once getAndAddTimeoutRetryTime returns 3 or more and a listener is
                            // set, the listener is told and the request stays in the map without
                            // being resent. With no listener set, the request keeps moving into
                            // the retry queue.
                            if (request.getAndAddTimeoutRetryTime(null) >= 3
                                    && mWebsocketTimeoutRetryLimitListener != null) {
                                mWebsocketTimeoutRetryLimitListener.onTimeoutRetryLimit();
                            } else if (runningRequestMap.remove(request.getReqId()) != null) {
                                synchronized (retryRequestQueue) {
                                    // Re-queued into the retry queue unless an equal request is
                                    // already waiting, so the send loop resends it ahead of new
                                    // requests.
                                    if (checkRequestExistInAnyQueue(request, false, true, true) == -1) {
                                        retryRequestQueue.offer(request);
                                    }
                                }
                            } else {
                                continue;
                            }
                        } else {
                            continue;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    if (!runningLoop) {
                        break;
                    }
                }
            }
        }
    }
}
