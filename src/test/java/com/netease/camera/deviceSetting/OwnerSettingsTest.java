/*
 * UI tests that drive the owner's camera settings screen, and a guest's, through the `app` driver
 * and then check the device record the test server holds or what the reopened screens show. Most
 * cases open settings with `ownSettings` or `guestSettings`, poll the screen with `waitShows`, and
 * call `pressBack` before `waitServer`, because the settings reach the server only when the screen
 * is left. Child screens are reached by clicking rows and waiting up to 2000 ms for the next
 * activity, and `returnResult` passes a closed screen's result back to the one below it. Cases
 * that change a device record in place (its status or a guest's powers) set it back at the end.
 */
package com.netease.camera.deviceSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.camera.R;
import com.netease.camera.deviceSetting.activity.DeviceSettingAlarmAreaSettingActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingAlarmSelectActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHardwareInfoActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostDeviceNameActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingTimerDayRepeatActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingTimerEditActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingTimerMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingWiFiAddActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingWiFiEditActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingWiFiMainActivity;
import com.netease.camera.deviceSetting.datainfo.AreaCooridateInfo;
import com.netease.camera.deviceSetting.view.AreaSelectView;
import com.netease.camera.global.view.timepicker.wheel.widget.TimePicker;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import standin.server.DeviceSettingApi;

/**
 * The owner's settings screen: what it shows, what it uploads when the owner leaves it, the screens it
 * opens; then the checks those jobs rest on (timer periods, Wi-Fi entries, an offline camera, a refused
 * name, a guest without alarms).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class OwnerSettingsTest extends SettingsTestBase {

    /** The configuration shows; a switch, the clarity and the sensitivity change; leaving uploads them; reopening shows them. */
    @Test
    public void changesUploadOnLeavingAndShowAgain() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        // Before any change the clarity row shows the HD label and the rotation switch is off, so
        // each value asserted after leaving comes from a click in this case.
        assertTrue(shows(set, set.getString(R.string.device_setting_main_videoresolution_HD)));
        CompoundButton rotate = set.findViewById(R.id.device_setting_main_rotation_switch);
        assertEquals(false, rotate.isChecked());

        // The three changes are made on one visit, so the single upload on leaving has to carry
        // all three.
        app.click(set, R.id.device_setting_main_rotation_switch);
        app.click(set, R.id.device_setting_main_clarity_relativelayout);
        // The clarity option's text is the HHD label joined directly to its suggestion text, so
        // the click has to match that whole joined string.
        app.clickText(set, set.getString(R.string.device_setting_main_videoresolution_HHD)
                + set.getString(R.string.device_setting_main_videoresolution_suggest_HHD));
        app.click(set, R.id.device_setting_main_alarm_sensitivity_relativelayout);
        app.clickText(set, set.getString(R.string.device_setting_main_alarm_sensitivity_high));
        waitShows(set, set.getString(R.string.device_setting_main_videoresolution_HHD));
        waitShows(set, set.getString(R.string.device_setting_main_alarm_sensitivity_high));

        pressBack(set);
        // Only clarity is polled. Once it reads 2, rotation and sensitivity are read straight
        // away, so the test expects them in the same upload: the switch as 1 and high sensitivity
        // as 2.
        waitServer("setConfig", () -> device(LIVING).config.getIntValue("clarity") == 2);
        assertEquals(1, device(LIVING).config.getIntValue("rotateSwitch"));
        assertEquals(2, device(LIVING).config.getIntValue("alertSensitivity"));

        // After leaving, settings are opened again from whatever activity is now on top, so the
        // screen reads the uploaded values back rather than keeping its old state.
        DeviceSettingHostViewMainActivity again = openSettings(app.current(), DeviceSettingHostViewMainActivity.class);
        waitShows(again, again.getString(R.string.device_setting_main_videoresolution_HHD));
        assertTrue(shows(again, again.getString(R.string.device_setting_main_alarm_sensitivity_high)));
        assertTrue(((CompoundButton) again.findViewById(R.id.device_setting_main_rotation_switch)).isChecked());
    }

    /** The camera's on/off schedule: "scheduled" opens the timers; one is added and edited (time, days), another added and deleted; saved and shown again. */
    @Test
    public void cameraScheduleAddEditDelete() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        // The same label text serves as the option to click in the camera switch picker and as the
        // summary the settings row shows once a schedule is saved.
        String scheduled = set.getString(R.string.device_setting_main_cameraswitch_timing);
        app.click(set, R.id.device_setting_main_camera_switch_relativelayout);
        app.clickText(set, scheduled);
        DeviceSettingTimerMainActivity timers = app.waitFor(DeviceSettingTimerMainActivity.class, 2000);

        DeviceSettingTimerEditActivity edit = addTimer(timers);
        // Only the begin time is set, to 8:30. The end time is left as it is, and the list later
        // expecting "08:30 - 18:00" means the edit screen starts with an end of 18:00.
        app.click(edit, R.id.timerEdit_beginTimeItem);
        ((TimePicker) edit.findViewById(R.id.timerEdit_beginTimePicker_picker)).setTime(8, 30);
        app.click(edit, R.id.timerEdit_beginTimePicker_okTextView);
        app.click(edit, R.id.timerEdit_dayRepeatItem);
        DeviceSettingTimerDayRepeatActivity days = app.waitFor(DeviceSettingTimerDayRepeatActivity.class, 2000);
        app.clickText(days, days.getString(R.string.device_setting_timer_sunday));
        app.click(days, R.id.left_txv);
        // The day screen has closed with its left button, and its result goes back to the edit
        // screen, which is what carries the Sunday click into the saved timer.
        app.returnResult(edit, days);
        saveTimer(timers, edit);
        waitShows(timers, "08:30 - 18:00");

        // A second timer, 19:00 to 21:00, is added only so that it can be deleted; its times
        // differ from the first so the overlap check does not refuse it.
        edit = addTimer(timers);
        app.click(edit, R.id.timerEdit_beginTimeItem);
        ((TimePicker) edit.findViewById(R.id.timerEdit_beginTimePicker_picker)).setTime(19, 0);
        app.click(edit, R.id.timerEdit_beginTimePicker_okTextView);
        app.click(edit, R.id.timerEdit_endTimeItem);
        ((TimePicker) edit.findViewById(R.id.timerEdit_endTimePicker_picker)).setTime(21, 0);
        app.click(edit, R.id.timerEdit_endTimePicker_okTextView);
        saveTimer(timers, edit);
        waitShows(timers, "19:00 - 21:00");
        app.clickText(timers, "19:00 - 21:00");
        edit = app.waitFor(DeviceSettingTimerEditActivity.class, 2000);
        app.click(edit, R.id.timerEdit_delete_Button);
        app.clickText(edit, edit.getString(R.string.dialog_ok));
        // The delete is confirmed in a dialog and the edit screen's result is handed to the list;
        // one row should remain, the 08:30 timer.
        app.returnResult(timers, edit);
        assertEquals(1, ((RecyclerView) timers.findViewById(R.id.timerMain_recyclerView)).getAdapter().getItemCount());

        // The list's left button closes the timer list, and its result goes back to settings so
        // the camera switch row shows the scheduled label.
        app.click(timers, R.id.left_txv);
        app.returnResult(set, timers);
        waitShows(set, scheduled);
        pressBack(set);
        // The test waits for `deviceSwitch` to read 2 after choosing the scheduled option. The
        // first entry of `deviceonofftime` must be the surviving timer: from 8:30, with seven day
        // flags where clicking Sunday once left only the last flag at 0.
        waitServer("schedule saved", () -> device(LIVING).config.getIntValue("deviceSwitch") == 2);
        JSONObject t = ((JSONArray) device(LIVING).config.get("deviceonofftime")).getJSONObject(0);
        assertEquals(8, t.getJSONObject("from").getIntValue("hour"));
        assertEquals(30, t.getJSONObject("from").getIntValue("min"));
        assertEquals("[1,1,1,1,1,1,0]", t.getJSONArray("days").toJSONString());

        DeviceSettingHostViewMainActivity again = openSettings(app.current(), DeviceSettingHostViewMainActivity.class);
        waitShows(again, scheduled);
        // Once a schedule exists, the timers are opened through the timing row, not the camera
        // switch picker used the first time.
        app.click(again, R.id.device_setting_main_camera_timing_relativelayout);
        waitShows(app.waitFor(DeviceSettingTimerMainActivity.class, 2000), "08:30 - 18:00");
    }

    /** The alarm area drawn by hand (dragged to the top left corner) is saved on leaving and drawn again next time. */
    @Test
    public void drawnAlarmAreaSavedAndShownAgain() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_alarm_area_relativelayout);
        DeviceSettingAlarmAreaSettingActivity area = app.waitFor(DeviceSettingAlarmAreaSettingActivity.class, 2000);
        app.click(area, R.id.tv_manual_setting);
        DeviceSettingAlarmSelectActivity select = app.waitFor(DeviceSettingAlarmSelectActivity.class, 2000);
        // The guide button is clicked first so the area view takes the touches that follow.
        app.click(select, R.id.device_setting_alarm_area_select_guide_button);
        AreaSelectView view = select.findViewById(R.id.device_setting_alarm_area_select_view);
        // The finger starts at the view's centre and moves back by the full width and height. With
        // a 1000 by 600 view it goes down at (500, 300) and lifts at (-500, -300), outside the
        // view, pushing the area into the top left corner.
        drag(view, view.getWidth() / 2, view.getHeight() / 2, -view.getWidth(), -view.getHeight());
        app.click(select, R.id.device_setting_alarm_area_select_save_view);
        // Saving closes both the select screen and the area screen beneath it, returning straight
        // to settings.
        assertTrue(select.isFinishing() && area.isFinishing());

        pressBack(set);
        // The test waits until exactly one area is stored. The expected rectangle 0,0,5,3 is in
        // the units the server stores, not the view's pixels.
        waitServer("area saved", () -> device(LIVING).config.getJSONArray("areaList") != null
                && device(LIVING).config.getJSONArray("areaList").size() == 1);
        JSONObject saved = device(LIVING).config.getJSONArray("areaList").getJSONObject(0);
        assertEquals(0, saved.getIntValue("left"));
        assertEquals(0, saved.getIntValue("top"));
        assertEquals(5, saved.getIntValue("right"));
        assertEquals(3, saved.getIntValue("bottom"));

        DeviceSettingHostViewMainActivity again = openSettings(app.current(), DeviceSettingHostViewMainActivity.class);
        waitShows(again, "Living ro...");
        app.click(again, R.id.device_setting_alarm_area_relativelayout);
        app.click(app.waitFor(DeviceSettingAlarmAreaSettingActivity.class, 2000), R.id.tv_manual_setting);
        DeviceSettingAlarmSelectActivity shown = app.waitFor(DeviceSettingAlarmSelectActivity.class, 2000);
        AreaSelectView drawn = shown.findViewById(R.id.device_setting_alarm_area_select_view);
        assertEquals(View.VISIBLE, drawn.getVisibility());
        // The reopened view must report the same four numbers the server holds, so the area
        // survives the round trip in both directions.
        AreaCooridateInfo a = drawn.getAreaCooridate();
        assertEquals("0,0,5,3", a.getLeft() + "," + a.getTop() + "," + a.getRight() + "," + a.getBottom());
    }

    /** A finger pressed at (x, y) and moved by (dx, dy) over a view that has been drawn once. */
    private void drag(View v, int x, int y, int dx, int dy) {
        // The view is drawn once onto a bitmap of its own size so its drawing code has run before
        // any touch arrives.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // All three events share the down time t, with event times 50 ms apart. Coordinates are
        // relative to the view, and the meta state is 0 (no keys held).
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        // Pumping for 100 ms lets work posted by the touch handling run before the caller clicks
        // save.
        app.pump(100);
    }

    /** The hardware info screen shows the camera's model, firmware and id from getAbout. */
    @Test
    public void hardwareInfo() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_hardware_info_relativelayout);
        DeviceSettingHardwareInfoActivity info = app.waitFor(DeviceSettingHardwareInfoActivity.class, 2000);
        // The expected texts are the format strings filled with the model, firmware version and
        // device id the server reports for LIVING.
        waitShows(info, info.getString(R.string.device_setting_hardware_model, "SC30-C"));
        assertTrue(shows(info, info.getString(R.string.device_setting_hardware_version, "1.0.3")));
        assertTrue(shows(info, info.getString(R.string.device_setting_hardware_id, LIVING)));
    }

    /** The camera's Wi-Fi list shows; a network is added and its password edited; saving sends the list, which shows again. */
    @Test
    public void wifiListAddEditSave() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_wifi_settings_relativelayout);
        DeviceSettingWiFiMainActivity wifi = app.waitFor(DeviceSettingWiFiMainActivity.class, 2000);
        waitShows(wifi, "Home-0001");

        // The new network is added, then edited with a new password before saving, so the saved
        // list has to carry the edited password, not the first one.
        app.click(wifi, R.id.wifiSetting_addWifi_button);
        DeviceSettingWiFiAddActivity add = app.waitFor(DeviceSettingWiFiAddActivity.class, 2000);
        app.type(add, R.id.addWifiSetting_wifiName_editText, "Office");
        app.type(add, R.id.addWifiSetting_password_editText, "office123");
        app.click(add, R.id.right_txv);
        app.returnResult(wifi, add);
        waitShows(wifi, "Office");

        app.clickText(wifi, "Office");
        DeviceSettingWiFiEditActivity edit = app.waitFor(DeviceSettingWiFiEditActivity.class, 2000);
        app.type(edit, R.id.editWifiSetting_password_editText, "office456");
        app.click(edit, R.id.right_txv);
        app.returnResult(wifi, edit);

        // Saving is an options menu item, so it is clicked through the Robolectric shadow of the
        // activity, not through a view click.
        shadowOf(wifi).clickMenuItem(R.id.action_save);
        // The Wi-Fi screen closes once the server accepts the list, so its finishing is what the
        // wait watches for.
        waitServer("wifi saved", wifi::isFinishing);
        app.click(set, R.id.device_setting_main_wifi_settings_relativelayout);
        DeviceSettingWiFiMainActivity again = app.waitFor(DeviceSettingWiFiMainActivity.class, 2000);
        waitShows(again, "Office");
        assertTrue(shows(again, "Home-0001"));
        // In the list read back from the server, the added network comes first with its edited
        // password, and the existing one, still marked as in use, comes second.
        JSONArray list = DeviceSettingApi.wifiList(server, LIVING);
        assertEquals("Office", list.getJSONObject(0).getString("ssid"));
        assertEquals("office456", list.getJSONObject(0).getString("pwd"));
        assertTrue(list.getJSONObject(1).getBooleanValue("isUsing"));
    }

    /** The flow census switched off in settings is off on the server after leaving. */
    @Test
    public void flowCensusOff() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_flow_census_relativelayout);
        app.clickText(set, set.getString(R.string.device_setting_main_cameraswitch_off));
        pressBack(set);
        // Only the upload on leaving is checked: the off option must set `flowSwitch` to 0.
        waitServer("flow off", () -> device(LIVING).config.getIntValue("flowSwitch") == 0);
    }

    /**
     * The right button on the timer list opens a fresh edit screen; waits up to 2000 ms for it.
     */
    private DeviceSettingTimerEditActivity addTimer(DeviceSettingTimerMainActivity timers) {
        app.click(timers, R.id.right_txv);
        return app.waitFor(DeviceSettingTimerEditActivity.class, 2000);
    }

    /**
     * Asserts the edit screen finishes as soon as save is clicked, so an error dialog or refusal
     * fails here, before the result reaches the list.
     */
    private void saveTimer(DeviceSettingTimerMainActivity timers, DeviceSettingTimerEditActivity edit) {
        app.click(edit, R.id.right_txv);
        assertTrue(edit.isFinishing());
        app.returnResult(timers, edit);
    }

    // ---- the checks the jobs rest on ----

    /** A period ending before it begins, one overlapping another, and deleting the only enabled one are refused. */
    @Test
    public void timerPeriodChecks() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        // Here the timer list is reached from the alarm row's scheduled option, not the camera
        // switch row.
        app.click(set, R.id.device_setting_main_alarm_on_off_relativelayout);
        app.clickText(set, set.getString(R.string.device_setting_main_cameraswitch_timing));
        DeviceSettingTimerMainActivity timers = app.waitFor(DeviceSettingTimerMainActivity.class, 2000);
        app.click(timers, R.id.right_txv);
        DeviceSettingTimerEditActivity edit = app.waitFor(DeviceSettingTimerEditActivity.class, 2000);
        app.click(edit, R.id.timerEdit_endTimeItem);
        ((TimePicker) edit.findViewById(R.id.timerEdit_endTimePicker_picker)).setTime(8, 0);
        app.click(edit, R.id.timerEdit_endTimePicker_okTextView);
        app.click(edit, R.id.right_txv);
        waitShows(edit, edit.getString(R.string.device_setting_timer_beginOverEndError));
        assertFalse(edit.isFinishing());
        // The dialog is dismissed with its acknowledge button so the same edit screen can be
        // corrected and saved.
        app.clickText(edit, edit.getString(R.string.forgotPassword_IKown));

        ((TimePicker) edit.findViewById(R.id.timerEdit_endTimePicker_picker)).setTime(18, 0);
        app.click(edit, R.id.timerEdit_endTimePicker_okTextView);
        app.click(edit, R.id.right_txv);
        app.returnResult(timers, edit);
        // A second new timer keeps the default 09:00 to 18:00, the same period just saved, so
        // saving it must show the duplicate error.
        app.click(timers, R.id.right_txv);
        DeviceSettingTimerEditActivity second = app.waitFor(DeviceSettingTimerEditActivity.class, 2000);
        app.click(second, R.id.right_txv);
        waitShows(second, second.getString(R.string.device_setting_timer_duplicateError));
        assertFalse(second.isFinishing());

        // The second edit screen is left through its left button without saving, so the list still
        // holds one timer.
        app.click(second, R.id.left_txv);
        app.clickText(timers, "09:00 - 18:00");
        DeviceSettingTimerEditActivity only = app.waitFor(DeviceSettingTimerEditActivity.class, 2000);
        // Deleting the only timer is refused: the screen stays open and the latest toast starts
        // with a fixed prefix.
        app.click(only, R.id.timerEdit_delete_Button);
        assertFalse(only.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("\u5220\u9664\u5931\u8d25"));
    }

    /** The add screen refuses an empty name, a name already listed and a name with password over 50 characters; a sixth network cannot be added. */
    @Test
    public void wifiEntryChecks() {
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_wifi_settings_relativelayout);
        DeviceSettingWiFiMainActivity wifi = app.waitFor(DeviceSettingWiFiMainActivity.class, 2000);
        waitShows(wifi, "Home-0001");
        app.click(wifi, R.id.wifiSetting_addWifi_button);
        DeviceSettingWiFiAddActivity add = app.waitFor(DeviceSettingWiFiAddActivity.class, 2000);
        // Each refusal is checked through the latest toast, so each step has to raise a new toast
        // for its assertion to mean anything.
        app.click(add, R.id.right_txv);
        assertEquals(add.getString(R.string.device_setting_wifi_wifiNameShouldNotNull), ShadowToast.getTextOfLatestToast());
        app.type(add, R.id.addWifiSetting_wifiName_editText, "Home-0001");
        app.click(add, R.id.right_txv);
        assertEquals(add.getString(R.string.device_setting_wifi_wifiAlreadyExist), ShadowToast.getTextOfLatestToast());
        // The name is 33 characters and the password 23, 56 in all, above the 50 the check allows,
        // so a dialog titled with the too-long text opens and the screen stays.
        app.type(add, R.id.addWifiSetting_wifiName_editText, "A-network-with-a-rather-long-name");
        app.type(add, R.id.addWifiSetting_password_editText, "and-a-long-password-too");
        app.click(add, R.id.right_txv);
        waitShows(add, add.getString(R.string.adddevice_wifipasstoolong_title));
        assertFalse(add.isFinishing());
        app.click(add, R.id.left_txv);

        RecyclerView list = wifi.findViewById(R.id.wifiSetting_wifiRecyclerView);
        // Networks named Net2, Net3 and so on are added until the list holds 5. The counter only
        // makes the names unique, and the loop works from however many the list already shows.
        for (int i = 2; list.getAdapter().getItemCount() < 5; i++) {
            app.click(wifi, R.id.wifiSetting_addWifi_button);
            DeviceSettingWiFiAddActivity next = app.waitFor(DeviceSettingWiFiAddActivity.class, 2000);
            app.type(next, R.id.addWifiSetting_wifiName_editText, "Net" + i);
            app.click(next, R.id.right_txv);
            app.returnResult(wifi, next);
        }
        // With 5 listed, the add button only shows the maximum count toast and opens no add
        // screen, so the Wi-Fi list stays on top.
        app.click(wifi, R.id.wifiSetting_addWifi_button);
        assertEquals(wifi.getString(R.string.device_setting_wifi_maxWifiNumber), ShadowToast.getTextOfLatestToast());
        assertTrue(app.current() instanceof DeviceSettingWiFiMainActivity);
    }

    /** Turning the phone while the nearby networks list shows closes it; opened again, a picked network fills the name. */
    @Test
    public void nearbyNetworksCloseOnRotation() {
        // The shadow Wi-Fi manager is given one scan result, "Office", before the screens open, so
        // the nearby list has exactly one entry to pick.
        ScanResult scan = new ScanResult();
        scan.SSID = "Office";
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setScanResults(Collections.singletonList(scan));
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_wifi_settings_relativelayout);
        DeviceSettingWiFiMainActivity wifi = app.waitFor(DeviceSettingWiFiMainActivity.class, 2000);
        waitShows(wifi, "Home-0001");
        app.click(wifi, R.id.wifiSetting_addWifi_button);
        DeviceSettingWiFiAddActivity add = app.waitFor(DeviceSettingWiFiAddActivity.class, 2000);
        app.click(add, R.id.addWifiSetting_chooseWifi_layout);
        assertTrue(add.getSupportFragmentManager().findFragmentByTag("wifiListDialog") != null);
        // `rotate` returns the rebuilt activity. The old reference is replaced, and the dialog
        // fragment must be gone from the new one.
        add = (DeviceSettingWiFiAddActivity) app.rotate(add);
        assertTrue(add.getSupportFragmentManager().findFragmentByTag("wifiListDialog") == null);
        // Opened again after the rotation, the dialog still lists the scan result, and picking it
        // fills the name field.
        app.click(add, R.id.addWifiSetting_chooseWifi_layout);
        app.clickText(add, "Office");
        assertEquals("Office", ((TextView) add.findViewById(R.id.addWifiSetting_wifiName_editText)).getText().toString());
    }

    /** An offline camera's settings show the offline text and hide its switches; a name the server refuses (406) shows its message. */
    @Test
    public void offlineCameraAndRefusedName() {
        // Status 1 is what this case sets to get the offline text. The device record is changed in
        // place, so the end of the case sets it back to 0.
        device(LIVING).status = 1;
        DeviceSettingHostViewMainActivity set = ownSettings("Living room");
        waitShows(set, set.getString(R.string.device_setting_main_offline_text));
        assertEquals(View.GONE, set.findViewById(R.id.device_setting_main_camera_switch_relativelayout).getVisibility());
        assertEquals(View.GONE, set.findViewById(R.id.device_setting_main_wifi_settings_relativelayout).getVisibility());

        app.click(set, R.id.device_setting_main_camera_name_relativelayout);
        DeviceSettingHostDeviceNameActivity name = app.waitFor(DeviceSettingHostDeviceNameActivity.class, 2000);
        // The server refuses this name with 406. The toast is polled for up to 3000 ms because the
        // reply comes back asynchronously.
        app.type(name, R.id.device_setting_device_name_edittext, "shit cam");
        app.click(name, R.id.right_txv);
        String refused = name.getString(R.string.setting_devicename_rubbish);
        assertTrue(app.pumpUntil(3000, () -> refused.equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Living room", device(LIVING).name);
        // After the refusal the stored name is unchanged and the save button is enabled again, so
        // the owner can try another name.
        assertTrue(name.findViewById(R.id.right_txv).isEnabled());
        device(LIVING).status = 0;
    }

    /** A guest without the alarm-clip permission sees no alarm switch. */
    @Test
    public void guestWithoutAlarmPower() {
        // The guest's powers are the share entry keyed by the guest user's id on GARDEN. Turning
        // off `canGetGif` is undone at the end, since the map is changed in place.
        JSONObject powers = device(GARDEN).sharedWith.get(server.state.user(OWNER, "86").yiXinId);
        powers.put("canGetGif", false);
        DeviceSettingGuestViewMainActivity set = guestSettings("Garden");
        waitShows(set, "Garden");
        // The failure message lists the texts the screen shows, to tell whether the alarm row or
        // the whole screen is missing.
        assertFalse(AppDriver.visibleTexts(set).toString(),
                set.findViewById(R.id.device_setting_guest_view_alarm_on_off_relativelayout).isShown());
        powers.put("canGetGif", true);
    }

    /** A guest of an offline camera sees the offline text and no alarm switch, even with the alarm-clip permission. */
    @Test
    public void guestOfOfflineCamera() {
        // GARDEN is marked offline while the guest's powers still allow alarm clips, so hiding the
        // alarm row can come only from the offline status; status is set back to 0 at the end.
        device(GARDEN).status = 1;
        DeviceSettingGuestViewMainActivity set = guestSettings("Garden");
        waitShows(set, set.getString(R.string.device_setting_main_offline_text));
        assertFalse(AppDriver.visibleTexts(set).toString(),
                set.findViewById(R.id.device_setting_guest_view_alarm_on_off_relativelayout).isShown());
        device(GARDEN).status = 0;
    }
}
