package com.netease.camera.deviceSetting;

import static org.junit.Assert.assertTrue;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.activity.TabHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Deleting a camera from its settings: the owner unbinds it; a guest leaves a camera shared with him. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class RemoveCameraTest extends SettingsTestBase {

    /** The owner deletes, confirms: the camera is unbound and gone from the list, back on the cameras tab. */
    @Test
    public void ownerDeletes() {
        TabHomeActivity home = loginHome();
        PersonalCameraActivity cam = openCamera(home, "Living room", PersonalCameraActivity.class);
        DeviceSettingHostViewMainActivity set = openSettings(cam, DeviceSettingHostViewMainActivity.class);
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_del_button);
        app.clickText(set, set.getString(R.string.device_setting_main_delyes));
        waitServer("unbound", () -> device(LIVING).owner == null);
        assertTrue(app.pumpUntil(2000, () -> set.isFinishing() && cam.isFinishing()));
        assertTrue(app.pumpUntil(3000, () -> !shows(home, "Living room")));
        assertTrue(shows(home, "Harbour view"));
    }

    /** A guest deletes a camera shared with him: the share ends and it is gone from his list. */
    @Test
    public void guestLeavesSharedCamera() {
        TabHomeActivity home = loginHome();
        ShareCameraActivity cam = openCamera(home, "Garden", ShareCameraActivity.class);
        DeviceSettingGuestViewMainActivity set = openSettings(cam, DeviceSettingGuestViewMainActivity.class);
        waitShows(set, "Garden");
        app.click(set, R.id.device_setting_guest_view_del_button);
        app.clickText(set, set.getString(R.string.device_setting_main_delyes));
        String me = server.state.user(OWNER, "86").yiXinId;
        waitServer("share ended", () -> !device(GARDEN).sharedWith.containsKey(me));
        assertTrue(app.pumpUntil(3000, () -> !shows(home, "Garden")));
        assertTrue(app.pumpUntil(2000, () -> set.isFinishing() && cam.isFinishing()));
    }
}
