/*
 * Robolectric tests of the messages UI, run as seeded phone accounts logged in through login. They
 * check both the screens and the server state that MessagesApi and server.state expose, such as
 * alarm counts, sharedWith and followers. Rows are found by texts and row, which scroll each
 * position into view. pushSystemMessage hands a JSON payload to the push service and returns the
 * notifications it produced. redPoint reads a tab's badge, and pullUp and tapHeader stand in for
 * gestures the tests cannot make directly.
 */
package com.netease.camera.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.activity.WebActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.messages.activity.MessageActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;
import com.netease.pushservice.core.ServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.server.MessagesApi;
import standin.server.State;

/** The messages tab (alarm clips, system messages, offline tab), push notifications and red points. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    /** Starts the app and logs in with a seeded phone account from the personal centre tab. */
    public static TabHomeActivity login(AppDriver app, TabHomeActivity home, String phone) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(3).select();
        // Lets the tab switch settle before the login button is clicked.
        app.pump(300);
        app.click(home, R.id.fragment_not_login_jump_to_login_or_register_btn);
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 2000);
        app.type(login, R.id.tel_login_telNumber_editText, phone);
        app.type(login, R.id.tel_login_password_editText, "abc123");
        app.click(login, R.id.tel_login_login_button);
        // Unlike the cameras-tab login, this one assumes a logged-out start and always goes
        // through the login screen.
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        app.followStarts();
        app.pump(500);
        return (TabHomeActivity) app.current();
    }

    /** The texts of a view and its children. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, not its ancestors'. Text under a hidden
        // parent is still collected, unlike MyCamerasTest.texts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Scrolls a list until a row holding the text shows; returns the row (null when none). */
    public static View row(AppDriver app, RecyclerView list, String text) {
        // A list with no adapter yet counts as zero rows, so null comes back at once.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int pos = 0; pos < count; pos++) {
            // Each position is scrolled into view in turn so every row gets laid out once; the 60
            // ms pump lets that layout happen.
            list.scrollToPosition(pos);
            app.pump(60);
            for (int i = 0; i < list.getChildCount(); i++) {
                View v = list.getChildAt(i);
                // The joined list string is searched, so this is a substring match across all of a
                // row's texts. For example, "Shop" matches a row showing "「Shop」".
                if (texts(v).toString().contains(text)) {
                    return v;
                }
            }
        }
        // Null after every position has been tried; the delete check relies on this.
        return null;
    }

    /**
     * The user drags the list up past its end. On a phone the grid scrolls and the layout sees the
     * drag while its child handles it, so the drag is handed to the layout as it would intercept it.
     */
    private static void pullUp(View refreshLayout) {
        ViewGroup layout = (ViewGroup) refreshLayout;
        // All three events share the down time t; their event times are t, t + 50 and t + 100.
        long t = android.os.SystemClock.uptimeMillis();
        layout.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Moves from y 400 to y 250, a 150-pixel drag upward with x held at 100.
        layout.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 250, 0));
        layout.onInterceptTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 250, 0));
    }

    private static void tapHeader(Activity a, int headerItemId) {
        // Clicks the red-point button inside the header item. idle then runs the main-looper tasks
        // it posted, so the switch is done on return.
        a.findViewById(headerItemId).findViewById(R.id.redPointButtonItem_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static DialogFragment dialog(TabHomeActivity home, String tag) {
        // Null when no fragment has that tag.
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private State.User user(String phone) {
        // Seeded users are looked up by phone number and country code 86.
        return server.state.user(phone, "86");
    }

    /** Alarm clips by day; load more; open one (read, dialog), delete it, then clear all. */
    @Test
    public void alarmClipsOpenDeleteAndClear() {
        TabHomeActivity home = login(app, startApp(), "13800000001");
        State.User owner = user("13800000001");
        MessagesApi messages = MessagesApi.of(server.state);
        // The server-side alarm count before any change; the delete checks count down from it.
        int before = messages.alarmCount(owner);
        selectTab(home, 1);
        RecyclerView grid = (RecyclerView) home.findViewById(R.id.alarmMessage_recycleView);
        // More than 20 items means the first page, day headers included, has been bound.
        assertTrue(app.pumpUntil(5000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 20));
        int firstPage = grid.getAdapter().getItemCount();
        // A scroll far past the end leaves the grid at its bottom before the pull.
        grid.scrollBy(0, 100000);
        app.pump(100);
        pullUp(home.findViewById(R.id.alarmMessage_refreshLayout));
        // more comes from the clips kept on the phone: none older than the first page yet
        String done = home.getString(R.string.loadMore_completed);
        // The end of load-more is read from the latest toast, and the item count must not grow.
        assertTrue("load more", app.pumpUntil(3000, () -> done.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        assertEquals(firstPage, grid.getAdapter().getItemCount());

        grid.scrollToPosition(0);
        app.pump(200);
        View cell = null;
        // Takes the first shown child that holds a clip image; children without one give null, and
        // the loop stops at the first hit.
        for (int i = 0; i < grid.getChildCount() && cell == null; i++) {
            cell = grid.getChildAt(i).findViewById(R.id.alarmMessageItem_gif_imageView);
        }
        cell.performClick();
        app.pump(300);
        // The clip dialog is found by its fragment tag, and its texts name the camera, Living
        // room.
        DialogFragment clip = dialog(home, "alarmMessageDialog");
        assertNotNull(clip);
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("Living room"));
        clip.getDialog().findViewById(R.id.alarmMessageDialog_delete_button).performClick();
        // The dialog's delete takes exactly one clip off the server.
        assertTrue(app.pumpUntil(3000, () -> messages.alarmCount(owner) == before - 1));

        // The toolbar's right text, then the delete-all entry, bring up the confirm dialog.
        home.findViewById(R.id.base_fragment_toolbar_right_txv).performClick();
        app.click(home, R.id.message_deleteAll);
        // The confirm dialog is found by type among the attached fragments; get() throws if there
        // is none.
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.netease.camera.global.dialog.NormalSelectDialog).findFirst().get();
        confirm.getDialog().findViewById(R.id.normalselect_confim_txv).performClick();
        // clear all removes the clips the phone has (the first page, one already deleted)
        assertTrue(app.pumpUntil(3000, () -> messages.alarmCount(owner) == before - 20));
        String empty = home.getString(R.string.message_has_no_alarmMessage_titleTips);
        assertTrue(app.pumpUntil(2000, () -> AppDriver.visibleTexts(home).contains(empty)));
    }

    /** System messages; accept a share, approve a watch request and a follower, open marketing, delete one. */
    @Test
    public void systemMessagesAcceptApproveOpenDelete() {
        TabHomeActivity home = login(app, startApp(), "13800000001");
        selectTab(home, 1);
        tapHeader(home, R.id.message_olivecam_headerItem);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.olivecamMessage_recycleView);
        // At least five seeded system messages must be bound before the rows are used.
        assertTrue(app.pumpUntil(5000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 5));
        // Devices are fetched by id so their sharedWith and followers can be watched after each
        // action.
        State.Device shop = server.state.device("163329000000003");
        State.Device living = server.state.device("163329000000001");
        State.Device harbour = server.state.device("160000000000001");

        // Accepting the share puts the logged-in user's yiXinId into the device's sharedWith.
        row(app, list, "「Shop」").findViewById(R.id.oliveMessage_shareItem_acceptButton).performClick();
        assertTrue(app.pumpUntil(3000, () -> shop.sharedWith.containsKey(user("13800000001").yiXinId)));
        String accepted = home.getString(R.string.message_olive_acceptAlready);
        // row is searched again on each poll, since the row view can be rebound when its label
        // changes.
        assertTrue(app.pumpUntil(2000, () -> texts(row(app, list, "「Shop」")).contains(accepted)));

        // The same accept button id serves the watch-request row. Here approval puts user
        // 13800000002 into the living-room camera's sharedWith.
        row(app, list, "请求查看你的摄像机").findViewById(R.id.oliveMessage_shareItem_acceptButton).performClick();
        assertTrue(app.pumpUntil(3000, () -> living.sharedWith.containsKey(user("13800000002").yiXinId)));
        row(app, list, "请求关注").findViewById(R.id.oliveMessage_shareItem_acceptButton).performClick();
        // The mail account is looked up with a null country code, unlike the phone accounts.
        String demo = server.state.user("demo@mail.example", null).yiXinId;
        assertTrue(app.pumpUntil(3000, () -> harbour.followers.contains(demo)));

        // Tapping the marketing row opens WebActivity, which is finished so the list is back on
        // top.
        row(app, list, "新款摄像机上市").performClick();
        WebActivity web = app.waitFor(WebActivity.class, 2000);
        web.finish();
        app.pump(200);

        // The row count is taken before the delete, so that exactly one removal can be checked.
        int rows = list.getAdapter().getItemCount();
        // A long press asks for confirmation; after the confirm the count drops by one and row
        // finds nothing.
        row(app, list, "在这里查看摄像机分享").performLongClick();
        app.pump(200);
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.netease.camera.global.dialog.NormalSelectDialog).findFirst().get();
        confirm.getDialog().findViewById(R.id.normalselect_confim_txv).performClick();
        assertTrue(app.pumpUntil(2000, () -> list.getAdapter().getItemCount() == rows - 1));
        assertEquals(null, row(app, list, "在这里查看摄像机分享"));

        selectTab(home, 0);
        RecyclerView cams = (RecyclerView) home.findViewById(R.id.home_recycleview);
        // The share accepted above now lists Shop on the cameras tab.
        assertTrue("accepted camera listed", app.pumpUntil(4000, () -> row(app, cams, "Shop") != null));
    }

    /** The standalone MessageActivity from the personal centre, and its offline tab. */
    @Test
    public void messageActivityAndOfflineTab() {
        // The second seeded user, whose garden camera has clips.
        TabHomeActivity home = login(app, startApp(), "13800000002");
        selectTab(home, 3);
        // The personal centre's red-point item opens the standalone MessageActivity.
        app.click(home, R.id.personalcenter_message_redPointItem);
        MessageActivity screen = app.waitFor(MessageActivity.class, 2000);
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.alarmMessage_recycleView);
        // the garden camera's four clips, under their day headers
        assertTrue(app.pumpUntil(4000, () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 4));
        tapHeader(screen, R.id.message_offline_headerItem);
        String none = screen.getString(R.string.message_has_no_offlineMessage_titleTips);
        // The visible texts are the failure message, to show what was on screen instead.
        assertTrue(AppDriver.visibleTexts(screen).toString(), app.pumpUntil(1000, () -> AppDriver.visibleTexts(screen).contains(none)));
        tapHeader(screen, R.id.message_olivecam_headerItem);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.olivecamMessage_recycleView);
        assertTrue(app.pumpUntil(4000, () -> list.getAdapter() != null && row(app, list, "新款摄像机上市") != null));
    }

    /** A push brings a notification and the messages tab's red point; tapping opens the message. */
    @Test
    public void pushNotificationRedPointAndOpen() {
        TabHomeActivity home = login(app, startApp(), "13800000001");
        selectTab(home, 0);
        State.User owner = user("13800000001");
        // The server's app version is set so that the personal centre tab shows its new-version
        // red point.
        server.state.appVersion = "9.9.9";
        // The message is posted on the server so that the screen opened from the notification can
        // load its text.
        MessagesApi.of(server.state).postSystem(owner, MessagesApi.SUB_DEFAULT, null, null,
                "Maintenance", "Service pause tonight", null, 0);
        Context ctx = RuntimeEnvironment.getApplication();
        // One SYSTEM push gives one notification, whose text comes from messageContent.content.
        List<Notification> shown = pushSystemMessage("SYSTEM");
        assertEquals(1, shown.size());
        assertEquals("Service pause tonight", shadowOf(shown.get(0)).getContentText().toString());
        assertTrue("messages red point", app.pumpUntil(3000, () -> redPoint(home, 1)));
        assertTrue("new version red point", redPoint(home, 3));

        // Robolectric's ActivityManager is given a single task with TabHomeActivity as both its
        // base and its top screen.
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.baseActivity = new android.content.ComponentName(ctx, TabHomeActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((android.app.ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        try {
            // Sends the notification's PendingIntent as a tap would; any exception becomes a test
            // failure.
            shown.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        app.pump(500);
        // the home screen is not the top tracked screen here, so the message screen opens on the system tab
        Activity shownMessage = app.followStarts();
        // When nothing new starts, the message shows on the home itself.
        Activity top = shownMessage != null ? shownMessage : home;
        // it opens over the one home, which stays the same
        assertTrue(app.current() == top && !home.isFinishing() && app.alive(TabHomeActivity.class) == 1);
        assertTrue(app.pumpUntil(4000, () -> AppDriver.visibleTexts(top).toString().contains("Service pause tonight")));
        // Seeing the message clears the messages tab's red point.
        assertTrue("seen clears the red point", app.pumpUntil(2000, () -> !redPoint(home, 1)));
    }

    /** A push whose type is written in lower case still brings its notification. */
    @Test
    public void pushWithLowerCaseTypeIsNotified() {
        login(app, startApp(), "13800000001");
        List<Notification> shown = pushSystemMessage("system");
        assertEquals(1, shown.size());
        assertEquals("Service pause tonight", shadowOf(shown.get(0)).getContentText().toString());
    }

    /** The push service delivers a system message of that type; the notifications shown after it. */
    private List<Notification> pushSystemMessage(String type) {
        Context ctx = RuntimeEnvironment.getApplication();
        // The content object is serialised to a string and nested as msg.content. That string is
        // wrapped in an entry of type 1 inside an array, so it travels encoded twice.
        JSONObject content = new JSONObject();
        content.put("messageType", type);
        JSONObject body = new JSONObject();
        body.put("content", "Service pause tonight");
        content.put("messageContent", body);
        content.put("wapUrl", "");
        JSONObject entry = new JSONObject();
        entry.put("type", 1);
        JSONObject msg = new JSONObject();
        msg.put("content", content.toJSONString());
        entry.put("message", msg);
        JSONArray push = new JSONArray();
        push.add(entry);
        // Delivered under the "camera_message" key, as the push service would deliver it.
        ServiceManager.getInstance().deliverMessage(ctx, "camera_message", push.toJSONString());
        app.pump(300);

        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns every notification the manager holds, not only this push's. Each test delivers
        // one push, so a size of 1 means exactly that one.
        return shadowOf(nm).getAllNotifications();
    }

    private static boolean redPoint(TabHomeActivity home, int tab) {
        // The badge sits in the tab's custom view, so a tab without one would throw here.
        View v = ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(tab).getCustomView()
                .findViewById(R.id.home_tablayout_red_point_iv);
        return v.getVisibility() == View.VISIBLE;
    }
}
