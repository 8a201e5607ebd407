/*
 * Drives the public camera screen end to end under Robolectric. Each test logs in and reaches a
 * related public camera through openRelated, then acts on the screen and checks both the UI and
 * the server's state. Device and User objects from server.state are read directly, so checks on
 * playCount or followers see what the app's requests changed. Fields a test changes, such as
 * publicFlag, are put back in a finally block. Waits go through app.pumpUntil with millisecond
 * limits, and periodic timers on the main looper are moved on with idleFor. shownWithId finds
 * views by id only among those actually shown.
 */
package com.netease.camera.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.view.ijk.HLSRealTimeView;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import standin.server.State;

/** Public cameras: Watcher opens his public camera's live page, and from its related cameras Neighbour's cameras. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class PublicCameraTest extends AppTestBase {
    /**
     * Device id used to read the server's state and comments for the camera opened by the name
     * Riverside.
     */
    private static final String RIVERSIDE = "150000000000005";

    /** Watcher's Street → its live page → related cameras → the named one. */
    private PublicCameraActivity openRelated(String name) {
        // The app is started and logged in anew on each call, so each test reaches the camera from
        // the home screen.
        TabHomeActivity home = Watching.login(app, startApp(), "13800000015");
        PersonalCameraActivity own = Watching.openCamera(app, home, "Street", PersonalCameraActivity.class);
        // Tapping the live area of the user's own camera opens it as a PublicCameraActivity, whose
        // pager also holds the related cameras.
        app.click(own, R.id.personcamera_live_layout);
        PublicCameraActivity street = app.waitFor(PublicCameraActivity.class, 3000);
        // The location text is taken as the sign that the camera's details have loaded; on failure
        // the message lists every visible text.
        assertTrue(AppDriver.visibleTexts(street).toString(), app.pumpUntil(5000, () -> Watching.shows(street, "Ningbo")));
        ((ViewPager) street.findViewById(R.id.publiccamera_viewpager)).setCurrentItem(2);
        // The pager was moved to index 2, the related cameras grid; the grid is scrolled a third
        // of its height per poll until the wanted name shows.
        View grid = street.findViewById(R.id.recycleView);
        assertTrue(app.pumpUntil(5000, () -> {
            if (Watching.findText(street.getWindow().getDecorView(), name) != null) {
                return true;
            }
            // Each poll scrolls by a third of the grid's height; if the name never appears,
            // pumpUntil gives up after 5000 ms and the assertion fails.
            grid.scrollBy(0, grid.getHeight() / 3);
            return false;
        }));
        // The name's text view sits directly in the card, so its parent is searched for the cover
        // image that opens the camera.
        View card = (View) Watching.findText(street.getWindow().getDecorView(), name).getParent();
        card.findViewById(R.id.live_square_index_page_live_cover_iv).performClick();
        app.pump(100);
        // The short pump lets the click post the new screen, and after followStarts, app.current
        // is taken to be the opened camera.
        app.followStarts();
        PublicCameraActivity cam = (PublicCameraActivity) app.current();
        // The page counts as loaded once the camera's own name shows.
        assertTrue(app.pumpUntil(3000, () -> Watching.shows(cam, name)));
        return cam;
    }

    /** A related public camera shows its page and plays; marking and unmarking it follow and unfollow it. */
    @Test
    public void publicCameraPlaysAndIsMarked() {
        PublicCameraActivity cam = openRelated("Riverside");
        assertTrue(Watching.shows(cam, "Suzhou"));
        // The live server object is kept, so playCount and followers below reflect requests served
        // after this line.
        State.Device river = server.state.device(RIVERSIDE);
        // Play count before playing; pressing play must raise it by exactly one.
        int views = river.playCount;
        app.click(cam, R.id.personcamera_control_imagebutton);
        HLSRealTimeView player = cam.findViewById(R.id.personcamera_hlsrealview);
        assertTrue(app.pumpUntil(5000, player::isPlaying));
        assertEquals(views + 1, river.playCount);
        // Followers are stored by the user's yiXinId, not by phone number, so that id is looked up
        // for the checks.
        String watcher = server.state.user("13800000015", "86").yiXinId;
        TextView label = cam.findViewById(R.id.publiccamera_mark_tv);
        // The label starts in its unmarked text; each tap on the mark layout toggles both the
        // label and the server's follower set.
        assertEquals("收藏", label.getText().toString());
        app.click(cam, R.id.publiccamera_mark_layout);
        // The request answers asynchronously, so the test polls for the toast text rather than
        // checking right after the tap.
        assertTrue(app.pumpUntil(3000, () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(river.followers.contains(watcher));
        assertEquals("已收藏", label.getText().toString());
        app.click(cam, R.id.publiccamera_mark_layout);
        assertTrue(app.pumpUntil(3000, () -> "取消成功".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(river.followers.contains(watcher));
        assertEquals("收藏", label.getText().toString());

        // made private while watched: Save gets one answer, the screen's own "no longer exists"
        river.publicFlag = -1;
        try {
            // Toast count before the tap; the in-page message must be the only answer, so the
            // count must not change.
            int toasts = ShadowToast.shownToastCount();
            app.click(cam, R.id.publiccamera_mark_layout);
            String gone = cam.getString(R.string.public_camera_not_exist);
            // The screen's own not-exist text must appear in the page.
            assertTrue(app.pumpUntil(3000, () -> Watching.shows(cam, gone)));
            // An extra second lets any later dialog or toast from the same failure appear before
            // the checks below.
            app.pump(1000);
            String appWide = cam.getString(R.string.error_code_1220028);
            // No showing dialog may carry the app-wide text for that error code.
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                assertFalse(appWide, d.isShowing() && Watching.findText(d.getWindow().getDecorView(), appWide) != null);
            }
            // On failure the message is the text of the latest toast.
            assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
        } finally {
            // Restored in finally, so the camera is public again even when an assertion above
            // fails.
            river.publicFlag = 1;
        }
    }

    /** Comments are listed; an empty comment gets its tip; a comment with an emoji from the pad is sent and listed. */
    @Test
    public void commentsWithAnEmojiAreSentAndListed() {
        PublicCameraActivity cam = openRelated("Riverside");
        ((ViewPager) cam.findViewById(R.id.publiccamera_viewpager)).setCurrentItem(1);
        // Both seeded comments must be listed before the box is used.
        assertTrue(app.pumpUntil(3000, () -> Watching.shows(cam, "Welcome to the river") && Watching.shows(cam, "Nice view")));
        // the user taps the comment box first, then the emoji pad button
        shownWithId(cam.getWindow().getDecorView(), R.id.publiccamera_comment_et).requestFocus();
        app.click(cam, R.id.publiccamera_comment_emojipad_btn);
        app.pump(500);
        // Sending while the box is still empty must show the please-input tip instead of sending.
        app.click(cam, R.id.emoji_keyboard_send_btn);
        String empty = cam.getString(R.string.publiccamera_comment_please_input_content_tip);
        assertTrue(Watching.shows(cam, empty));
        // The activity's input field is read by name, the same box the emoji pad writes into.
        android.widget.EditText input = org.robolectric.util.ReflectionHelpers.getField(cam, "mCommentInputEditText");
        input.setText("Lovely ");
        android.widget.GridView emojis = cam.findViewById(R.id.Emoji_GridView);
        // Clicking the pad's first emoji appends it, so the text must grow past its typed length.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        String text = input.getText().toString();
        assertTrue(text, text.length() > "Lovely ".length());
        app.pump(1100);
        app.click(cam, R.id.emoji_keyboard_send_btn);
        // The server is polled until its list for this camera holds four comments; the last one
        // must be the exact text with its emoji.
        assertTrue(app.pumpUntil(3000, () -> standin.server.CameraApi.of(server).comments(RIVERSIDE).size() == 4));
        java.util.List<com.alibaba.fastjson.JSONObject> all = standin.server.CameraApi.of(server).comments(RIVERSIDE);
        // chatContent is the field in which the server's comment record holds the text.
        assertEquals(text, all.get(all.size() - 1).getString("chatContent"));
        // The sent text must then be listed on the page too, compared trimmed.
        assertTrue(AppDriver.visibleTexts(cam).toString(), app.pumpUntil(3000, () -> Watching.shows(cam, text.trim())));
    }

    /** Comments are not fetched while the page is away, even when a fetch was under way as it left; on its return they are, every 10 s. */
    @Test
    public void commentsAreNotFetchedWhileThePageIsAway() {
        PublicCameraActivity cam = openRelated("Riverside");
        ((ViewPager) cam.findViewById(R.id.publiccamera_viewpager)).setCurrentItem(1);
        assertTrue(app.pumpUntil(3000, () -> Watching.shows(cam, "Welcome to the river")));
        // The adapter and the fragment's commentDataList back the shown list, so emptying the list
        // turns any later fetch into a nonzero item count.
        RecyclerView.Adapter<?> listed = ((RecyclerView) cam.findViewById(R.id.publiccamera_comment_recycleView)).getAdapter();
        List<?> comments = ReflectionHelpers.getField(ReflectionHelpers.getField(cam, "publicCamCommentFragment"), "commentDataList");
        // the list is emptied so that each fetch of this page shows by filling it again
        Runnable forget = () -> {
            comments.clear();
            listed.notifyDataSetChanged();
        };
        forget.run();
        // the timed fetch goes out, and the page leaves before its answer is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Pausing right after the 10 s tick leaves that fetch in flight; its answer is expected to
        // land and fill the list even though the page is away.
        app.pause(cam);
        assertTrue(app.pumpUntil(3000, () -> listed.getItemCount() > 0));
        // any other fetch under way as it left lands too
        app.pump(2000);
        // With the list emptied again, 30 s of timer spans three 10 s ticks while paused, and none
        // of them may fill it.
        forget.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The extra pump lets any fetch sent during those ticks answer before the count is read.
        app.pump(1500);
        assertEquals("fetched while away", 0, listed.getItemCount());

        app.resume(cam);
        // On resume a fetch must come at once, without waiting for the next tick.
        assertTrue("fetched on return", app.pumpUntil(3000, () -> listed.getItemCount() > 0));
        forget.run();
        // With the list emptied, ten seconds of timer must bring the next periodic fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("fetched again after 10 s", app.pumpUntil(3000, () -> listed.getItemCount() > 0));
    }

    /** A camera that verifies its viewers asks for it; the request reaches the owner's messages. */
    @Test
    public void verificationRequestReachesTheOwner() {
        PublicCameraActivity cam = openRelated("Bakery");
        // This camera requires verification, so its verify bar must be visible.
        assertEquals(View.VISIBLE, cam.findViewById(R.id.camera_needverify_layout).getVisibility());
        app.click(cam, R.id.camera_needverify_btn);
        // The dialog is a platform DialogFragment found by its tag in the platform fragment
        // manager, not the support one.
        android.app.DialogFragment dialog = (android.app.DialogFragment) cam.getFragmentManager().findFragmentByTag("mVerifyDialog");
        ((android.widget.EditText) dialog.getDialog().findViewById(R.id.verify_input_edt)).setText("I buy bread here");
        dialog.getDialog().findViewById(R.id.verify_confim_txv).performClick();
        assertTrue(app.pumpUntil(3000, () -> "验证发送成功".equals(ShadowToast.getTextOfLatestToast())));
        State.User neighbour = server.state.user("13800000016", "86");
        com.alibaba.fastjson.JSONObject last = null;
        // The loop keeps the last system message listed for the owner; if there are none, last
        // stays null and the check below throws.
        for (com.alibaba.fastjson.JSONObject m : standin.server.MessagesApi.of(server.state).systemMessagesOf(neighbour)) {
            last = m;
        }
        assertEquals("VERIFY", last.getString("subType"));
        assertEquals("I buy bread here", last.getString("description"));
    }

    /** The menu's report opens the camera's report page from the server; the ad shows and opens its link. */
    @Test
    public void reportPageAndAdOpen() {
        PublicCameraActivity cam = openRelated("Riverside");
        assertEquals(View.VISIBLE, cam.findViewById(R.id.publiccamera_ads_layout).getVisibility());
        app.click(cam, R.id.publiccamera_ads_detail_layout);
        // The ad's link is read from the extras of the next started activity, taken from the
        // application's shadow.
        android.content.Intent web = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(web.getExtras()), String.valueOf(web.getExtras()).contains("/ads/sale.html"));
        app.click(cam, R.id.publiccamera_menu_imgView);
        // The menu needs a pump to show before its report button can be clicked.
        app.pump(500);
        cam.findViewById(R.id.feed_context_menu_report_btn).performClick();
        android.app.Activity report = app.waitFor(com.netease.camera.deviceSetting.activity.ReportShowActivity.class, 3000);
        // The report activity's extras must name the camera.
        assertTrue(String.valueOf(report.getIntent().getExtras()), String.valueOf(report.getIntent().getExtras()).contains("Riverside"));
    }

    /** A screenshot comment's picture opens large and is shared to QQ: decorated, kept, success. */
    @Test
    public void commentPictureIsSharedToQQ() {
        PublicCameraActivity cam = openRelated("Riverside");
        ((ViewPager) cam.findViewById(R.id.publiccamera_viewpager)).setCurrentItem(1);
        // A one-slot array lets the lambda pass the found view out, since a lambda cannot assign a
        // local variable.
        View[] picture = new View[1];
        assertTrue(app.pumpUntil(4000, () -> (picture[0] = shownWithId(cam.getWindow().getDecorView(), R.id.publiccamera_comment_picturecomment_tv)) != null));
        picture[0].performClick();
        app.pump(300);
        // The large picture is a support DialogFragment tagged test; its share row opens a second
        // one tagged share Dialog.
        android.support.v4.app.DialogFragment page = (android.support.v4.app.DialogFragment) cam.getSupportFragmentManager().findFragmentByTag("test");
        page.getDialog().findViewById(R.id.comment_picture_share_rl).performClick();
        app.pump(300);
        android.support.v4.app.DialogFragment sheet = (android.support.v4.app.DialogFragment) cam.getSupportFragmentManager().findFragmentByTag("share Dialog");
        sheet.getDialog().findViewById(R.id.share_QQ_friend).performClick();
        String ok = cam.getString(R.string.share_error_success);
        assertTrue(app.pumpUntil(5000, () -> ok.equals(ShadowToast.getTextOfLatestToast())));
        // The decorated picture is written to the path in bitmapUrl; a nonzero length shows it was
        // kept.
        assertTrue("decorated picture kept", new java.io.File(com.netease.camera.ThirdPartyShare.PictureShareConstantUtil.bitmapUrl).length() > 0);
    }

    /**
     * Depth-first search for the first view with the id whose isShown is true. A view that is not
     * shown stops the search of its whole subtree, and null means no shown match.
     */
    private static View shownWithId(View v, int id) {
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = shownWithId(((android.view.ViewGroup) v).getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
