/*
 * Walks the live host's flows end to end against a server whose state the tests read and change
 * through server.state. Each test starts the app, logs in through login when needed and opens a
 * camera row with openCamera. It then steps through the screens and checks the screen text, the
 * toasts and the device fields on the server. squareShows closes screens back to the home,
 * refreshes the square and reports whether a name appears; its result is asserted both ways.
 * rowOf, find and texts look for list rows by their visible text, and drain clears Robolectric's
 * queue of started intents so the next read belongs to the coming tap.
 */
package com.netease.camera.square;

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
import android.widget.CheckBox;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.dialog.NormalSelectDialog;
import com.netease.camera.liveSetting.activity.DetailSettingActivity;
import com.netease.camera.liveSetting.activity.FansManangerActivity;
import com.netease.camera.liveSetting.activity.LiveSettingActivity;
import com.netease.camera.liveSetting.activity.PermissionSettingActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepOneActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepThreeActivity;
import com.netease.camera.startLiveSetting.activity.StartLiveSettingStepTwoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The seeded live host (13800000021): my collection, going live with Garden, the live settings of Rooftop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class LiveTest extends AppTestBase {
    /**
     * GARDEN and ROOFTOP are device ids, used as keys into server.state.device; the tests change
     * these shared records, so later tests may see the new values.
     */
    static final String GARDEN = "163329000000211";
    static final String ROOFTOP = "160000000000004";

    /** "my collection" lists the public cameras the user marked. */
    @Test
    public void myCollection() {
        TabHomeActivity home = login(startApp());
        // Tab 2 holds the square; the title tabs only appear after its content loads, hence the
        // wait before selecting tab index 1.
        selectTab(home, 2);
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(home).contains(home.getString(R.string.live_square_tag_my_collect))));
        ((TabLayout) home.findViewById(R.id.live_square_title_tl)).getTabAt(1).select();
        assertTrue(app.pumpUntil(4000, () -> {
            List<String> t = AppDriver.visibleTexts(home);
            // Both checks are needed: the collected camera must appear and a camera that was not
            // collected must stay out.
            return t.contains("Mountain lake") && !t.contains("Cat corner");
        }));
    }

    /** Garden goes live: name and introduction (rubbish words are refused), visibility, then the studio; it is on the square. */
    @Test
    public void goLive() {
        TabHomeActivity home = login(startApp());
        PersonalCameraActivity cam = openCamera(home, "Garden");
        app.click(cam, R.id.personcamera_live_layout);
        StartLiveSettingStepOneActivity one = app.waitFor(StartLiveSettingStepOneActivity.class, 2000);
        app.type(one, R.id.start_live_setting_stepone_edittext_name, "spam garden");
        app.type(one, R.id.start_live_setting_stepone_edittext_introduce, "spam flowers");
        app.click(one, R.id.start_live_setting_stepone_checkbox);
        // The checkbox is clicked once before submitting; nextStaysOffWithoutTheAgreement shows
        // that one click unticks it from its starting state, yet a toast is still expected for
        // both rubbish fields.
        app.click(one, R.id.start_live_setting_content_bottom_button);
        String badName = one.getString(R.string.setting_devicename_rubbish);
        String badIntro = one.getString(R.string.setting_abstract_rubbish);
        assertTrue(app.pumpUntil(3000, () -> ShadowToast.showedToast(badName) && ShadowToast.showedToast(badIntro)));
        // Refused input must not move the flow forward, so step one stays the current screen.
        assertTrue(app.current() instanceof StartLiveSettingStepOneActivity);

        app.type(one, R.id.start_live_setting_stepone_edittext_name, "Garden live");
        app.type(one, R.id.start_live_setting_stepone_edittext_introduce, "Roses and tulips");
        app.click(one, R.id.start_live_setting_content_bottom_button);
        StartLiveSettingStepTwoActivity two = app.waitFor(StartLiveSettingStepTwoActivity.class, 3000);
        // Picking the third option must store needVerify as 1, as checked once step three is
        // reached.
        app.click(two, R.id.start_live_setting_step_two_thirdview);
        app.click(two, R.id.start_live_setting_content_bottom_button);
        StartLiveSettingStepThreeActivity three = app.waitFor(StartLiveSettingStepThreeActivity.class, 3000);
        assertEquals(1, server.state.device(GARDEN).needVerify);
        assertEquals("Roses and tulips", server.state.device(GARDEN).abstractInfo);
        assertEquals("Garden live", server.state.device(GARDEN).name);

        // Drained so that the next started intent read below is the studio opened by this tap.
        drain();
        app.click(three, R.id.start_live_setting_content_bottom_button);
        Intent studio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicCameraActivity.class.getName(), studio.getComponent().getClassName());
        // The studio must be opened for Garden's own device id, passed in the deviceId extra.
        assertEquals(GARDEN, studio.getStringExtra("deviceId"));
        assertTrue(squareShows(home, "Garden live"));
    }

    /** With the agreement unticked, typing a name leaves "next" off. */
    @Test
    public void nextStaysOffWithoutTheAgreement() {
        server.state.device(GARDEN).publicFlag = -1; // private, as seeded, whether or not goLive ran first
        TabHomeActivity home = login(startApp());
        // The current server name is used because goLive may already have renamed Garden to Garden
        // live.
        PersonalCameraActivity cam = openCamera(home, server.state.device(GARDEN).name);
        app.click(cam, R.id.personcamera_live_layout);
        StartLiveSettingStepOneActivity one = app.waitFor(StartLiveSettingStepOneActivity.class, 2000);
        // One click on the checkbox leaves it unchecked, so it starts ticked.
        app.click(one, R.id.start_live_setting_stepone_checkbox);
        assertFalse(((CheckBox) one.findViewById(R.id.start_live_setting_stepone_checkbox)).isChecked());
        app.type(one, R.id.start_live_setting_stepone_edittext_name, "Garden at night");
        assertFalse(one.findViewById(R.id.start_live_setting_content_bottom_button).isEnabled());
    }

    /** Rooftop's live settings: introduction, permission, a fan removed, the channel shared, then the live ends and it leaves the square. */
    @Test
    public void liveSettings() {
        TabHomeActivity home = login(startApp());
        PersonalCameraActivity cam = openCamera(home, "Rooftop");
        app.click(cam, R.id.personcamera_share_to_friend_imageButton);
        LiveSettingActivity live = app.waitFor(LiveSettingActivity.class, 2000);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(live).contains("Roofs and sky")));
        List<String> shown = AppDriver.visibleTexts(live);
        // The fan count label is the number followed by the fans string, e.g. 3 + the string gives
        // "3" then the text; the same form with 2 is checked after a fan is removed.
        assertTrue(shown.toString(), shown.contains(live.getString(R.string.live_setting_permisson_all)) && shown.contains("Square owner")
                && shown.contains(3 + live.getString(R.string.live_setting_fans)));

        app.click(live, R.id.livesetting_detail_layout);
        DetailSettingActivity detail = app.waitFor(DetailSettingActivity.class, 2000);
        // the field, taken off the screen and put back, still takes text and still refuses an emoji
        TextView field = detail.findViewById(R.id.detailsetting_detail_edt);
        // The field is put back at its old index, so the layout order is unchanged.
        ViewGroup box = (ViewGroup) field.getParent();
        int at = box.indexOfChild(field);
        box.removeView(field);
        box.addView(field, at);
        app.type(detail, R.id.detailsetting_detail_edt, "Roofs \uD83D\uDE00");
        // The refused input leaves the earlier introduction unchanged.
        assertEquals("Roofs and sky", field.getText().toString());
        app.type(detail, R.id.detailsetting_detail_edt, "Chimneys at dusk");
        shadowOf(detail).clickMenuItem(R.id.action_save);
        // Saving closes the detail screen; then the settings screen and the server must both hold
        // the new introduction.
        assertTrue(app.pumpUntil(3000, detail::isFinishing));
        assertTrue(app.pumpUntil(2000, () -> AppDriver.visibleTexts(live).contains("Chimneys at dusk")));
        assertEquals("Chimneys at dusk", server.state.device(ROOFTOP).abstractInfo);

        app.click(live, R.id.livesetting_permissions_layout);
        PermissionSettingActivity permission = app.waitFor(PermissionSettingActivity.class, 2000);
        app.click(permission, R.id.permission2_layout);
        // Option 2 shows its tip and disables the save button, so option 3 is picked before
        // saving.
        assertTrue(permission.findViewById(R.id.permission2_tip).isShown());
        assertFalse(permission.findViewById(R.id.permission_setting_button).isEnabled());
        app.click(permission, R.id.permission3_layout);
        app.click(permission, R.id.permission_setting_button);
        assertTrue(app.pumpUntil(3000, permission::isFinishing));
        // Option 3 stores needVerify as 1 and shows the needs-verify label on the settings screen.
        assertEquals(1, server.state.device(ROOFTOP).needVerify);
        assertTrue(app.pumpUntil(2000, () -> AppDriver.visibleTexts(live).contains(live.getString(R.string.live_setting_permisson_needvarify))));

        app.click(live, R.id.livesetting_fansmanager_layout);
        FansManangerActivity fans = app.waitFor(FansManangerActivity.class, 2000);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(fans).contains("demo")));
        View demo = rowOf(fans, "demo");
        demo.findViewById(R.id.tv_delete).performClick();
        assertTrue(app.pumpUntil(3000, () -> !AppDriver.visibleTexts(fans).contains("demo")));
        // Removing demo leaves 2 followers on the server, one fewer than the 3 shown at first.
        assertEquals(2, server.state.device(ROOFTOP).followers.size());
        app.back(fans);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(live).contains(2 + live.getString(R.string.live_setting_fans))));

        // the live channel is shared to WeChat moments; WeChat answers through WXEntryActivity
        shadowOf(live).clickMenuItem(R.id.action_share);
        app.pump(300);
        // Intents left over from the screens above are dropped so that the read after the tap
        // returns only the share reply.
        drain();
        ((android.support.v4.app.DialogFragment) live.getSupportFragmentManager().findFragmentByTag("share Dialog"))
                .getDialog().findViewById(R.id.share_weixin_moments).performClick();
        app.pump(300);
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.netease.camera.wxapi.WXEntryActivity.class.getName(), wx.getComponent().getClassName());
        app.start(wx);
        app.pump(200);
        assertEquals(live.getString(R.string.share_error_success), ShadowToast.getTextOfLatestToast());

        app.click(live, R.id.livesetting_endlive);
        app.pump(300);
        // The end-live confirmation is a NormalSelectDialog found among the fragments; its confirm
        // button is clicked on each one present.
        for (android.support.v4.app.Fragment f : live.getSupportFragmentManager().getFragments()) {
            if (f instanceof NormalSelectDialog) {
                ((NormalSelectDialog) f).getDialog().findViewById(R.id.normalselect_confim_txv).performClick();
            }
        }
        assertTrue(app.pumpUntil(3000, live::isFinishing));
        // Ending the live sets publicFlag to -1, and the square must then no longer list Rooftop.
        assertEquals(-1, server.state.device(ROOFTOP).publicFlag);
        assertFalse(squareShows(home, "Rooftop"));
    }

    // ---- helpers -----------------------------------------------------------------------------------

    /** Logs in from the cameras tab as the live host unless already logged in; shows the cameras tab. */
    private TabHomeActivity login(TabHomeActivity home) {
        // The login button exists and is shown only on the cameras tab when logged out; otherwise
        // this step is skipped and home comes back unchanged.
        selectTab(home, 0);
        View button = home.findViewById(R.id.fragment_not_login_jump_to_login_or_register_btn);
        if (button != null && button.isShown()) {
            button.performClick();
            LoginTelActivity tel = app.waitFor(LoginTelActivity.class, 2000);
            app.type(tel, R.id.tel_login_telNumber_editText, "13800000021");
            app.type(tel, R.id.tel_login_password_editText, "abc123");
            app.click(tel, R.id.tel_login_login_button);
            assertTrue(app.pumpUntil(5000, tel::isFinishing));
            // After login the home may be a new instance, so app.current() is taken as home and
            // callers must use the returned activity.
            app.followStarts();
            app.pump(500);
            home = (TabHomeActivity) app.current();
            selectTab(home, 0);
        }
        return home;
    }

    private PersonalCameraActivity openCamera(TabHomeActivity home, String name) {
        // Drained so that waitFor sees the camera screen this tap opens, not older queued intents.
        drain();
        rowOf(home, name).findViewById(R.id.item_camera_layout).performClick();
        return app.waitFor(PersonalCameraActivity.class, 3000);
    }

    /** Back on the home, the square's index page (pulled again) shows the camera. */
    private boolean squareShows(TabHomeActivity home, String name) {
        Activity top;
        // Each screen above the home is finished in turn, with a pump after each, until the home
        // is current or no screen is left.
        while ((top = app.current()) != home && top != null) {
            top.finish();
            app.pump(100);
        }
        selectTab(home, 2);
        ((com.netease.camera.global.view.refresh.BGARefreshLayout) home.findViewById(R.id.live_square_index_page_bga)).beginRefreshing();
        // The result of pumpUntil is returned, so a false means the name did not appear within
        // 4000; liveSettings asserts false for an ended live.
        return app.pumpUntil(4000, () -> AppDriver.visibleTexts(home).contains(name));
    }

    /** The shown list row (a child of a RecyclerView) holding the text. */
    private View rowOf(Activity a, String text) {
        // A one-element array lets the lambda store the found row so it can be read after the
        // wait.
        View[] found = new View[1];
        app.pumpUntil(4000, () -> (found[0] = find(a.getWindow().getDecorView(), text)) != null);
        // The result of pumpUntil is ignored; a missing row is reported here with the visible
        // texts, to help find why it failed.
        if (found[0] == null) {
            throw new AssertionError("no row " + text + " in " + AppDriver.visibleTexts(a));
        }
        return found[0];
    }

    private static View find(View v, String text) {
        // In a RecyclerView, each direct child is a row, returned whole when any visible text
        // inside it equals the text.
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // The search then goes into all children, including the rows, so a list nested inside a
        // row is also searched; depth-first, first match wins, null if none.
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

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only TextViews that are shown and at least partly on screen count, so hidden or
        // scrolled-away labels do not match a row.
        if (v instanceof TextView && v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Texts are collected depth-first in child order.
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private static void drain() {
        // Each call removes the oldest queued started intent; the loop ends when the queue is
        // empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens opened so far
        }
    }
}
