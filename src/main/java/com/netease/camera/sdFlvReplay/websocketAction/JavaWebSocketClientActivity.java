/*
 * Test screen that opens a WebSocket to a host and port the user types in, sends session and
 * recorded-file commands to a camera through that server, and shows each reply. start() builds the
 * client with login headers. Its callbacks switch to the UI thread, run a ping loop on
 * mMainHandler and pass text replies to handleJsonResponse. Every outgoing request goes through
 * sendMessage, which adds a reqId and serializes the map to JSON. The shared sessionId is set by a
 * successful connect reply and cleared by close replies, errors and disconnects; the 6001, 6002,
 * 6003 and 6005 buttons refuse to send while it is empty, and a 6001 reply fills recordList, which
 * the 6002 picker needs first.
 */
package com.netease.camera.sdFlvReplay.websocketAction;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.manager.GlobalSessionManager;
import com.netease.camera.global.preference.CommonPrefeHelper;
import com.netease.camera.global.preference.RegisterLoginPrefeHelper;
import com.netease.camera.global.util.ToastUtil;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsTestFilePickerDialog;
import com.netease.camera.sdFlvReplay.model.WS_7001_model;
import com.netease.camera.sdFlvReplay.model.WS_7002_model;
import com.netease.camera.sdFlvReplay.model.WS_7003_model;
import com.netease.camera.sdFlvReplay.utils.RetriveCameraFlvDataUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.NotYetConnectedException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.java_websocket.drafts.Draft_10;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.FramedataImpl1;

/**
 * 使用WebSocket，根据指定的地址连接到服务器，发送ping命令到服务器端，在UI上显示结果。
 */
public class JavaWebSocketClientActivity extends FragmentActivity {

    /**
     * Log tag used for sent messages, ping failures and connection errors.
     */
    final static String TAG = "JavaWebSocketClient";

    /**
     * The preferences file is named after the class's simple name, so the saved host, port and
     * client id are kept apart from other preference files.
     */
    private static final String PREFS_NAME = JavaWebSocketClientActivity.class.getSimpleName();

    /**
     * Opened in onCreate; loadPrefs reads it at startup and savePrefs writes it after a successful
     * open.
     */
    private SharedPreferences mSettings;
    /**
     * Null until start() builds a client, and set back to null by sendMessage when a send finds no
     * connection; onDestroy, the Disconnect button and sendPing all check it before use.
     */
    private WebSocketClient mMyWsClient;
    /**
     * URI last built by start(), kept so the status line can name the address the client connected
     * to.
     */
    private String wsuri;
    EditText mHostname;
    EditText mPort;
    Button mConnect;
    Button mSendPing;
    Button mBuildSession;
    EditText mSessionDestClientIdEditText;
    TextView mOpenidTextView;
    TextView mStatusline;
    TextView mLastResponseMessageTextView;

    /**
     * A new instance is made on each start(); onOpen schedules it, and onClose and onError cancel
     * it by clearing every callback on mMainHandler.
     */
    private PingRunnable mPingRunnable;
    private RadioButton mOnlineRadioButton;
    private RadioButton mNeteaseRadioButton;

    /**
     * These captions act as the visible session state: "Close Session" shows while sessionId is
     * set, "Build Session" otherwise.
     */
    private final String STR_BUILD_SESSION = "Build Session";
    private final String STR_CLOSE_SESSION = "Close Session";

    /**
     * Created as a field initializer, so it is bound to the thread that constructs the activity,
     * the main thread; the ping loop posted from the socket thread therefore runs there.
     */
    private Handler mMainHandler = new Handler();

    /**
     * Default destination id; loadPrefs replaces it with the saved value and sendMessage passes it
     * to the reqId generator, while the session button reads the EditText instead, so the two can
     * differ until the next save and reload.
     */
    private String destClientId = "163291605300100";
    /**
     * Null means no session with the device. Set from a 200 connect reply; cleared by a close
     * reply, a 403 or 404 connect reply, a 405 send error, a failed send, onClose and onError.
     */
    private String sessionId = null;

    private Button mC6001Button;
    private Button mC6002Button;
    private Button mC6003Button;
    private Button mC6005Button;
    private EditText mC6002StartEditText;
    /**
     * Days of recorded files from the last successful 7001 reply; it stays null until then, which
     * blocks the 6002 button.
     */
    private List<WS_7001_model.DaysRecordListEntity> recordList;

    /**
     * Uncheck events are ignored, so only the newly checked button picks the server and each
     * switch acts once.
     */
    private CompoundButton.OnCheckedChangeListener mServerSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.rb_online:
                    if (isChecked) {
                        switchServerOnline(true);
                    }
                    break;
                case R.id.rb_netease:
                    if (isChecked) {
                        switchServerOnline(false);
                    }
                    break;
            }
        }
    };

    /**
     * 切换线上环境与测试环境的服务器地址。
     */
    private void switchServerOnline(boolean isOnline) {
        if (isOnline) {
            destClientId = "163291605300100";
            mSessionDestClientIdEditText.setText(destClientId);

            mHostname.setText("apptest.example");
            mPort.setText("80/ws");
        } else {
            destClientId = "163291605300100";
            mSessionDestClientIdEditText.setText(destClientId);
            // 测试环境：本机的WebSocket服务，由系统属性camera.ws.host/camera.ws.port指定
            mHostname.setText(System.getProperty("camera.ws.host", "localhost"));
            // With neither system property set, the fields become localhost and "80/ws".
            mPort.setText(System.getProperty("camera.ws.port", "80") + "/ws");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_websocket);

        mOnlineRadioButton = (RadioButton) findViewById(R.id.rb_online);
        mNeteaseRadioButton = (RadioButton) findViewById(R.id.rb_netease);
        mOnlineRadioButton.setOnCheckedChangeListener(mServerSwitchListener);
        mNeteaseRadioButton.setOnCheckedChangeListener(mServerSwitchListener);

        mHostname = (EditText) findViewById(R.id.hostname);
        mPort = (EditText) findViewById(R.id.port);
        mStatusline = (TextView) findViewById(R.id.statusline);
        mConnect = (Button) findViewById(R.id.connect_btn);
        mLastResponseMessageTextView = (TextView) findViewById(R.id.last_res_msg_tv);
        mSendPing = (Button) findViewById(R.id.sendping_btn);
        mOpenidTextView = (TextView) findViewById(R.id.openid_tv);
        mBuildSession = (Button) findViewById(R.id.buildSession_btn);
        mSessionDestClientIdEditText = (EditText) findViewById(R.id.sessionDestClientIdEt);
        mBuildSession.setText(STR_BUILD_SESSION); // 初始化显示“Build Session”

        mC6001Button = (Button) findViewById(R.id.C6001);
        mC6002Button = (Button) findViewById(R.id.C6002);
        mC6003Button = (Button) findViewById(R.id.C6003);
        mC6005Button = (Button) findViewById(R.id.C6005);
        mC6002StartEditText = (EditText) findViewById(R.id.c6002_start_et);

        // 6001 asks the device for its list of recorded files between two chosen days; the 7001
        // reply fills recordList.
        mC6001Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each command button begins with this guard, because a request without a
                // sessionId has no session to travel on.
                if (TextUtils.isEmpty(sessionId)) {
                    ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "还没有与设备建立会话，无法下发指令");
                    return;
                }

                WsRangeCalendarDialog mWsRangeCalendarDialog = new WsRangeCalendarDialog();
                mWsRangeCalendarDialog.setDateSelectedListener(new WsRangeCalendarDialog.RangeDateSelectedListener() {
                    @Override
                    public void onRangeDateSelected(List<Long> selectedDates) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // The first and last selected dates bound the range, so the list must hold
                        // at least one entry; a single chosen day gives start equal to end.
                        long start = selectedDates.get(0);
                        long end = selectedDates.get(selectedDates.size()-1);
                        Map<String, Object> reqParamMap = new HashMap<String, Object>();
                        reqParamMap.put("cmd", "send");
                        reqParamMap.put("sessionId", sessionId);
                        Map<String, Object> content = new HashMap<String, Object>();
                        content.put("code", "6001");
                        // Dates arrive in milliseconds and are sent in seconds: 86,400,000 ms
                        // becomes 86,400.
                        content.put("startTime", start/1000);//start,end就是要传递的参数
                        content.put("endTime", end/1000);
                        reqParamMap.put("content", content);

                        sendMessage(reqParamMap);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                }, SDRecordActivity.tfRecordDays);

                // 日历控件设置的最小值为(tfRecordDays-1)天之前,注意时分秒设为0!!!
                Calendar goneCalendar = Calendar.getInstance();
                goneCalendar.set(Calendar.HOUR_OF_DAY, 0);
                goneCalendar.set(Calendar.MINUTE, 0);
                goneCalendar.set(Calendar.SECOND, 0);
                goneCalendar.set(Calendar.MILLISECOND, 0);
                // Example with tfRecordDays of 7: midnight today minus 6 × 86,400,000 =
                // 518,400,000 ms lands on midnight six days ago, so the dialog offers today plus
                // the six days before it.
                long minDateUtcMillis = goneCalendar.getTimeInMillis() - (SDRecordActivity.tfRecordDays-1)*24*3600*1000;

                Calendar minDateCalendar = Calendar.getInstance();
                minDateCalendar.setTimeInMillis(minDateUtcMillis);

                mWsRangeCalendarDialog.show(minDateCalendar, JavaWebSocketClientActivity.this, "mWsRangeCalendarDialog");
            }
        });

        // 6002 requests the data of one file chosen from recordList, starting at the offset typed
        // in the start field.
        mC6002Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(sessionId)) {
                    ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "还没有与设备建立会话，无法下发指令");
                    return;
                }

                // recordList only becomes non-null after a 7001 reply whose error is "200", so
                // 6001 must run first.
                if (recordList == null) {
                    ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "文件列表为空！请先执行6001指令获取文件列表");
                    return;
                }

                WsTestFilePickerDialog mWsTestFilePickerDialog = new WsTestFilePickerDialog();
                // The picker lists the days and files from the last 7001 reply.
                mWsTestFilePickerDialog.setDataList(recordList);
                mWsTestFilePickerDialog.setDateSelectedListener(new WsTestFilePickerDialog.FileSelectedListener() {
                    @Override
                    public void onFileSelected(WS_7001_model.DaysRecordListEntity.FileInfoEntiry info) {
                        Map<String, Object> reqParamMap = new HashMap<String, Object>();
                        reqParamMap.put("cmd", "send");
                        reqParamMap.put("sessionId", sessionId);
                        Map<String, Object> content = new HashMap<String, Object>();
                        content.put("code", "6002");
                        content.put("filePath", info.getFilePath());//filePath就是要传递的参数
                        // Read when a file is picked, not when the button was pressed.
                        String s = mC6002StartEditText.getText().toString();
                        long startTime = 0;
                        try {
                            // A blank or non-numeric entry throws NumberFormatException and leaves
                            // startTime at 0; both "abc" and "" send 0.
                            startTime = Long.parseLong(s);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        content.put("start", startTime);
                        reqParamMap.put("content", content);

                        sendMessage(reqParamMap);
                    }
                })
                .show(JavaWebSocketClientActivity.this, "选择文件");
            }
        });

        // 6003 asks whether recordings exist over a day range; the request matches 6001 apart from
        // the code, and the reply is 7003.
        mC6003Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(sessionId)) {
                    ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "还没有与设备建立会话，无法下发指令");
                    return;
                }

                WsRangeCalendarDialog mWsRangeCalendarDialog = new WsRangeCalendarDialog();
                mWsRangeCalendarDialog.setDateSelectedListener(new WsRangeCalendarDialog.RangeDateSelectedListener() {
                    @Override
                    public void onRangeDateSelected(List<Long> selectedDates) {
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        long start = selectedDates.get(0);
                        long end = selectedDates.get(selectedDates.size()-1);
                        Map<String, Object> reqParamMap = new HashMap<String, Object>();
                        reqParamMap.put("cmd", "send");
                        reqParamMap.put("sessionId", sessionId);
                        Map<String, Object> content = new HashMap<String, Object>();
                        content.put("code", "6003");
                        content.put("startTime", start/1000);//start,end就是要传递的参数
                        content.put("endTime", end/1000);
                        reqParamMap.put("content", content);

                        sendMessage(reqParamMap);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                }, SDRecordActivity.tfRecordDays);

                // 日历控件设置的最小值为6天之前,注意时分秒设为0!!!
                Calendar goneCalendar = Calendar.getInstance();
                goneCalendar.set(Calendar.HOUR_OF_DAY, 0);
                goneCalendar.set(Calendar.MINUTE, 0);
                goneCalendar.set(Calendar.SECOND, 0);
                goneCalendar.set(Calendar.MILLISECOND, 0);
                // 24 × 6 × 3600 × 1000 = 518,400,000 ms, six days before today's midnight; here
                // the earliest date is fixed at six days rather than derived from tfRecordDays.
                long minDateUtcMillis = goneCalendar.getTimeInMillis() - 24*6*3600*1000;

                Calendar minDateCalendar = Calendar.getInstance();
                minDateCalendar.setTimeInMillis(minDateUtcMillis);

                mWsRangeCalendarDialog.show(minDateCalendar, JavaWebSocketClientActivity.this, "mWsRangeCalendarDialog");
            }
        });

        // 6005 sends one entry per chosen day, in seconds, under delDateList.
        mC6005Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(sessionId)) {
                    ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "还没有与设备建立会话，无法下发指令");
                    return;
                }

                WsMultiSelectionCalendarDialog mWsMultiSelectionCalendarDialog = new WsMultiSelectionCalendarDialog();
                Bundle bundle = new Bundle();
                // Passed to the dialog as its maximum selection count of seven days.
                bundle.putInt("PARAM_MAX_SELECTION_COUNT", 7);
                mWsMultiSelectionCalendarDialog.setArguments(bundle);

                mWsMultiSelectionCalendarDialog.setDateSelectedListener(new WsMultiSelectionCalendarDialog.DatesSelectedListener() {
                    @Override
                    public void onDatesSelected(List<Long> selectedDates) {
                        // A null or empty selection sends nothing.
                        if (selectedDates == null || selectedDates.size() == 0) {
                            return;
                        }
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        long start = selectedDates.get(0);
                        long end = selectedDates.get(selectedDates.size()-1);

                        Map<String, Object> reqParamMap = new HashMap<String, Object>();
                        reqParamMap.put("cmd", "send");
                        reqParamMap.put("sessionId", sessionId);
                        Map<String, Object> content = new HashMap<String, Object>();
                        content.put("code", "6005");
                        List<Map<String, Object>> delDateList = new ArrayList<Map<String, Object>>();
                        // Each day becomes its own map: days at 0 and 86,400,000 ms yield
                        // [{"delDate":0},{"delDate":86400}].
                        for (long delDate : selectedDates) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("delDate", delDate/1000);
                            delDateList.add(map);
                        }
                        content.put("delDateList", delDateList);
                        reqParamMap.put("content", content);

                        sendMessage(reqParamMap);
                    }

                    @Override
                    public void onCancel() {
                        // do nothing
                    }
                });

                // 日历控件设置的最小值为6天之前,注意时分秒设为0!!!
                Calendar goneCalendar = Calendar.getInstance();
                goneCalendar.set(Calendar.HOUR_OF_DAY, 0);
                goneCalendar.set(Calendar.MINUTE, 0);
                goneCalendar.set(Calendar.SECOND, 0);
                goneCalendar.set(Calendar.MILLISECOND, 0);
                long minDateUtcMillis = goneCalendar.getTimeInMillis() - 6 * 24 * 3600 * 1000;

                Calendar minDateCalendar = Calendar.getInstance();
                minDateCalendar.setTimeInMillis(minDateUtcMillis);

                mWsMultiSelectionCalendarDialog.show(minDateCalendar, JavaWebSocketClientActivity.this, "mWsMultiSelectionCalendarDialog");
            }
        });

        // The default is shown first; loadPrefs below replaces it with the saved client id when
        // one exists.
        mSessionDestClientIdEditText.setText(destClientId);
        // Shows the logged-in account's open id; tapping it logs the same value.
        mOpenidTextView.setText(GlobalSessionManager.getInstance().getOpenId());
        mOpenidTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("openid", "openId: " + GlobalSessionManager.getInstance().getOpenId());
            }
        });

        // Mode 0 is MODE_PRIVATE.
        mSettings = getSharedPreferences(PREFS_NAME, 0);
        loadPrefs();
        // Starts in the disconnected state: the Connect button is wired to start() and the host
        // and port stay editable.
        setButtonConnect();
        mLastResponseMessageTextView.setEnabled(false); // 默认是不可用，只有连接成功后，方可变成可用

        mSendPing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPing();
            }
        });

        mBuildSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1. 建立会话
                String destClientId = mSessionDestClientIdEditText.getText().toString();
                // One button toggles the session: with no sessionId it sends a connect request,
                // otherwise a close request. The caption changes only when the reply reaches
                // handleJsonResponse, not here.
                if (sessionId == null) {
                    // The destination type is a fixed literal and no expiry is sent.
                    buildSession(destClientId, "qingguo", null);
                } else {
                    // 2. 关闭会话
                    closeSession(destClientId, "qingguo");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes only a client that exists and is not already closed.
        if (mMyWsClient != null && !mMyWsClient.isClosed()) {
            mMyWsClient.close();
        }
    }

    private void alert(String string) {
        // Uses the application context and places the toast at the top, centred horizontally.
        Toast toast = Toast.makeText(this.getApplicationContext(), string, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    private void loadPrefs() {
        mSettings.edit();
        // The defaults apply when nothing was saved; savePrefs writes all three keys after a
        // successful open.
        mHostname.setText(mSettings.getString("hostname", "apptest.example"));
        mPort.setText(mSettings.getString("port", "80/ws"));
        destClientId = mSettings.getString("clientId", "163291605300100");
        mSessionDestClientIdEditText.setText(destClientId);
    }

    /**
     * 向服务端发送消息
     * @param reqParamMap 要发送的参数
     */
    private void sendMessage(Map<String, Object> reqParamMap) {
        // Clears the previous reply so the view shows only what answers this request.
        mLastResponseMessageTextView.setText("");
        if (reqParamMap != null) {
            // Every outgoing message gets a request id built from the destination client id;
            // callers must pass mutable maps because this key is inserted here.
            reqParamMap.put("reqId", RetriveCameraFlvDataUtils.generateReqId(destClientId));
            // fastjson turns nested maps and lists into JSON objects and arrays, so a 6001 request
            // becomes
            // {"cmd":"send","sessionId":…,"content":{"code":"6001","startTime":…,"endTime":…},"reqId":…},
            // with key order not fixed since the maps are HashMaps.
            String contentStr = JSON.toJSON(reqParamMap).toString();
            try {
                // 尚未连接时按连接断开处理
                if (mMyWsClient == null) {
                    // Sends a missing client down the same path as a send on a closed socket.
                    throw new NotYetConnectedException();
                }
                mMyWsClient.send(contentStr);
                ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "消息已成功发送");
                Log.d(TAG, "send message: "+contentStr);
            } catch (NotYetConnectedException | WebsocketNotConnectedException e) {
                // Either exception means the link is gone: the client reference is dropped, the
                // session cleared and the buttons returned to Connect and Build Session.
                ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "ERROR:连接断开，请重新连接！");
                mMyWsClient = null;
                sessionId = null;
                mBuildSession.setText(STR_BUILD_SESSION);
                setButtonConnect();
            }
        } else {
            ToastUtil.showShortToast(JavaWebSocketClientActivity.this, "Error：发送的消息为null");
        }
    }

    /**
     * Sends a "connect" request naming the device; a reply with cmd "connect" and code 200 carries
     * the sessionId. expire is added only when it is non-null.
     */
    private void buildSession(String destClientId, String destType, @Nullable String expire) {
        String cmd = "connect";
        try {
            Map<String, Object> reqParamMap = new HashMap<String, Object>();
            reqParamMap.put("cmd", cmd);
            reqParamMap.put("destId", destClientId);
            reqParamMap.put("destType", destType);
            if (expire != null) {
                reqParamMap.put("expire", expire);
            }
            sendMessage(reqParamMap);
        } catch (Exception e) {
            // sendMessage handles its own connection errors, so this catch sees anything else
            // thrown while the request is built or sent.
            e.printStackTrace();
            ToastUtil.showShortToast(JavaWebSocketClientActivity.this, e.getMessage());
        }
    }

    /**
     * Sends "close" with the current sessionId; sessionId is cleared only when the close reply is
     * handled or the connection drops.
     */
    private void closeSession(String destClientId, String destType) {
        String cmd = "close";
        try {
            Map<String, Object> requestParamMap = new HashMap<String, Object>();
            requestParamMap.put("cmd", cmd);
            requestParamMap.put("destId", destClientId);
            requestParamMap.put("destType", destType);
            requestParamMap.put("sessionId", sessionId);
            sendMessage(requestParamMap);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(JavaWebSocketClientActivity.this, e.getMessage());
        }
    }

    /**
     * commit() writes synchronously; it is called from onOpen's UI-thread runnable.
     */
    private void savePrefs() {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString("hostname", mHostname.getText().toString());
        editor.putString("port", mPort.getText().toString());
        editor.putString("clientId", mSessionDestClientIdEditText.getText().toString());
        editor.commit();
    }

    /**
     * Returns to the disconnected layout; each call replaces the Connect listener, so only the
     * latest is active. It also re-enables the session button, which setButtonDisconnect does not
     * touch.
     */
    private void setButtonConnect() {
        mBuildSession.setEnabled(true);
        mHostname.setEnabled(true);
        mPort.setEnabled(true);
        mConnect.setText("Connect");
        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JavaWebSocketClientActivity.this.start();
            }
        });
    }

    /**
     * While connecting or connected the host and port can't be edited; the button closes the
     * client, and the resulting onClose restores the layout through setButtonConnect.
     */
    private void setButtonDisconnect() {
        mHostname.setEnabled(false);
        mPort.setEnabled(false);
        mConnect.setText("Disconnect");
        mConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMyWsClient != null) {
                    mMyWsClient.close();
                }
            }
        });
    }

    /**
     * Does nothing before the first connect; on a closed socket sendFrame throws
     * WebsocketNotConnectedException, which is only logged.
     */
    private void sendPing() {
        if (mMyWsClient == null) {
            return;
        }
        // A single, final PING control frame with no payload.
        FramedataImpl1 frame = FramedataImpl1.get(Framedata.Opcode.PING);
        frame.setFin(true);
        try {
            mMyWsClient.sendFrame(frame);
        } catch (WebsocketNotConnectedException e) {
            Log.d(TAG, e.toString());
        }
    }

    private void onPong() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * server返回的是字符串形式的json，需要进行解析处理，如更改UI显示
     * @param jsonStr 服务端返回的json字符串
     */
    private void handleJsonResponse(String jsonStr) {
        Log.d("dev", jsonStr);

        // The reply must be a JSON object with a string "cmd"; its case is ignored, so "CONNECT"
        // and "connect" both match.
        Map<String, Object> contentMap = (Map<String, Object>) JSON.parse(jsonStr);
        String cmd = ((String) contentMap.get("cmd")).toLowerCase();
        if (cmd.equals("connect")) {
            // Codes arrive as strings; a non-numeric one is caught and changes nothing. Only 200
            // opens a session, 403 and 404 clear it, and other codes leave state as it was.
            String codeStr = (String) contentMap.get("code");
            try {
                int code = Integer.parseInt(codeStr);
                switch (code) {
                    case 200:
                        sessionId = (String) contentMap.get("sessionId");
                        mBuildSession.setText(STR_CLOSE_SESSION); // 显示“Close Session”
                        break;
                    case 403:
                        sessionId = null;
                        mBuildSession.setText(STR_BUILD_SESSION); // 显示“Build Session”
                        break;
                    case 404:
                        sessionId = null;
                        mBuildSession.setText(STR_BUILD_SESSION); // 显示"Build Session"
                        break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else if (cmd.equals("close")) {
            // Any close reply clears the session, whatever its code.
            sessionId = null;
            mBuildSession.setText(STR_BUILD_SESSION); // 显示"Build Session"
        } else if (cmd.equals("send")) {
            // In a send reply a top-level code signals a server error; when it is empty the
            // device's answer sits in content, whose own code is the command number plus 1000
            // (6001 → 7001).
            String error = (String) contentMap.get("code");
            if (TextUtils.isEmpty(error)) {
                Map<String, Object> content = (Map<String, Object>) contentMap.get("content");
                if (content == null) {
                    ToastUtil.showShortToast(this, "ERROR:回复的content为空！！！");
                    return;
                }

                // Codes other than 7001, 7002 and 7003 match no case and show nothing beyond the
                // raw text in the last-reply view.
                int code = Integer.parseInt((String) content.get("code"));
                switch (code) {
                    case 7001: // 6001查询文件列表回复
                        // The whole reply text is parsed again into the typed model; content.error
                        // carries "200" for success and "404" when no SD card is found.
                        WS_7001_model result = JSON.parseObject(jsonStr, WS_7001_model.class);
                        String errorContent = result.getContent().getError();
                        if ("404".equals(errorContent)) {
                            // 错误码 404 : 未检测到 SD 卡
                            ToastUtil.showShortToast(this, "ERROR:未检测到SD卡，6001查询失败!");
                        } else if ("200".equals(errorContent)) {
                            // A 200 reply without a list leaves recordList null, so 6002 still
                            // refuses, and the toast counts 0 days.
                            recordList = result.getContent().getRecordList();
                            ToastUtil.showShortToast(this, "code:" + code
                                    + "\n获取文件列表成功。\n共" + (recordList == null ? 0:recordList.size()) + "天的数据");
                        } else {
                            ToastUtil.showShortToast(this, "6001查询返回码unknown：" + errorContent);
                        }
                        break;
                    case 7002: // 6002查询文件数据回复
                        WS_7002_model result7002 = JSON.parseObject(jsonStr, WS_7002_model.class);
                        String errorContent7002 = result7002.getContent().getError();
                        // Besides 404 and 200, 406 means the requested recording does not exist.
                        if ("404".equals(errorContent7002)) {
                            // 错误码 404 : 未检测到 SD 卡
                            ToastUtil.showShortToast(this, "ERROR:未检测到SD卡，6002查询失败!");
                        } else if ("200".equals(errorContent7002)) {
                            ToastUtil.showShortToast(this, "code:" + code
                                    + "\n获取文件信息成功." +
                                    "\nstart: " + result7002.getContent().getRecord().getStart() +
                                    "\nlength" + result7002.getContent().getRecord().getLength() +
                                    "\ncontent" + result7002.getContent().getRecord().getFileContent()
                                    );
                        } else if ("406".equals(errorContent7002)) {
                            ToastUtil.showShortToast(this, "ERROR:查询的录像不存在！");
                        } else {
                            ToastUtil.showShortToast(this, "6002查询返回码unknown：" + errorContent7002);
                        }

                        break;
                    case 7003: // 6003查询录像是否存在回复
                        WS_7003_model result7003 = JSON.parseObject(jsonStr, WS_7003_model.class);
                        String errorContent7003 = result7003.getContent().getError();
                        // Error values other than 404 and 200 show nothing here.
                        if ("404".equals(errorContent7003)) {
                            // 错误码 404 : 未检测到 SD 卡
                            ToastUtil.showShortToast(this, "ERROR:未检测到SD卡，6003查询失败!");
                        } else if ("200".equals(errorContent7003)) {
                            ToastUtil.showShortToast(this, "code:" + code
                                    + "\n获取录像是否存在成功.\n list size : " + result7003.getContent().getStateList().size());
                        }
                        break;
                }
            } else {
                try {
                    // 405 only clears sessionId: the caption still reads "Close Session", but the
                    // next press of that button sends a connect request because sessionId is null.
                    // 500 reports a forwarding failure; other codes and non-numeric values are
                    // ignored.
                    int code = Integer.parseInt(error);
                    switch (code) {
                        case 405:
                            sessionId = null; // 无效session
                            ToastUtil.showShortToast(this, "server error " + code + ": 无效session！！！");
                            break;
                        case 500:
                            ToastUtil.showShortToast(this, "server error " + code + ": 服务器转发失败！！！");
                            break;
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void start() {
        wsuri = "ws://" + mHostname.getText() + ":" + mPort.getText();
        try {
            Map<String, String> httpHeadMaps = new HashMap<String, String>();
            // Handshake headers identify the app client: its open id, the last login cookie as the
            // signature, and the device key.
            httpHeadMaps.put("clientType", "app");
            httpHeadMaps.put("id", GlobalSessionManager.getInstance().getOpenId());
            httpHeadMaps.put("sign", RegisterLoginPrefeHelper.getLastLoginCookie(CamApplication.Instance()));
            httpHeadMaps.put("deviceKey", CommonPrefeHelper.getDeviceId(CamApplication.Instance().getApplicationContext()));
            // A new runnable per connection; callbacks from an earlier one were removed by onClose
            // or onError.
            mPingRunnable = new PingRunnable();
            mMyWsClient = new WebSocketClient(new URI(wsuri), new Draft_10(), httpHeadMaps, 0) {
                @Override
                public void onOpen(ServerHandshake serverHandshake) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatusline.setText("Status: Connected to " + wsuri);
                            // Saving only here means only host and port values that actually
                            // connected are remembered.
                            JavaWebSocketClientActivity.this.savePrefs();
                            mLastResponseMessageTextView.setEnabled(true);
                        }
                    });

                    // 3秒后开始周期性发送ping
                    mMainHandler.postDelayed(mPingRunnable, 3000L);
                }

                @Override
                public void onWebsocketPong(WebSocket conn, Framedata f) {
                    onPong();
                }

                @Override
                public void onMessage(final String message) {
                    // The server can embed objects as quoted strings with single quotes; these
                    // replacements unwrap them, so {"content":"{'code':'7001'}"} becomes
                    // {"content":{"code":"7001"}}. Any single quote inside a value also turns into
                    // a double quote.
                    final String parsedString = message.replaceAll("\"\\{", "{").replaceAll("\\}\"", "}").replaceAll("'", "\"");
                    JavaWebSocketClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The reply is parsed and acted on before its text is shown with a
                            // time stamp.
                            handleJsonResponse(parsedString);

                            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
                            String toShow = format.format(new Date(System.currentTimeMillis())) + ": "
                                    + parsedString;
                            mLastResponseMessageTextView.setText(toShow);
                        }
                    });
                }

                @Override
                public void onClose(final int code, final String reason, final boolean remote) {
                    // A null token removes every pending callback on the handler, which stops the
                    // ping loop.
                    mMainHandler.removeCallbacksAndMessages(null);
                    JavaWebSocketClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // onClose and onError both return the screen to its disconnected state
                            // and clear the session, so no command can be sent until a new
                            // connection and session exist.
                            alert("Connection lost. \ncode: " + code + "\nreason: " + reason + "\nremote: " + remote);
                            sessionId = null;
                            mBuildSession.setText(STR_BUILD_SESSION);
                            mStatusline.setText("Status: Ready.");
                            setButtonConnect();
                            mLastResponseMessageTextView.setEnabled(false);
                        }
                    });
                }

                @Override
                public void onError(final Exception ex) {
                    Log.d(TAG, ex.toString());
                    mMainHandler.removeCallbacksAndMessages(null);
                    JavaWebSocketClientActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alert("Connection lost.\n" + ex.toString());
                            sessionId = null;
                            mBuildSession.setText(STR_BUILD_SESSION);
                            mStatusline.setText("Status: Ready.");
                            setButtonConnect();
                            mLastResponseMessageTextView.setEnabled(false);
                        }
                    });
                }
            };
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed host or port ends here before a new client exists; mMyWsClient keeps its
            // previous value.
            alert("Connection lost.\n" + e.toString());
            mStatusline.setText("Status: Ready.");
            setButtonConnect();
            mLastResponseMessageTextView.setEnabled(false);
            return;
        }

        mStatusline.setText("Status: Connecting to " + wsuri + " ..");

        // Switched before connect() so the button already reads Disconnect while the handshake
        // runs.
        setButtonDisconnect();

        try {
            // connect() returns before the handshake finishes; success or failure arrives later
            // through onOpen, onError or onClose, and this catch covers only failures raised at
            // once.
            mMyWsClient.connect();
        } catch (Exception e) {
            e.printStackTrace();
            alert("Connection lost.\n" + e.toString());
            mStatusline.setText("Status: Ready.");
            setButtonConnect();
            mLastResponseMessageTextView.setEnabled(false);
        }
    }

    /**
     * Sends a ping and reposts itself on mMainHandler, so pings go out every 5 seconds, the first
     * 3 seconds after open, until onClose or onError clears the handler.
     */
    private class PingRunnable implements Runnable {
        @Override
        public void run() {
            sendPing();
            // 周期性调用run()方法！！每5秒执行一次
            mMainHandler.postDelayed(this, 5000L);
        }
    }
}
