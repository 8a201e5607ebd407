/*
 * Tests the personal centre tab of a logged-in user against the test server: the data it shows,
 * and each edit, from the head picture and nickname to the app id, mail verification and both ways
 * of changing the password. Most tests create a user with newPhoneUser and open the home with
 * startLoggedIn, then check results in two places: the user record in server state, and the texts
 * or pictures the home shows after returnResult hands back the editing screen's result. The
 * picture tests register a gallery or camera in the package manager so the app's intents resolve,
 * feed back a PNG written by the test, and share cropUploadAndShow for the crop and upload. fetch
 * and post talk HTTP to the URLs the server hands out.
 */
package com.netease.camera.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.netease.camera.R;
import com.netease.camera.accountCenter.activity.ChangeOrResetPasswordWebActivity;
import com.netease.camera.accountCenter.activity.CropPicActivity;
import com.netease.camera.accountCenter.activity.MailVerificationActivity;
import com.netease.camera.accountCenter.activity.ModifyNickNameActivity;
import com.netease.camera.accountCenter.activity.ModifyOliveCamIdActivity;
import com.netease.camera.accountCenter.activity.ModifyPasswordActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.loginRegister.activity.login.LoginMailActivity;
import com.netease.camera.loginRegister.activity.login.LoginTelActivity;
import com.netease.camera.start.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.server.AccountApi;
import standin.server.State;

/** The personal centre tab: what it shows, and editing the head picture, nickname, app id, mail and password. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest extends AccountTestBase {

    /**
     * True only when the view holds a BitmapDrawable with a bitmap; any other drawable, or none,
     * counts as not loaded.
     */
    private static boolean hasBitmap(ImageView v) {
        Drawable d = v.getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
    }

    @Test
    public void showsNicknameIdAccountAndHeadPicture() {
        State.User u = newPhoneUser();
        u.nickName = "Lily";
        u.headerPicUrl = "http://img.camera.example/head/lily.png";
        TabHomeActivity home = startLoggedIn(u);
        // The visible texts are the failure message, so a miss shows what the tab displayed.
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("Lily"));
        assertTrue(AppDriver.visibleTexts(home).contains(u.oliveId));
        // The account row shows the area code with a plus and a space before the number, "+86 "
        // for these phone users.
        assertTrue(AppDriver.visibleTexts(home).contains("+86 " + u.userName));
        ImageView head = (ImageView) home.findViewById(R.id.personalcenter_headportrait_imageview);
        // The head picture is downloaded from headerPicUrl, so the test waits up to 5000 ms for a
        // bitmap.
        assertTrue(app.pumpUntil(5000, () -> hasBitmap(head)));
    }

    @Test
    public void changeHeadPictureFromTheGallery() throws Exception {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        addGallery();
        // The test writes a 400 by 300 PNG into the cache dir to serve as the photo the gallery
        // returns.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (OutputStream out = new FileOutputStream(photo)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        app.click(home, R.id.personalcenter_headportrait_imageview);
        // The head-picture dialog is a platform DialogFragment, found through getFragmentManager
        // rather than the support manager.
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("ModifyHeadPortraitDialog");
        dialog.getDialog().findViewById(R.id.personalcenter_modifyheadportrait_gallery_button).performClick();
        app.pump(200);
        // The gallery button starts a chooser for a result; the test answers it with RESULT_OK and
        // the photo's file URI as the data.
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        cropUploadAndShow(home, u);
    }

    /** The camera app writes the photo where the app asked, and the cropped picture is uploaded and shown. */
    @Test
    public void changeHeadPictureWithTheCamera() throws Exception {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        // Registering an activity for ACTION_IMAGE_CAPTURE lets the app's capture intent resolve,
        // and external storage is reported as mounted.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Capture";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        app.click(home, R.id.personalcenter_headportrait_imageview);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("ModifyHeadPortraitDialog");
        dialog.getDialog().findViewById(R.id.personalcenter_modifyheadportrait_camera_button).performClick();
        app.pump(200);
        Intent capture;
        // Started intents are taken in order until one carries the capture action, skipping any
        // started before it.
        do {
            capture = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Bitmap bmp = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xffcc6633);
        // The photo is written to the path of the EXTRA_OUTPUT URI the app put in the intent, as a
        // camera app would.
        try (OutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data, since the photo already sits at the output path.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        cropUploadAndShow(home, u);
    }

    private void cropUploadAndShow(TabHomeActivity home, State.User u) throws Exception {
        // Both picture paths end on the crop screen; confirming finishes it, and returnResult
        // passes the crop back to the home.
        CropPicActivity crop = app.waitFor(CropPicActivity.class, 3000);
        app.click(crop, R.id.croppic_confirm_button);
        assertTrue(crop.isFinishing());
        app.returnResult(home, crop);
        // headerPicUrl on the server record turns non-empty once the upload lands, which may take
        // up to 5000 ms.
        assertTrue(app.pumpUntil(5000, () -> !u.headerPicUrl.isEmpty()));
        ImageView head = (ImageView) home.findViewById(R.id.personalcenter_headportrait_imageview);
        assertTrue(hasBitmap(head));
        // Fetching the new URL checks that the server serves the uploaded picture, not just a
        // name.
        assertTrue(fetch(u.headerPicUrl).length > 0);
    }

    @Test
    public void theGalleryFirstAsksForStorageThenPicksOnceAllowed() {
        TabHomeActivity home = startLoggedIn(newPhoneUser());
        addGallery();
        // With storage denied, the gallery button must ask for the permission instead of opening
        // the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.click(home, R.id.personalcenter_headportrait_imageview);
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("ModifyHeadPortraitDialog");
        dialog.getDialog().findViewById(R.id.personalcenter_modifyheadportrait_gallery_button).performClick();
        app.pump(200);
        // The request must use code 2, the same code passed back below.
        assertEquals(2, shadowOf(home).getLastRequestedPermission().requestCode);
        // the user allows it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.onRequestPermissionsResult(2, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        // Once allowed, the chooser is started without the user pressing the button again.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    private static void addGallery() {
        // Registers an activity for ACTION_PICK on the external images URI, so a pick intent of
        // that form resolves in the package manager.
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery.example";
        gallery.activityInfo.name = "gallery.example.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(pick, gallery);
    }

    @Test
    public void editNickname() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        app.click(home, R.id.personalcenter_nickname_keyvalueitem);
        ModifyNickNameActivity edit = app.waitFor(ModifyNickNameActivity.class, 2000);
        // An empty nickname is refused with the format-error toast.
        app.type(edit, R.id.modifynickname_nickname_edittext, "");
        // The save action is the screen's custom right text; each click is followed by a 200 ms
        // pump to let its work run.
        edit.getCustomRightText().performClick();
        app.pump(200);
        assertTrue(ShadowToast.showedToast(edit.getString(R.string.personalcenter_modifynickname_format_error)));
        app.type(edit, R.id.modifynickname_nickname_edittext, "Neo2");
        edit.getCustomRightText().performClick();
        app.pump(200);
        assertTrue(app.pumpUntil(3000, edit::isFinishing));
        app.returnResult(home, edit);
        // After a save, the server's record holds the new nickname, and after returnResult the tab
        // shows it.
        assertEquals("Neo2", u.nickName);
        assertTrue(AppDriver.visibleTexts(home).toString(), AppDriver.visibleTexts(home).contains("Neo2"));
    }

    @Test
    public void changeAppIdOnceAndTakenIdsAreRefused() {
        // other is created first, so its oliveId is already taken when u tries to use it.
        State.User other = newPhoneUser();
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        app.click(home, R.id.personalcenter_olivecamId_Item);
        ModifyOliveCamIdActivity edit = app.waitFor(ModifyOliveCamIdActivity.class, 2000);
        app.type(edit, R.id.modifyOliveCamId_edittext, other.oliveId);
        edit.getCustomRightText().performClick();
        app.pump(200);
        // Saving asks for confirmation, and pressing OK sends the change.
        app.clickText(edit, edit.getString(R.string.dialog_ok));
        String taken = edit.getString(R.string.error_code_1220006);
        assertTrue(app.pumpUntil(3000, () -> ShadowToast.showedToast(taken)));
        // The refused change leaves u.oliveId equal to u.yiXinId.
        assertEquals(u.yiXinId, u.oliveId);

        // A free id is accepted: the screen finishes, the server record holds it and the tab shows
        // it.
        app.type(edit, R.id.modifyOliveCamId_edittext, "neo2026");
        edit.getCustomRightText().performClick();
        app.pump(200);
        app.clickText(edit, edit.getString(R.string.dialog_ok));
        assertTrue(app.pumpUntil(3000, edit::isFinishing));
        app.returnResult(home, edit);
        assertEquals("neo2026", u.oliveId);
        assertTrue(AppDriver.visibleTexts(home).contains("neo2026"));
    }

    @Test
    public void verifyMailFromTheAccountRow() throws Exception {
        // A null area code makes this a mail account, so it logs in through the mail screen.
        State.User u = server.state.addUser("unverified@mail.example", null, md5("abc123"));
        TabHomeActivity home = startApp();
        LoginTelActivity tel = openLogin(home);
        app.click(tel, R.id.tel_login_userMailToLogin_layout);
        LoginMailActivity login = app.waitFor(LoginMailActivity.class, 2000);
        app.type(login, R.id.mail_login_username_editText, u.userName);
        app.type(login, R.id.mail_login_password_editText, "abc123");
        app.click(login, R.id.mail_login_login_button);
        assertTrue(app.pumpUntil(5000, login::isFinishing));
        // followStarts runs the activities the finished login started, so current() is the home
        // that results.
        app.followStarts();
        TabHomeActivity shown = (TabHomeActivity) app.current();
        selectTab(shown, 3);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(shown).contains(u.userName)));
        // The alert layout sits inside the login-name row and is expected to show while the mail
        // is not activated.
        View alert = shown.findViewById(R.id.personalcenter_loginname_keyvalueitem).findViewById(R.id.keyvalueitem_alert_layout);
        assertTrue(alert.isShown());

        app.click(shown, R.id.personalcenter_loginname_keyvalueitem);
        MailVerificationActivity verify = app.waitFor(MailVerificationActivity.class, 2000);
        // Opening the verification screen leads the server to store an activation link for the
        // address, and the test waits for it.
        assertTrue(app.pumpUntil(3000, () -> AccountApi.of(server).activationMails.containsKey(u.userName)));
        // Fetching the link acts as the user opening the mail, which sets mailActivated on the
        // server.
        fetch(AccountApi.of(server).activationMails.get(u.userName));
        assertTrue(u.mailActivated);
        // The screen is finished by hand and its result handed back, after which the alert must
        // hide.
        verify.finish();
        app.returnResult(shown, verify);
        assertTrue(app.pumpUntil(3000, () -> !alert.isShown()));
    }

    @Test
    public void changePasswordOnTheWebPageThenLogInWithTheNewOne() throws Exception {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        app.click(home, R.id.personalcenter_modifypwd_keyvalueitem);
        ChangeOrResetPasswordWebActivity web = app.waitFor(ChangeOrResetPasswordWebActivity.class, 3000);
        WebView view = (WebView) web.findViewById(R.id.webView);
        // The URL the WebView loaded is the server's form page; the test fetches it itself to
        // check that it has the oldPass field.
        String page = shadowOf(view).getLastLoadedUrl();
        assertTrue(page, new String(fetch(page), StandardCharsets.UTF_8).contains("oldPass"));
        // the user fills the page's form; its answer navigates to the app's pseudo-URL
        String done = new String(post(page, "oldPass=abc123&newPass=web12345&newPass2=web12345"), StandardCharsets.UTF_8);
        assertTrue(done, done.contains("web:modifyPswOk"));
        // The app sees the pseudo-URL only through its WebViewClient, so the test calls
        // shouldOverrideUrlLoading directly, which leads to the phone login.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "web:modifyPswOk");
        LoginTelActivity login = app.waitFor(LoginTelActivity.class, 3000);
        assertTrue(ShadowToast.showedToast(web.getString(R.string.change_password_success_please_relogin)));
        // Only the password set on the web page logs in afterwards.
        assertFalse(login(login, u.userName, "abc123"));
        assertTrue(login(login, u.userName, "web12345"));
    }

    /** Nothing in the app opens this screen; it is started as the personal centre would, with the account. */
    @Test
    public void changePasswordOnTheAppScreenChecksTheOldOne() {
        State.User u = newPhoneUser();
        TabHomeActivity home = startLoggedIn(u);
        // The screen receives USER_NAME and AREA_CODE extras, given here as the account's name and
        // phone area.
        Activity screen = app.start(new Intent(home, ModifyPasswordActivity.class)
                .putExtra("USER_NAME", u.userName).putExtra("AREA_CODE", u.phoneArea));
        // Focused typing runs the screen's field checks; the old password is wrong on purpose.
        typeFocused(screen, R.id.modifypassword_oldpassword_edittext, "wrong99");
        typeFocused(screen, R.id.modifypassword_password_edittext, "app12345");
        typeFocused(screen, R.id.modifypassword_comfirmpassword_edittext, "app12345");
        app.click(screen, R.id.modifypassword_submit_button);
        String oldWrong = screen.getString(R.string.personalcenter_modifynickname_oldpassword_error);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(screen).contains(oldWrong)));
        app.clickText(screen, screen.getString(R.string.forgotPassword_IKown));
        // The refused change leaves the stored hash at that of abc123.
        assertEquals(md5("abc123"), u.md5Password);

        // Only the old and confirm fields are retyped; the new password field keeps "app12345"
        // from before.
        typeFocused(screen, R.id.modifypassword_oldpassword_edittext, "abc123");
        typeFocused(screen, R.id.modifypassword_comfirmpassword_edittext, "app12345");
        app.click(screen, R.id.modifypassword_submit_button);
        String done = screen.getString(R.string.personalcenter_modifypwd_modifysuccess_tittle);
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(screen).contains(done)));
        // Success stores the MD5 of the new password, and dismissing the dialog finishes the
        // screen.
        assertEquals(md5("app12345"), u.md5Password);
        app.clickText(screen, screen.getString(R.string.forgotPassword_IKown));
        assertTrue(screen.isFinishing());
    }

    static byte[] fetch(String url) throws Exception {
        // Plain GET; HttpURLConnection throws an IOException from getInputStream on an error
        // status, so a failed fetch fails the test, and readAllBytes reads the body to its end.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static byte[] post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes the request a POST; the body is the form as UTF-8, and reading the
        // input stream sends it and returns the response body.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return in.readAllBytes();
        }
    }
}
