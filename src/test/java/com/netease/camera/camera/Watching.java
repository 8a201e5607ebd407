package com.netease.camera.camera;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;

/** What the camera tests do as a user: log in from the start, open a camera from the cameras tab, find texts. */
final class Watching {
    private Watching() {
    }

    /** From the home screen, logs in with a seeded phone account (password abc123) and shows the cameras tab. */
    static TabHomeActivity login(AppDriver app, TabHomeActivity home, String phone) {
        selectTab(app, home, 3);
        View loginButton = home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        if (loginButton == null || !loginButton.isShown()) {
            // still logged in from an earlier test of the class
            selectTab(app, home, 0);
            return home;
        }
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 2000);
        app.type(login, R.id.tel_login_telNumber_editText, phone);
        app.type(login, R.id.tel_login_password_editText, "abc123");
        app.click(login, R.id.tel_login_login_button);
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        app.followStarts();
        app.pump(500);
        TabHomeActivity shown = (TabHomeActivity) app.current();
        selectTab(app, shown, 0);
        return shown;
    }

    static void selectTab(AppDriver app, TabHomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(index).select();
        app.pump(300);
    }

    /** Taps the camera of that name on the cameras tab and returns the screen it opens. */
    static <T extends Activity> T openCamera(AppDriver app, Activity home, String name, Class<T> screen) {
        View list = findList(home.getWindow().getDecorView());
        // scrolls the cameras list down until the camera shows
        assertTrue(AppDriver.visibleTexts(home).toString(), app.pumpUntil(8000, () -> {
            if (findText(home.getWindow().getDecorView(), name) != null) {
                return true;
            }
            if (list != null) {
                list.scrollBy(0, list.getHeight() / 3);
            }
            return false;
        }));
        View v = findText(home.getWindow().getDecorView(), name);
        while (v != null && v.getId() != R.id.item_camera_layout) {
            v = (View) v.getParent();
        }
        v.performClick();
        T cam = app.waitFor(screen, 3000);
        app.pump(1500);
        return cam;
    }

    /** The first shown list (RecyclerView) of the cameras tab. */
    static View findList(View v) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.support.v7.widget.RecyclerView && v.getHeight() > 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findList(((ViewGroup) v).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The first visible text view showing exactly that text, or null. */
    static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static boolean shows(Activity a, String text) {
        return AppDriver.visibleTexts(a).contains(text);
    }
}
