/*
 * Launcher screen for test activities: buttons open the calendar test, the player test, the
 * WebSocket client test, or the SD recording screen for a device id. The id typed into the text
 * field is kept in private SharedPreferences. It is restored into the field on creation and saved
 * after each SD-recording launch, so the last id used reappears next time.
 */
package com.netease.camera.sdFlvReplay;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.camera.R;
import com.netease.camera.sdFlvReplay.websocketAction.JavaWebSocketClientActivity;

public class LjfTestStartActivity extends AppCompatActivity {

    private Button mStartNEButton;
    private Button mStartSDRecordButton;
    private Button mTestWebsocketButton;

    private EditText mDeviceIdEditText;

    /**
     * File name of the private SharedPreferences that store the last used device id under the key
     * "deviceId".
     */
    private static final String PREFS_NAME = "LjfTestStartActivity";
    private SharedPreferences mSettings;

    private Button mCalendarTestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ljf_test_start);

        mSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        mStartNEButton = (Button) findViewById(R.id.ljf_start_neplayer_btn);
        mStartSDRecordButton = (Button) findViewById(R.id.ljf_start_sdrecord_btn);
        mTestWebsocketButton = (Button) findViewById(R.id.ljf_test_websocket_btn);
        mDeviceIdEditText = (EditText) findViewById(R.id.ljf_start_sdrecord_deviceid_et);

        mCalendarTestButton = (Button) findViewById(R.id.calendar_test_btn);

        // Restores the saved id, or an empty field if nothing has been saved yet.
        mDeviceIdEditText.setText(mSettings.getString("deviceId", ""));

        mCalendarTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LjfTestStartActivity.this, CalendarTestActivity.class);
                startActivity(intent);
            }
        });

        mStartNEButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LjfTestStartActivity.this, NEPlayerTestActivity.class);
                startActivity(intent);
            }
        });

        mStartSDRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String deviceId = mDeviceIdEditText.getText().toString();
                // An empty or blank-free empty field falls back to a fixed device id, so the
                // recording screen always receives a non-empty id.
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = "163291605300100";
                }

                // The arguments are passed as fixed values, except the device id, which is taken
                // from the field or the fallback.
                SDRecordActivity.startRecordActivity(LjfTestStartActivity.this,
                        7,
                        deviceId,
                        "test cam",
                        "",
                        false,
                        -1
                );

                // Saving happens after the launch call and stores whichever id was used, including
                // the fallback; commit writes synchronously on the UI thread.
                SharedPreferences.Editor editor = mSettings.edit();
                editor.putString("deviceId", deviceId);
                editor.commit();
            }
        });

        mTestWebsocketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LjfTestStartActivity.this, JavaWebSocketClientActivity.class);
                startActivity(intent);
            }
        });


    }
}
