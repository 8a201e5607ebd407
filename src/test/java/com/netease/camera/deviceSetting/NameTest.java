package com.netease.camera.deviceSetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestDeviceNameActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostDeviceNameActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.activity.TabHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.State;

/** Renaming a camera from its settings: the owner's name for everyone, a guest's for himself. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class NameTest extends SettingsTestBase {

    /** Each case starts from the owner's name on the guest's list (the server lives as long as the class). */
    @Before
    public void clearGuestNames() {
        device(GARDEN).sharedWith.values().forEach(share -> share.remove("name"));
    }

    /** The owner's name: an empty name cannot be saved, a long one is cut at 20; the new name shows on the settings and in the camera list. */
    @Test
    public void ownerRenames() {
        TabHomeActivity home = loginHome();
        PersonalCameraActivity cam = openCamera(home, "Living room", PersonalCameraActivity.class);
        DeviceSettingHostViewMainActivity set = openSettings(cam, DeviceSettingHostViewMainActivity.class);
        waitShows(set, "Living ro...");
        app.click(set, R.id.device_setting_main_camera_name_relativelayout);
        DeviceSettingHostDeviceNameActivity name = app.waitFor(DeviceSettingHostDeviceNameActivity.class, 2000);
        EditText field = name.findViewById(R.id.device_setting_device_name_edittext);
        assertEquals("Living room", field.getText().toString());
        app.type(name, R.id.device_setting_device_name_edittext, "");
        assertFalse(name.findViewById(R.id.right_txv).isEnabled());
        app.type(name, R.id.device_setting_device_name_edittext, "abcdefghijklmnopqrstuvwxyz");
        assertEquals(20, field.getText().length());
        app.type(name, R.id.device_setting_device_name_edittext, "Hall");
        app.click(name, R.id.right_txv);
        waitServer("renamed", () -> "Hall".equals(device(LIVING).name));
        waitShows(set, "Hall");
        assertTrue(app.pumpUntil(2000, name::isFinishing));
        pressBack(set);
        pressBack(cam);
        waitShows(home, "Hall");
    }

    /** A guest's own name for a shared camera shows on his settings and his list; the owner's name stays. */
    @Test
    public void guestRenamesForHimself() {
        DeviceSettingGuestViewMainActivity set = guestSettings("Garden");
        waitShows(set, "Garden");
        app.click(set, R.id.device_setting_guest_view_name_relativelayout);
        DeviceSettingGuestDeviceNameActivity name = app.waitFor(DeviceSettingGuestDeviceNameActivity.class, 2000);
        app.type(name, R.id.device_setting_device_name_edittext, "Lilei yard");
        app.click(name, R.id.right_txv);
        waitShows(set, "Lilei yard");
        assertEquals("Garden", device(GARDEN).name);
        assertTrue(app.pumpUntil(2000, name::isFinishing));
        pressBack(set);
        pressBack(app.current());
        TabHomeActivity home = (TabHomeActivity) app.current();
        waitShows(home, "Lilei yard");
    }

    /** Turned (the system rebuilds it), the name screen keeps the typed name and still saves it. */
    @Test
    public void guestSavesAfterTheNameScreenIsTurned() {
        DeviceSettingGuestViewMainActivity set = guestSettings("Garden");
        waitShows(set, "Garden");
        app.click(set, R.id.device_setting_guest_view_name_relativelayout);
        DeviceSettingGuestDeviceNameActivity name = app.waitFor(DeviceSettingGuestDeviceNameActivity.class, 2000);
        app.type(name, R.id.device_setting_device_name_edittext, "Lilei gate");
        Activity again = app.rotate(name);
        app.click(again, R.id.right_txv);
        waitShows(set, "Lilei gate");
        assertTrue(app.pumpUntil(2000, again::isFinishing));
    }

    /** A guest's settings show the name and his alarm switch; switched off, it is his on the server after leaving and shows so again. */
    @Test
    public void guestAlarmSwitch() {
        State.Device shop = device("163329000000003");
        JSONObject powers = new JSONObject();
        powers.put("canGetGif", true);
        shop.sharedWith.put(server.state.user(OWNER, "86").yiXinId, powers);
        DeviceSettingGuestViewMainActivity set = guestSettings("Shop");
        waitShows(set, "Shop");
        CompoundButton alarm = set.findViewById(R.id.device_setting_guest_view_receive_alarm_message_switchbutton);
        assertTrue(alarm.isShown() && alarm.isChecked());
        app.click(set, R.id.device_setting_guest_view_receive_alarm_message_switchbutton);
        pressBack(set);
        waitServer("guest alarm off", () -> powers.getIntValue("alarmSwitch") == 0 && powers.containsKey("alarmSwitch"));
        assertFalse(shop.config.containsKey("alarmSwitch"));
        DeviceSettingGuestViewMainActivity again = openSettings(app.current(), DeviceSettingGuestViewMainActivity.class);
        waitShows(again, "Shop");
        assertFalse(((CompoundButton) again.findViewById(R.id.device_setting_guest_view_receive_alarm_message_switchbutton)).isChecked());
    }
}
