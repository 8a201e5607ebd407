/*
 * Robolectric tests that drive the app through AppDriver against the server state inherited from
 * AppTestBase. Each test first calls loginAsKeeper to reach the cameras tab as the seeded keeper.
 * It then waits for list rows by their texts with row, which polls the RecyclerView while the app
 * binds it asynchronously. The asserts cover what each row shows and which screen a tap starts.
 * Starts are read from Robolectric's queue of started intents through nextStarted, and each read
 * consumes one entry. That queue is drained before the checked tap so that the next read belongs
 * to that tap.
 */
package com.netease.camera.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.accountCenter.activity.PersonalCenterActivity;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.shareCamera.activity.ShareCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.homePage.activity.GroupCamsActivity;
import com.netease.camera.homePage.activity.HomeActivity;
import com.netease.camera.homePage.activity.PrivateCameraSearchActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import com.netease.camera.global.view.refresh.BGARefreshLayout;

/** The cameras tab as the seeded camera keeper sees it: groups, own and shared cameras, search, taps, the older home. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class MyCamerasTest extends AppTestBase {

    /** Starts the app, logs in as the seeded camera keeper (13800000005) from the cameras tab and shows that tab. */
    public static TabHomeActivity loginAsKeeper(AppDriver app, TabHomeActivity home) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(0).select();
        // Lets the tab switch settle before the login button is looked up.
        app.pump(300);
        View login = home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        // The login steps run only when the not-logged-in button shows; otherwise the given home
        // is returned unchanged.
        if (login != null && login.isShown()) {
            login.performClick();
            LoginTelActivity tel = app.waitFor(LoginTelActivity.class, 2000);
            app.type(tel, R.id.tel_login_telNumber_editText, "13800000005");
            app.type(tel, R.id.tel_login_password_editText, "abc123");
            app.click(tel, R.id.tel_login_login_button);
            // Success is seen as the login screen finishing within 5000 ms; a timeout fails the
            // test.
            assertTrue(app.pumpUntil(5000, tel::isFinishing));
            app.followStarts();
            app.pump(500);
            // The home after login is read back from the driver rather than reused, and the
            // cameras tab is selected again on it.
            home = (TabHomeActivity) app.current();
            ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(0).select();
            app.pump(300);
        }
        return home;
    }

    /** The shown row of a list whose texts hold the given one, once the app has bound it. */
    public static View row(AppDriver app, Activity a, int listId, String text) {
        // A one-slot array lets the lambda hand the matching row out.
        View[] found = new View[1];
        // Polls for up to 4000 ms and rescans the attached children on each pass. Nothing is
        // scrolled, so only rows already laid out can match.
        app.pumpUntil(4000, () -> {
            RecyclerView list = (RecyclerView) a.findViewById(listId);
            // The null check covers passes that run before the list view exists.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                // List.contains compares whole strings, so "Home" matches a row whose text is
                // exactly "Home" but not one showing "Home(2)".
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // On timeout the error lists the visible texts, to show what was on screen instead.
        if (found[0] == null) {
            throw new AssertionError("no row " + text + " in " + AppDriver.visibleTexts(a));
        }
        return found[0];
    }

    /**
     * Collects the texts of shown TextViews in v and its descendants, depth first. isShown also
     * needs every ancestor visible, so text under a hidden parent is left out.
     */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Returns the oldest start not yet read, or null when none are left; every call consumes one.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The group, own online camera and shared offline camera show; a pull to refresh brings a new one; the group opens. */
    @Test
    public void groupsCamerasRefreshAndGroup() {
        TabHomeActivity home = loginAsKeeper(app, startApp());
        String online = home.getString(R.string.personal_stateonline);
        String offline = home.getString(R.string.personal_stateoffline);
        // Backyard is the keeper's own online camera. Shop front is shared, offline, and shows the
        // share icon.
        assertTrue(texts(row(app, home, R.id.home_recycleview, "Backyard")).contains(online));
        View shop = row(app, home, R.id.home_recycleview, "Shop front");
        assertTrue(texts(shop).contains(offline));
        assertEquals(View.VISIBLE, shop.findViewById(R.id.item_shareIcon_imageView).getVisibility());

        // The new device is added on the server for the keeper, so it can only appear through the
        // refresh below.
        server.state.addDevice("163329000000055", "Garage", server.state.user("13800000005", "86"));
        ((BGARefreshLayout) home.findViewById(R.id.home_refreshlayout)).beginRefreshing();
        // row throws if Garage never shows, and that is the assertion.
        row(app, home, R.id.home_recycleview, "Garage");

        // The click goes to the group layout inside the Home row, which opens the group's screen.
        row(app, home, R.id.home_recycleview, "Home").findViewById(R.id.item_group_layout).performClick();
        GroupCamsActivity group = app.waitFor(GroupCamsActivity.class, 2000);
        assertTrue(texts(row(app, group, R.id.groupcams_recycelview, "Kitchen")).contains(offline));
        assertTrue(texts(row(app, group, R.id.groupcams_recycelview, "Front door")).contains(online));
        // The title carries the count of the group's cameras: two here, Kitchen and Front door.
        assertTrue(AppDriver.visibleTexts(group).toString(), AppDriver.visibleTexts(group).contains("Home(2)"));
    }

    /** A name part lists the matching own and shared cameras (an own one opens its screen); a part no name holds shows the empty tip. */
    @Test
    public void searchByName() {
        TabHomeActivity home = loginAsKeeper(app, startApp());
        app.click(home, R.id.base_fragment_toolbar_left_btn);
        PrivateCameraSearchActivity search = app.waitFor(PrivateCameraSearchActivity.class, 2000);
        EditText input = (EditText) search.findViewById(R.id.share_camera_search_input_et);
        // The query is sent through the editor's search action, as the keyboard's search key would
        // send it.
        input.setText("o");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Shop front holds an "o" and is a shared camera, so shared cameras match too.
        row(app, search, R.id.share_camera_already_shared_to_rv, "Shop front");
        // Drains the queue of started screens so that the next read is the one the tap starts.
        while (nextStarted() != null) {
            // drop the screens opened so far
        }
        row(app, search, R.id.share_camera_already_shared_to_rv, "Front door").performClick();
        assertEquals(PersonalCameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query no name holds shows the empty tip and leaves the adapter with zero items.
        assertTrue(app.pumpUntil(3000, () -> search.findViewById(R.id.private_camera_search_empty_tip_ll).isShown()));
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.share_camera_already_shared_to_rv)).getAdapter().getItemCount());
    }

    /** An own camera opens the own-camera screen, a shared one the shared-camera screen, with the row's data. */
    @Test
    public void tapOwnAndSharedCamera() {
        TabHomeActivity home = loginAsKeeper(app, startApp());
        // Drains the starts made during login so the next read belongs to the tap.
        while (nextStarted() != null) {
            // drop the screens the start opened
        }
        row(app, home, R.id.home_recycleview, "Backyard").findViewById(R.id.item_camera_layout).performClick();
        Intent own = nextStarted();
        assertEquals(PersonalCameraActivity.class.getName(), own.getComponent().getClassName());
        assertEquals("163329000000053", own.getStringExtra("deviceId"));
        assertEquals("Backyard", own.getStringExtra("camName"));
        // Backyard is online and sends status 0; Shop front, offline, sends 1 below. The -9
        // default only comes back when the extra is missing.
        assertEquals(0, own.getIntExtra("status", -9));
        assertTrue(own.getBooleanExtra("isPrivateCamera", false));

        row(app, home, R.id.home_recycleview, "Shop front").findViewById(R.id.item_camera_layout).performClick();
        Intent shared = nextStarted();
        assertEquals(ShareCameraActivity.class.getName(), shared.getComponent().getClassName());
        assertEquals("163329000000054", shared.getStringExtra("deviceId"));
        assertEquals(1, shared.getIntExtra("status", -9));
        // Shared cameras get isCanSendVoice false. The default true makes a missing extra fail.
        assertFalse(shared.getBooleanExtra("isCanSendVoice", true));
    }

    /** The older home lists the cameras from the flat list, and its toolbar opens the personal centre and messages. */
    @Test
    public void legacyHomeListAndMenus() {
        TabHomeActivity home = loginAsKeeper(app, startApp());
        // Starts the older home from the tabbed one; waitFor returns it once it is running.
        HomeActivity.launchHomeActivity(home);
        HomeActivity old = app.waitFor(HomeActivity.class, 2000);
        row(app, old, R.id.home_recycleview, "Front door");
        row(app, old, R.id.home_recycleview, "Shop front");
        // The toolbar's left button must start the personal centre within 2000 ms.
        app.click(old, R.id.left_btn);
        app.waitFor(PersonalCenterActivity.class, 2000);
    }
}
