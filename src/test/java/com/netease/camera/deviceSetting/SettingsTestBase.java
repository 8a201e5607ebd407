/*
 * Gives the settings tests a user's path through the app, built on AppTestBase's app driver and
 * server state. loginHome starts the app and logs in as OWNER only if the "me" tab shows the login
 * button, then returns on the cameras tab. openCamera finds a camera row by its visible name,
 * clicks it and waits for the expected camera screen, and openSettings clicks that screen's
 * settings menu item; ownSettings and guestSettings chain the three. Waits go through
 * app.pumpUntil with a limit in milliseconds, and its boolean result is asserted, so a condition
 * that never holds fails the test.
 */
package com.netease.camera.deviceSetting;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingGuestViewMainActivity;
import com.netease.camera.deviceSetting.activity.DeviceSettingHostViewMainActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import java.util.function.BooleanSupplier;

import standin.server.State;

/**
 * What the settings tests do as a user: start the app, log in as the seeded owner (13800000001, who
 * owns "Living room" and has "Garden" shared with him), open a camera from the cameras tab and its
 * settings from the camera screen's menu, and leave screens with the back key.
 */
abstract class SettingsTestBase extends AppTestBase {
    /**
     * The number typed at login; with country code "86" it is also the key RemoveCameraTest uses
     * to look this user up in the server state.
     */
    static final String OWNER = "13800000001";
    /**
     * Device ids as the server state keys them: RemoveCameraTest reads LIVING's owner after
     * deleting "Living room" and GARDEN's shares after leaving "Garden".
     */
    static final String LIVING = "163329000000001";
    static final String GARDEN = "163329000000002";

    /** Starts the app and logs in from the "me" tab (when not yet logged in); shows the cameras tab. */
    TabHomeActivity loginHome() {
        TabHomeActivity home = startApp();
        // Index 3 is the "me" tab, where the not-logged-in button lives.
        tab(home, 3);
        View login = home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        // When the button is absent or hidden, the login is skipped and the home as started is
        // kept.
        if (login != null && login.isShown()) {
            login.performClick();
            LoginTelActivity tel = app.waitFor(LoginTelActivity.class, 2000);
            app.type(tel, R.id.tel_login_telNumber_editText, OWNER);
            app.type(tel, R.id.tel_login_password_editText, "abc123");
            app.click(tel, R.id.tel_login_login_button);
            // The login screen finishing within 5 s is taken as the sign that the login went
            // through.
            assertTrue(app.pumpUntil(5000, tel::isFinishing));
            // The login can start a new home screen, so the started activities are followed and
            // the current one replaces the old home reference.
            app.followStarts();
            app.pump(500);
            home = (TabHomeActivity) app.current();
        }
        // Back to index 0, the cameras tab, so openCamera can find the camera rows.
        tab(home, 0);
        return home;
    }

    void tab(TabHomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(index).select();
        // Selecting a tab only schedules the change, so 300 ms are pumped before callers read the
        // tab's views.
        app.pump(300);
    }

    /** Taps the camera of that name on the cameras tab; returns the camera screen. */
    <T extends Activity> T openCamera(TabHomeActivity home, String name, Class<T> screen) {
        // On failure the message lists every visible text, so a missing or misspelt name shows
        // what was on screen.
        assertTrue(AppDriver.visibleTexts(home).toString(), app.pumpUntil(5000, () -> find(home.getWindow().getDecorView(), name) != null));
        View v = find(home.getWindow().getDecorView(), name);
        // The match is the row's label; climbing parents until the item_camera_layout view reaches
        // the clickable row, so the label must sit inside one.
        while (v.getId() != R.id.item_camera_layout) {
            v = (View) v.getParent();
        }
        v.performClick();
        // The class passed in decides which camera screen is awaited, the personal one for owned
        // cameras or the shared one for guests, and the wait fails after 3 s.
        T cam = app.waitFor(screen, 3000);
        app.pump(500);
        return cam;
    }

    /** The camera screen's settings menu item. */
    <T extends Activity> T openSettings(Activity cam, Class<T> screen) {
        // Robolectric's shadow delivers the menu item click straight to the activity, with no
        // overflow menu to open.
        shadowOf(cam).clickMenuItem(R.id.action_setting);
        T settings = app.waitFor(screen, 3000);
        app.pump(500);
        return settings;
    }

    /**
     * Each call starts the app and logs in afresh through loginHome.
     */
    DeviceSettingHostViewMainActivity ownSettings(String cameraName) {
        PersonalCameraActivity cam = openCamera(loginHome(), cameraName, PersonalCameraActivity.class);
        return openSettings(cam, DeviceSettingHostViewMainActivity.class);
    }

    DeviceSettingGuestViewMainActivity guestSettings(String cameraName) {
        ShareCameraActivity cam = openCamera(loginHome(), cameraName, ShareCameraActivity.class);
        return openSettings(cam, DeviceSettingGuestViewMainActivity.class);
    }

    /** The back key, pressed and released. */
    void pressBack(Activity a) {
        // The framework runs back handling on the key's release after it has tracked the press, so
        // both events are sent.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.pump(200);
    }

    boolean shows(Activity a, String text) {
        // An exact match against the texts as shown, so a label shortened on screen must be given
        // in its shortened form, as with "Living ro..." in RemoveCameraTest.
        return AppDriver.visibleTexts(a).contains(text);
    }

    void waitShows(Activity a, String text) {
        // The failure message's text list is built at call time, before the wait, so it shows the
        // screen as it was when the wait began.
        assertTrue(text + " not in " + AppDriver.visibleTexts(a), app.pumpUntil(4000, () -> shows(a, text)));
    }

    void waitServer(String what, BooleanSupplier cond) {
        // what becomes the failure message; cond usually reads the server state through device.
        assertTrue(what, app.pumpUntil(4000, cond));
    }

    State.Device device(String id) {
        return server.state.device(id);
    }

    /**
     * Depth-first search in child order that returns the first visible TextView whose trimmed text
     * equals text; a view that is not VISIBLE cuts off its whole subtree, so rows of a GONE list
     * are never found.
     */
    static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
