package com.netease.camera.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.netease.camera.R;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.sdFlvReplay.LjfTestStartActivity;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules replay rests on: only cameras one may see get a card session, a camera without a card or cloud package shows nothing. */
@RunWith(RobolectricTestRunner.class)
public class ReplayRulesTest extends AppTestBase {

    private SDRecordActivity cardReplayOf(Activity start, String deviceId) {
        app.type(start, R.id.ljf_start_sdrecord_deviceid_et, deviceId);
        start.findViewById(R.id.ljf_start_sdrecord_btn).performClick();
        return app.waitFor(SDRecordActivity.class, 3000);
    }

    /** Another user's camera: the relay refuses the session (403); the keeper's camera without a card: 7001 error 404. */
    @Test
    public void refusedSessionAndMissingCardAreReported() {
        ReplayFlow.login(app, startApp());
        Activity start = app.start(new Intent(RuntimeEnvironment.getApplication(), LjfTestStartActivity.class));
        SDRecordActivity other = cardReplayOf(start, "160000000000001");
        assertTrue(app.pumpUntil(5000, () -> "目标客户端拒绝会话".equals(ShadowToast.getTextOfLatestToast())));
        app.back(other);

        cardReplayOf(start, "163291605300101");
        assertTrue(app.pumpUntil(5000, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("您的摄像机还没有存储卡")));
    }

    /** A camera without a cloud package has an empty timeline: the no-video page shows and nothing plays. */
    @Test
    public void cameraWithoutCloudRecordingsShowsNoVideo() {
        ReplayFlow.installPlayer();
        RecordActivity rec = ReplayFlow.openCloudReplay(app, startApp(), "Porch");
        assertTrue(app.pumpUntil(4000, () -> rec.findViewById(R.id.record_no_video_layout).getVisibility() == View.VISIBLE));
        app.pump(500);
        assertEquals(0, ReplayFlow.played.size());
    }
}
