/*
 * Checks one camera's cloud-record package screen and its extension by activation code, reached
 * from the camera's live screen through its settings. The test seeds the server with a 7-day
 * package and a code, logs in as 13800000015 through Watching, then types codes and reads toasts
 * and screen text. clickDialogText presses a dialog button found by its text.
 */
package com.netease.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import com.netease.camera.R;
import com.netease.camera.buyRecord.actvity.ActiveDeviceActivity;
import com.netease.camera.buyRecord.actvity.BuyRecordActivty;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.CameraApi;

/** The cloud-record package of Watcher's Front door, reached from the camera's settings. */
@RunWith(RobolectricTestRunner.class)
public class CloudPackageTest extends AppTestBase {
    /**
     * Device id of the camera the tests open by the name Front door.
     */
    private static final String FRONT_DOOR = "150000000000001";

    /** Package days and expiry show; a short code keeps the button off, an unknown one says so, a valid one extends the package. */
    @Test
    public void activationCodeExtendsThePackage() {
        // bought before: a 7-day package for a month, and a 30-day code for 6 months (set by the test alone)
        long now = System.currentTimeMillis();
        // Times are epoch milliseconds and 86,400,000 ms is one day, so the package ends 30 days
        // from now and the code stays valid for 365 days.
        CameraApi.of(server).setPackage(FRONT_DOOR, 7, now + 30 * 86_400_000L);
        CameraApi.of(server).addActivationCode("CLOUD30DAY6MONTH000000001", 30, 6, now + 365 * 86_400_000L, 0);
        TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
        PersonalCameraActivity cam = Watching.openCamera(app, home, "Front door", PersonalCameraActivity.class);
        shadowOf(cam).clickMenuItem(R.id.action_setting);
        DeviceSettingHostViewMainActivity settings = app.waitFor(DeviceSettingHostViewMainActivity.class, 3000);
        // A one-second pump lets the settings screen load before its buy-cloud row is tapped.
        app.pump(1000);
        app.click(settings, R.id.device_setting_main_buycloud_relativelayout);
        BuyRecordActivty buy = app.waitFor(BuyRecordActivty.class, 3000);
        assertTrue(AppDriver.visibleTexts(buy).toString(), app.pumpUntil(3000, () -> Watching.shows(buy, "当前套餐：7天循环录像")));
        long before = CameraApi.of(server).packageExpiry(FRONT_DOOR);
        // The expiry the server holds is formatted as yyyy-MM-dd in the China locale to match the
        // screen's text.
        String expiry = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(new java.util.Date(before));
        assertTrue(Watching.shows(buy, expiry + "日到期"));

        app.click(buy, R.id.buyrecord_active_layout);
        ActiveDeviceActivity active = app.waitFor(ActiveDeviceActivity.class, 3000);
        Button go = active.findViewById(R.id.activedevice_active_button);
        // SHORT keeps the button disabled, while a 25-character code enables it. This unknown code
        // must bring error 1220001's text.
        app.type(active, R.id.activedevice_active_edittext, "SHORT");
        assertFalse(go.isEnabled());
        app.type(active, R.id.activedevice_active_edittext, "UNKNOWNCODE00000000000001");
        assertTrue(go.isEnabled());
        app.click(active, R.id.activedevice_active_button);
        String unknown = active.getString(R.string.activedevice_errorcode_1220001);
        assertTrue(app.pumpUntil(3000, () -> unknown.equals(ShadowToast.getTextOfLatestToast())));

        app.type(active, R.id.activedevice_active_edittext, "CLOUD30DAY6MONTH000000001");
        app.click(active, R.id.activedevice_active_button);
        // The confirm dialog's text is built from the code's 30 days and 6 months. After
        // confirming, the expiry must move later and the device's package days become 30.
        String ask = active.getString(R.string.activedevice_dialog_detial, 30, 6);
        assertTrue(app.pumpUntil(3000, () -> Watching.shows(active, ask)));
        clickDialogText(active, active.getString(R.string.activedevice_dialog_sure));
        assertTrue(app.pumpUntil(3000, () -> "激活成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(CameraApi.of(server).packageExpiry(FRONT_DOOR) > before);
        assertEquals(30, server.state.device(FRONT_DOOR).recordPkgDays);
        assertTrue(app.pumpUntil(3000, () -> Watching.shows(buy, "当前套餐：30天循环录像")));
    }

    /**
     * Searches each support DialogFragment that has a live dialog for a view showing the text,
     * clicks the first one found and pumps 200 ms. If none matches, it fails with an
     * AssertionError naming the text.
     */
    private void clickDialogText(android.app.Activity a, String text) {
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof android.support.v4.app.DialogFragment && ((android.support.v4.app.DialogFragment) f).getDialog() != null) {
                android.view.View v = Watching.findText(((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (v != null) {
                    v.performClick();
                    app.pump(200);
                    return;
                }
            }
        }
        throw new AssertionError("no dialog button " + text);
    }
}
