package com.netease.camera.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.personalCamera.activity.PersonalCameraActivity;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.messages.MessagesTest;
import com.netease.camera.qrCodeCapture.activity.CaptureActivity;
import com.netease.camera.shareCamera.activity.ShareCameraAuthorityManagementActivity;
import com.netease.camera.shareCamera.activity.ShareCameraMainActivity;
import com.netease.camera.shareCamera.activity.ShareCameraSearchFriendActivity;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsActivity;
import com.netease.camera.shareCamera.activity.yixinContacts.YixinContactsSearchActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.MessagesApi;
import standin.server.State;

/** Sharing an own camera and scanning QR codes. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {
    /**
     * The logged-in user's own camera; sharing it and scanning its code both act on this id.
     */
    private static final String LIVING_ROOM = "163329000000001";
    /**
     * A camera owned by another seeded user (13800000002); scanning its code must ask that owner
     * for access.
     */
    private static final String SHOP = "163329000000003";
    /**
     * A public camera, reached through an in-app link in the last scan case.
     */
    private static final String LAKE = "160000000000002";

    /**
     * Server-side user record looked up by phone number and country code "86".
     */
    private State.User user(String phone) {
        return server.state.user(phone, "86");
    }

    /**
     * Fails with the tag as message when no dialog fragment has that tag; the view is looked up in
     * the fragment's Dialog, since dialog content is not under the activity's views.
     */
    private static View dialogView(FragmentActivity a, String tag, int id) {
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d.getDialog().findViewById(id);
    }

    /**
     * True when any system message to that user has both the sub-type and the camera id, so a
     * message for a different camera does not count.
     */
    private static boolean hasMessage(MessagesApi messages, State.User to, String subType, String deviceId) {
        return messages.systemMessagesOf(to).stream()
                .anyMatch(m -> subType.equals(m.getString("subType")) && deviceId.equals(m.getString("deviceId")));
    }

    /**
     * Taps the view, then waits up to 3 s for an activity of the class to start.
     */
    private <T extends Activity> T openFromMain(ShareCameraMainActivity main, View v, Class<T> cls) {
        v.performClick();
        return app.waitFor(cls, 3000);
    }

    /** The shared users, the face-to-face QR, search and invite, Yixin friends, permissions, cancel. */
    @Test
    public void shareOwnCamera() {
        TabHomeActivity home = MessagesTest.login(app, startApp(), "13800000001");
        selectTab(home, 0);
        RecyclerView cams = (RecyclerView) home.findViewById(R.id.home_recycleview);
        // The click goes to the row's inner camera layout, which holds the click handler, not to
        // the row itself.
        View living = MessagesTest.row(app, cams, "Living room");
        living.findViewById(R.id.item_camera_layout).performClick();
        PersonalCameraActivity cam = app.waitFor(PersonalCameraActivity.class, 3000);
        app.pump(500);
        app.click(cam, R.id.personcamera_share_to_friend_imageButton);
        ShareCameraMainActivity main = app.waitFor(ShareCameraMainActivity.class, 3000);
        // Both a sharee who has accepted and one still invited are listed; both are used later in
        // this test.
        assertTrue(app.pumpUntil(4000, () -> AppDriver.visibleTexts(main).contains("Han Meimei")
                && AppDriver.visibleTexts(main).contains("demo")));

        app.click(main, R.id.share_camera_shared_to_friends_facetoface_tv_ll);
        // The face-to-face QR is saved as a non-empty PNG in the app's files directory, named with
        // a QRCodePic_ prefix and ending in the camera id plus ".png".
        assertTrue("QR picture kept", app.pumpUntil(4000, () -> main.getFilesDir().list() != null
                && java.util.Arrays.stream(main.getFilesDir().list()).anyMatch(n -> n.startsWith("QRCodePic_") && n.endsWith(LIVING_ROOM + ".png")
                && new File(main.getFilesDir(), n).length() > 0)));

        app.click(main, R.id.share_camera_search_input_et);
        ShareCameraSearchFriendActivity search = app.waitFor(ShareCameraSearchFriendActivity.class, 2000);
        EditText keyword = (EditText) search.findViewById(R.id.share_camera_search_input_et);
        keyword.setText("13899999999");
        // Sending the search action from the keyboard starts the search; setting the text alone
        // does not.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A number with no account shows the empty tip instead of a list.
        assertTrue("unknown user", app.pumpUntil(3000, () -> search.findViewById(R.id.share_camera_search_empty_tip_ll).getVisibility() == View.VISIBLE));
        keyword.setText("13800000002");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.share_camera_already_shared_to_rv);
        assertTrue(app.pumpUntil(3000, () -> MessagesTest.row(app, found, "李雷") != null));
        // Tapping the found user's state button sends the share invitation; the screen it opens is
        // finished unused.
        MessagesTest.row(app, found, "李雷").findViewById(R.id.share_camera_state_btn).performClick();
        app.waitFor(ShareCameraAuthorityManagementActivity.class, 3000).finish();
        // The invitation shows up as a share system message for the invited user on this camera.
        assertTrue("invitation sent", hasMessage(MessagesApi.of(server.state), user("13800000002"), MessagesApi.SUB_SHARE, LIVING_ROOM));
        search.finish();
        app.pump(300);

        YixinContactsActivity friends = openFromMain(main, main.findViewById(R.id.share_camera_shared_to_yixin_friends), YixinContactsActivity.class);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(friends).contains("李雷")));
        app.click(friends, R.id.share_camera_search_input_et);
        YixinContactsSearchActivity find = app.waitFor(YixinContactsSearchActivity.class, 2000);
        app.type(find, R.id.share_camera_search_input_et, "ll");
        RecyclerView hits = (RecyclerView) find.findViewById(R.id.recyclerView);
        // Searching "ll" must list the matching contact and nothing else, so the search goes by
        // pinyin initials rather than by plain text.
        assertTrue("pinyin initials find 李雷 alone", app.pumpUntil(2000, () -> MessagesTest.row(app, hits, "李雷") != null
                && hits.getAdapter().getItemCount() == 1));
        MessagesTest.row(app, hits, "李雷").performClick();
        // Picking a hit finishes the search screen, and returnResult hands the pick to the friends
        // list, which enables its OK button.
        assertTrue(find.isFinishing());
        app.returnResult(friends, find);
        assertTrue(friends.findViewById(R.id.yixin_contacts_ok_btn).isEnabled());
        app.click(friends, R.id.yixin_contacts_ok_btn);
        // OK sends the invitation and closes the friends list.
        assertTrue("invited among Yixin friends", app.pumpUntil(3000, friends::isFinishing));
        app.pump(300);

        RecyclerView shared = (RecyclerView) main.findViewById(R.id.share_camera_already_shared_to_rv);
        ShareCameraAuthorityManagementActivity powers = openFromMain(main, MessagesTest.row(app, shared, "Han Meimei"), ShareCameraAuthorityManagementActivity.class);
        assertTrue(app.pumpUntil(3000, () -> powers.findViewById(R.id.share_camera_authority_management_switch_options_ll).getVisibility() == View.VISIBLE));
        // Share rights are kept per sharee in the device's sharedWith map, keyed by the sharee's
        // yiXinId.
        State.Device d = server.state.device(LIVING_ROOM);
        String han = user("13800000003").yiXinId;
        app.click(powers, R.id.share_camera_authority_management_allow_lookover_record_sb);
        // Flipping the record switch must reach the server as canViewRecord false for that sharee.
        assertTrue("record permission off", app.pumpUntil(3000, () -> !d.sharedWith.get(han).getBooleanValue("canViewRecord")));
        app.click(powers, R.id.share_camera_authority_management_share_cancel_btn);
        // The confirm dialog's tag is not fixed here, so findTag picks up the first dialog
        // fragment the screen holds.
        dialogView(powers, findTag(powers), R.id.dialog_cancel_share_camera_confirm_btn).performClick();
        // Ending the share removes the sharee's entry from the map, and the permissions screen
        // then closes itself.
        assertTrue("share ended", app.pumpUntil(3000, () -> !d.sharedWith.containsKey(han)));
        assertTrue(app.pumpUntil(2000, powers::isFinishing));

        // The main screen is given the closed screen's result before the next row is opened from
        // it.
        app.returnResult(main, powers);
        ShareCameraAuthorityManagementActivity invited = openFromMain(main, MessagesTest.row(app, shared, "demo"), ShareCameraAuthorityManagementActivity.class);
        app.click(invited, R.id.share_camera_authority_management_invite_cancel_btn);
        dialogView(invited, findTag(invited), R.id.dialog_cancel_share_camera_confirm_btn).performClick();
        assertTrue("invitation withdrawn", app.pumpUntil(3000, invited::isFinishing));
        app.returnResult(main, invited);
        // Once the invitation is withdrawn and the result handed back, the invited user drops out
        // of the shared list.
        assertTrue(app.pumpUntil(3000, () -> !AppDriver.visibleTexts(main).contains("demo")));
    }

    /** A number searched with a space after it (as a keyboard leaves it) lists its user, and so does a mail address. */
    @Test
    public void searchedNumberWithATrailingSpaceOrMailListsItsUser() {
        TabHomeActivity home = MessagesTest.login(app, startApp(), "13800000001");
        selectTab(home, 0);
        MessagesTest.row(app, (RecyclerView) home.findViewById(R.id.home_recycleview), "Living room")
                .findViewById(R.id.item_camera_layout).performClick();
        PersonalCameraActivity cam = app.waitFor(PersonalCameraActivity.class, 3000);
        app.pump(500);
        app.click(cam, R.id.personcamera_share_to_friend_imageButton);
        ShareCameraMainActivity main = app.waitFor(ShareCameraMainActivity.class, 3000);
        app.click(main, R.id.share_camera_search_input_et);
        ShareCameraSearchFriendActivity search = app.waitFor(ShareCameraSearchFriendActivity.class, 2000);
        EditText keyword = (EditText) search.findViewById(R.id.share_camera_search_input_et);
        // The trailing space must not stop the number from being found.
        keyword.setText("13800000002 ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.share_camera_already_shared_to_rv);
        assertTrue(AppDriver.visibleTexts(search).toString(), app.pumpUntil(3000, () -> MessagesTest.row(app, found, "李雷") != null));
        // A mail address with a capital letter still finds the user shown in lower case.
        keyword.setText("Demo@mail.example");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.visibleTexts(search).toString(), app.pumpUntil(3000, () -> MessagesTest.row(app, found, "demo") != null));
        // Results found by mail appear under the mail group's heading.
        assertTrue(AppDriver.visibleTexts(search).contains(search.getString(R.string.share_camera_search_result_group_email)));
    }

    /**
     * Returns the tag of the first dialog fragment in the manager's list, so it is only reliable
     * while a single dialog is shown.
     */
    private static String findTag(FragmentActivity a) {
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return f.getTag();
            }
        }
        throw new AssertionError("no dialog");
    }

    /** Scanning share QR codes (own camera, another's camera), an invalid text, and entering an id. */
    @Test
    public void scanQrCodes() {
        TabHomeActivity home = MessagesTest.login(app, startApp(), "13800000001");
        selectTab(home, 0);
        app.click(home, R.id.home_add_button);
        CaptureActivity capture = app.waitFor(CaptureActivity.class, 3000);
        app.pump(500);

        // A share code is the text "deviceId|" followed by the camera id; for another's camera it
        // shows a request dialog naming the owner.
        capture.handleResult(new Result("deviceId|" + SHOP, null, null, BarcodeFormat.QR_CODE), null);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(capture).contains("李雷")));
        dialogView(capture, "CaptureActivityToQRAskForWatch", R.id.dialog_share_request_qr_send_request_btn).performClick();
        String sent = capture.getString(R.string.share_camera_scan_qrcode_request_sent_successfully);
        assertTrue(app.pumpUntil(3000, () -> sent.equals(ShadowToast.getTextOfLatestToast())));
        // Sending the request must leave a request system message to the shop's owner.
        assertTrue("owner asked", hasMessage(MessagesApi.of(server.state), user("13800000002"), MessagesApi.SUB_REQUEST, SHOP));

        capture.handleResult(new Result("no camera here", null, null, BarcodeFormat.QR_CODE), null);
        app.pump(300);
        // Text that is not a share code opens the invalid-code dialog.
        assertNotNull(capture.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.netease.camera.qrCodeCapture.dialog.QRcodeInvalidDialog).findFirst().orElse(null));

        // The user's own camera opens its camera screen straight away, with no request.
        capture.handleResult(new Result("deviceId|" + LIVING_ROOM, null, null, BarcodeFormat.QR_CODE), null);
        app.waitFor(PersonalCameraActivity.class, 4000).finish();
        app.pump(200);

        capture.handleResult(new Result("www.camera.example/littleapp/smartcamera/?add=16332900000007801", null, null, BarcodeFormat.QR_CODE), null);
        app.pump(300);
        Activity older = app.followStarts();
        assertTrue(String.valueOf(older), older != null && older.getClass().getSimpleName().equals("AddDeviceStepOneActivity"));
        // The test expects the add link's camera id to be the first 15 digits of the add value,
        // with the last two digits dropped.
        assertEquals("163329000000078", older.getIntent().getStringExtra("deviceId"));
        older.finish();
        app.pump(200);

        app.click(capture, R.id.capture_enter_textview);
        // The enter-id dialog is a framework dialog fragment, so it is found in
        // getFragmentManager, not in the support manager.
        android.app.DialogFragment enter = (android.app.DialogFragment) capture.getFragmentManager().findFragmentByTag("mEnterDeviceIdDialog");
        ((EditText) enter.getDialog().findViewById(R.id.enterId_input_edt)).setText("163329000000077");
        enter.getDialog().findViewById(R.id.enterId_confim_txv).performClick();
        app.pump(300);
        Activity next = app.followStarts();
        assertTrue(String.valueOf(next), next != null && next.getClass().getSimpleName().equals("AddDeviceStepOneActivity"));

        // an in-app link brings the one home to the front (the scanner closes) and opens the camera from it
        capture.handleResult(new Result("http://m.camera.example/live/public/channel?id=" + LAKE, null, null, BarcodeFormat.QR_CODE), null);
        PublicCameraActivity lake = app.waitFor(PublicCameraActivity.class, 4000);
        assertEquals(LAKE, lake.getIntent().getStringExtra("deviceId"));
        // The scanner must finish and exactly one home screen must remain alive.
        assertTrue(capture.isFinishing() && app.alive(TabHomeActivity.class) == 1);
    }

    /** A share QR picture picked from the gallery is decoded (zxing) and asks the owner, as a scan does. */
    @Test
    public void qrPictureFromTheGallery() throws Exception {
        TabHomeActivity home = MessagesTest.login(app, startApp(), "13800000001");
        selectTab(home, 0);
        app.click(home, R.id.home_add_button);
        CaptureActivity capture = app.waitFor(CaptureActivity.class, 3000);
        app.pump(500);
        File picture = new File(capture.getCacheDir(), "shop-qr.png");
        // The same share text a scan would give, drawn as a 300 by 300 pixel QR code.
        BitMatrix code = new QRCodeWriter().encode("deviceId|" + SHOP, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Pixels are copied one at a time, dark modules black and the rest white, so the
                // decoder gets a plain two-colour picture.
                bitmap.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registers the provider under the authority used by the picked URI below, so the app's
        // query for the picture's path reaches Gallery.
        Robolectric.setupContentProvider(Gallery.class, "gallery.example");

        app.click(capture, R.id.capture_select_from_gallery_tv);
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The URI's path is the file path itself; Gallery returns it as the DATA column, which is
        // where the app reads the picture from.
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example" + picture.getPath())));
        // the collector runs during the decode: the screen keeps the result callback
        System.gc();
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(capture).contains("李雷")));
        // The decoded picture leads to the same request dialog that a scan of the shop's code
        // opens.
        assertNotNull(capture.getSupportFragmentManager().findFragmentByTag("CaptureActivityToQRAskForWatch"));
    }

    /** The gallery's media provider: the DATA column of a picked picture is its file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {uri.getPath()});
            return c;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /**
         * Writes are not supported: insert returns null and delete and update report zero rows.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
