/*
 * Shows one screen whose text view is filled once, in onCreate, with the string
 * InstallUtil.getInstallInfo returns. Nothing refreshes it after that.
 */
package com.netease.camera.systemSetting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.BaseActivity;
import com.netease.camera.global.util.InstallUtil;

/**安装信息
 */
public class AboutAPKInfoActivity extends BaseActivity {

    private TextView infoTextView;

    /**
     * Opens this screen from any Context. The about page calls it after repeated logo taps.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutAPKInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutapkinfo);

        initViews();
    }

    private void initViews(){
        infoTextView = (TextView) findViewById(R.id.aboutapkinfo_tv);
        infoTextView.setText(InstallUtil.getInstallInfo());
    }

}
