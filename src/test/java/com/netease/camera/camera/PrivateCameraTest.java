/*
 * Covers the live screen of Watcher's own cameras and of the camera shared with him, each opened
 * after logging in as 13800000015 through Watching. Tests change the server's device records
 * directly (status, name, config, share permissions), then tap or pull to refresh to see the app
 * follow. The test that removes shares puts them back in finally. CameraApi's viewer count shows
 * whether leaving the screen stopped the stream.
 */
package com.netease.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingFlowCensusActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.shareCamera.activity.ShareCameraMainActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepOneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.server.CameraApi;
import standin.server.State;

/** Watcher's own cameras (live play, refresh of an offline camera, push-to-talk, the live screen's entries) and the camera shared with him. */
@RunWith(RobolectricTestRunner.class)
public class PrivateCameraTest extends com.netease.camera.start.AppTestBase {
    /**
     * Device ids of the cameras opened by the names Front door, Back yard and Porch; Porch is
     * opened as a shared camera.
     */
    private static final String FRONT_DOOR = "150000000000001";
    private static final String BACK_YARD = "150000000000002";
    private static final String PORCH = "150000000000003";

    /**
     * Each call starts the app and logs in again, so a test calls it once.
     */
    private PersonalCameraActivity open(String name) {
        TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
        return Watching.openCamera(app, home, name, PersonalCameraActivity.class);
    }

    /**
     * Taps play and waits up to 8000 ms for the player. On timeout, the assertion message is the
     * latest toast, which shows what the app reported instead.
     */
    private void play(PersonalCameraActivity cam) {
        app.click(cam, R.id.personcamera_control_imagebutton);
        HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
        boolean ok = app.pumpUntil(8000, player::isPlaying);
        assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), ok);
    }

    /** Play hides the cover once frames render and the server counts a viewer; pause and leave stop it. */
    @Test
    public void ownCameraPlaysPausesAndStopsOnLeaving() {
        PersonalCameraActivity cam = open("Front door");
        play(cam);
        assertTrue(app.pumpUntil(3000, () -> cam.findViewById(R.id.personcamera_conver_imageview).getVisibility() != View.VISIBLE));
        assertEquals(1, CameraApi.of(server).watching(FRONT_DOOR));
        // The voice button mutes, so the volume seek bar drops to 0.
        app.click(cam, R.id.personcamera_voice_imagebutton);
        assertEquals(0, ((android.widget.SeekBar) cam.findViewById(R.id.personcamera_voice_seekbar)).getProgress());
        // The same control button pauses while playing. play is then called again to show resuming
        // works before leaving.
        app.click(cam, R.id.personcamera_control_imagebutton);
        HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
        assertTrue(app.pumpUntil(2000, () -> !player.isPlaying()));
        play(cam);
        app.back(cam);
        assertTrue(app.pumpUntil(3000, () -> CameraApi.of(server).watching(FRONT_DOOR) == 0));
    }

    /** An offline camera shows the offline layout; pulling to refresh shows its new name and state from the server. */
    @Test
    public void offlineCameraRefreshesToOnline() {
        PersonalCameraActivity cam = open("Back yard");
        assertEquals(View.VISIBLE, cam.findViewById(R.id.personcamera_offline_layout).getVisibility());
        assertTrue(Watching.shows(cam, cam.getString(R.string.perosnal_camera_live_offline)));
        State.Device d = server.state.device(BACK_YARD);
        // The record is changed to status 0 and the name Garden. Only the pull to refresh brings
        // these into the app, which must then show the new title and hide the offline layout.
        d.status = 0;
        d.name = "Garden";
        ((com.netease.camera.global.view.refresh.BGARefreshLayout) cam.findViewById(R.id.personcamera_refreshlayout)).beginRefreshing();
        assertTrue(app.pumpUntil(3000, () -> "Garden".contentEquals(cam.getSupportActionBar().getTitle())));
        assertTrue(cam.findViewById(R.id.personcamera_offline_layout).getVisibility() != View.VISIBLE);
        play(cam);
    }

    /** Holding the talk button records a clip; releasing it inside sends it, and the camera has it. */
    @Test
    public void holdToTalkSendsAClipToTheCamera() {
        PersonalCameraActivity cam = open("Front door");
        play(cam);
        View talk = cam.findViewById(R.id.personcamera_voice_imageButton);
        assertTrue(app.pumpUntil(2000, talk::isEnabled));
        // Both events share the down time t. The up event is stamped after a 1500 ms pump, so the
        // press is long enough to record and send.
        long t = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        app.pump(1500);
        talk.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        String sent = cam.getString(R.string.personal_camera_voice_sendSuccessTips);
        android.widget.TextView tips = cam.findViewById(R.id.personcamera_voiceTips_textView);
        assertTrue(app.pumpUntil(5000, () -> sent.contentEquals(tips.getText())));
        // The server keeps the clips received per device, and exactly one must be stored.
        assertEquals(1, CameraApi.of(server).voiceClips(FRONT_DOOR).size());
    }

    /** A tap too short to send, then a new press at once: the talk waves show for the new press. */
    @Test
    public void pressRightAfterAShortTapShowsTheTalkWaves() {
        PersonalCameraActivity cam = open("Front door");
        play(cam);
        View talk = cam.findViewById(R.id.personcamera_voice_imageButton);
        assertTrue(app.pumpUntil(2000, talk::isEnabled));
        long t = SystemClock.uptimeMillis();
        // A down and up at the same instant gives the too-short tip. The immediate second press
        // must still show the wave animation.
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        String tooShort = cam.getString(R.string.personal_camera_voice_timeShortTips);
        assertEquals(tooShort, ((android.widget.TextView) cam.findViewById(R.id.personcamera_voiceTips_textView)).getText().toString());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.personcamera_voice_animationView).getVisibility());
        talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // After the interrupted talk, leaving must still end the stream on the server.
        app.back(cam);
        assertTrue(app.pumpUntil(3000, () -> CameraApi.of(server).watching(FRONT_DOOR) == 0));
    }

    /** The live screen's settings, flow census, cloud records, share and live entries open their screens. */
    @Test
    public void liveScreenEntriesOpenTheirScreens() {
        // flowSwitch is set to 1 in the device's config before opening, so the flow census menu
        // entry can be tested.
        server.state.device(FRONT_DOOR).config.put("flowSwitch", 1);
        PersonalCameraActivity cam = open("Front door");
        shadowOf(cam).clickMenuItem(R.id.action_setting);
        // nextStarted takes the next intent from the shadow's queue of started activities. Each
        // check relies on it being the one the preceding click launched.
        assertEquals(DeviceSettingHostViewMainActivity.class.getName(), nextStarted());
        shadowOf(cam).clickMenuItem(R.id.action_flow_census);
        assertEquals(DeviceSettingFlowCensusActivity.class.getName(), nextStarted());
        app.click(cam, R.id.personcamera_cloud_owner_imageView);
        // The cloud entry is given a one-second pump before its started screen is read.
        app.pump(1000);
        assertEquals(RecordActivity.class.getName(), nextStarted());
        app.click(cam, R.id.personcamera_share_to_friend_imageButton);
        assertEquals(ShareCameraMainActivity.class.getName(), nextStarted());
        app.click(cam, R.id.personcamera_live_layout);
        assertEquals(StartLiveSettingStepOneActivity.class.getName(), nextStarted());
    }

    /** A shared camera plays; its record and talk entries follow the owner's permissions after a refresh. */
    @Test
    public void sharedCameraFollowsTheOwnersPermissions() {
        TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
        ShareCameraActivity cam = Watching.openCamera(app, home, "Porch", ShareCameraActivity.class);
        app.click(cam, R.id.personcamera_control_imagebutton);
        HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
        assertTrue(app.pumpUntil(5000, player::isPlaying));
        assertEquals(View.VISIBLE, cam.findViewById(R.id.personcamera_cloud_shared_layout).getVisibility());
        assertEquals(View.VISIBLE, cam.findViewById(R.id.personcamera_voice_imageButton).getVisibility());
        // Permissions are a JSON object per guest, keyed by the guest's yiXinId. Turning off
        // records and voice must hide both entries after the next refresh.
        com.alibaba.fastjson.JSONObject powers = server.state.device(PORCH).sharedWith.get(server.state.user("13800000015", "86").yiXinId);
        powers.put("canViewRecord", false);
        powers.put("canSendVoice", false);
        // Playback is stopped with the control button before the refresh.
        app.click(cam, R.id.personcamera_control_imagebutton);
        ((com.netease.camera.global.view.refresh.BGARefreshLayout) cam.findViewById(R.id.personcamera_refreshlayout)).beginRefreshing();
        assertTrue(app.pumpUntil(3000, () -> cam.findViewById(R.id.personcamera_cloud_shared_layout).getVisibility() == View.GONE));
        assertEquals(View.GONE, cam.findViewById(R.id.personcamera_voice_imageButton).getVisibility());
    }

    /** The owner stopped sharing: pressing play, or a refresh, tells the guest so and nothing plays. */
    @Test
    public void unsharedCameraSaysSharingIsOff() {
        TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
        ShareCameraActivity cam = Watching.openCamera(app, home, "Porch", ShareCameraActivity.class);
        java.util.Map<String, com.alibaba.fastjson.JSONObject> shares = server.state.device(PORCH).sharedWith;
        // A copy of the shares is kept so finally can restore them, while the live map is cleared
        // so the server no longer shares Porch with anyone.
        java.util.Map<String, com.alibaba.fastjson.JSONObject> before = new java.util.LinkedHashMap<>(shares);
        shares.clear();
        try {
            app.click(cam, R.id.personcamera_control_imagebutton);
            String off = cam.getString(R.string.personal_camera_shared_turn_off);
            assertTrue(app.pumpUntil(3000, () -> off.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
            assertFalse(((HLSRealTimeView) cam.findViewById(R.id.personcamera_hlsrealview)).isPlaying());
            // a pull to refresh says the same
            org.robolectric.shadows.ShadowToast.reset();
            ((com.netease.camera.global.view.refresh.BGARefreshLayout) cam.findViewById(R.id.personcamera_refreshlayout)).beginRefreshing();
            // The toast was reset before the refresh, so the matched toast must come from the
            // refresh and not from the earlier tap.
            assertTrue(app.pumpUntil(3000, () -> off.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        } finally {
            shares.putAll(before);
        }
    }

    /**
     * Returns the class name of the next started activity, or null when the shadow has no more
     * started intents queued.
     */
    private static String nextStarted() {
        android.content.Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }
}
