package com.netease.camera.replay;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.start.AppDriver;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The user's way to a camera's recordings, and the player stand-in the replay screens play into. */
final class ReplayFlow {
    static final String KEEPER = "13800000017";
    static final String CAMERA = "163291605300100";

    /** Every address the player was asked to play, in order. */
    static final List<String> played = Collections.synchronizedList(new ArrayList<String>());

    private ReplayFlow() {
    }

    /** The player stand-in: any address plays a 10-minute video that renders at once. */
    static void installPlayer() {
        played.clear();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(address(ds));
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
            info.scheduleInfoAtOffset(0, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
    }

    private static String address(DataSource ds) {
        try {
            Field f = DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return (String) f.get(ds);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String lastPlayed() {
        return played.isEmpty() ? null : played.get(played.size() - 1);
    }

    /** Logs in from the cameras tab as the seeded replay keeper, taps the camera "Garden", then its cloud button. */
    static RecordActivity openCloudReplay(AppDriver app, TabHomeActivity home) {
        return openCloudReplay(app, home, "Garden");
    }

    static RecordActivity openCloudReplay(AppDriver app, TabHomeActivity home, String camera) {
        TabHomeActivity shown = login(app, home);
        RecyclerView list = (RecyclerView) shown.findViewById(R.id.home_recycleview);
        // the user swipes down the list until the camera shows
        assertTrue(AppDriver.visibleTexts(shown).toString(), app.pumpUntil(4000, () -> {
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !AppDriver.visibleTexts(shown).contains(camera)) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return AppDriver.visibleTexts(shown).contains(camera);
        }));
        row(shown, R.id.home_recycleview, camera).performClick();
        PersonalCameraActivity cam = app.waitFor(PersonalCameraActivity.class, 3000);
        app.pump(500);
        app.click(cam, R.id.personcamera_cloud_owner_imageView);
        return app.waitFor(RecordActivity.class, 4000);
    }

    /** Logs in from the cameras tab as the seeded replay keeper; returns the home screen on its cameras tab. */
    static TabHomeActivity login(AppDriver app, TabHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(0).select();
        app.pump(300);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 2000);
        app.type(login, R.id.tel_login_telNumber_editText, KEEPER);
        app.type(login, R.id.tel_login_password_editText, "abc123");
        app.click(login, R.id.tel_login_login_button);
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        app.followStarts();
        app.pump(500);
        TabHomeActivity shown = (TabHomeActivity) app.current();
        ((TabLayout) shown.findViewById(R.id.home_tab_layout)).getTabAt(0).select();
        app.pump(300);
        return shown;
    }

    static View row(Activity a, int listId, String text) {
        RecyclerView list = (RecyclerView) a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** A finger drag across the time bar by dx pixels; returns the cursor time where the finger lifts. */
    static long drag(AppDriver app, com.netease.camera.recordCamera.view.RecordTimebarView v, int dx) {
        // a frame is drawn first, as the screen does: the bar places itself at its cursor when drawn
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(v.getWidth(), Math.max(1, v.getHeight()), android.graphics.Bitmap.Config.ARGB_8888));
        v.draw(frame);
        app.pump(100);
        v.draw(frame);
        long t = SystemClock.uptimeMillis();
        int x = 200;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4f, 20, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, 20, 0));
        long at = v.getCurrentTimeInMillisecond();
        app.pump(100);
        return at;
    }

    /** The shown dialog fragment of a class in the activity. */
    @SuppressWarnings("unchecked")
    static <T extends android.support.v4.app.Fragment> T dialog(AppDriver app, android.support.v4.app.FragmentActivity a, Class<T> cls) {
        app.pump(300);
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** Taps a view of a dialog fragment. */
    static void click(AppDriver app, android.support.v4.app.Fragment f, int id) {
        View root = f.getView() != null ? f.getView() : ((android.support.v4.app.DialogFragment) f).getDialog().getWindow().getDecorView();
        root.findViewById(id).performClick();
        app.pump(300);
    }

    /** Taps the day of the month shown in a calendar (the first tile with that number). */
    static void tapDay(View root, int day) {
        View tile = find(root, String.valueOf(day));
        if (tile == null) {
            throw new AssertionError("no day " + day);
        }
        tile.performClick();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.CheckedTextView && text.equals(((TextView) v).getText().toString()) && v.isEnabled()) {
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
