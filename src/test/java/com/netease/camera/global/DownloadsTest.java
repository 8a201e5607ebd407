/*
 * Drives both download paths against the server's files and compares the saved bytes with the
 * server's own. The APK test goes from the personal center through system settings to the update
 * screen, waits for the file in external storage's download folder, then drains the recorded
 * activity starts for the package-archive intent. The clip test starts DownloadVideo directly,
 * listens on the default EventBus for its DownloadEvents, and uses serve to act as the system
 * download service for the one queued request, so the progress and success events follow the
 * status that serve sets on the shadow request.
 */
package com.netease.camera.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.netease.camera.R;
import com.netease.camera.account.AccountTestBase;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.global.http.download.DownloadVideo;
import com.netease.camera.systemSetting.activity.NewVersionUpdateActivity;
import com.netease.camera.systemSetting.activity.SystemSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import standin.server.GlobalApi;

/** The two download stacks fetch files from the stand-in: the new version's APK (download1) and a clip (download, the system's download service). */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest extends AccountTestBase {

    @Test
    public void theNewVersionIsDownloadedThenHandedToTheInstaller() throws Exception {
        TabHomeActivity home = startLoggedIn(newPhoneUser());
        app.click(home, R.id.personalcenter_systemsetting_redPointitem);
        SystemSettingActivity settings = app.waitFor(SystemSettingActivity.class, 2000);
        app.click(settings, R.id.systemsetting_new_version_update_layout);
        NewVersionUpdateActivity update = app.waitFor(NewVersionUpdateActivity.class, 2000);
        assertTrue(app.pumpUntil(3000, () -> update.findViewById(R.id.new_version_update_root_ll).isShown()));
        app.click(update, R.id.new_version_downloading_pb);

        String path = GlobalApi.apkPath(server.state.appVersion);
        // The file keeps only the last path segment; for example a server path ending in
        // /v2/app.apk lands at download/app.apk.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/" + path.substring(path.lastIndexOf('/') + 1));
        assertTrue(app.pumpUntil(5000, apk::exists));
        // Byte for byte against what the server serves at that path.
        assertArrayEquals(GlobalApi.of(server).file(path), Files.readAllBytes(apk.toPath()));
        Intent install = null;
        // Drains every recorded activity start and keeps the last one typed as an Android package
        // archive; all other intents are dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            install = "application/vnd.android.package-archive".equals(i.getType()) ? i : install;
        }
        // The install intent must point at the downloaded file by name.
        assertTrue(install != null && install.getDataString().endsWith(apk.getName()));
    }

    /**
     * Filled by onEvent in the order the bus posts events while the test is registered.
     */
    public final List<DownloadVideo.DownloadEvent> events = new ArrayList<>();

    /**
     * Greenrobot EventBus finds this handler by its name onEvent and its parameter type, which is
     * why it is public and has no annotation.
     */
    public void onEvent(DownloadVideo.DownloadEvent e) {
        events.add(e);
    }

    /** Plays the system download service for one request: fetches its file from the stand-in, reporting half-way. */
    private void serve(DownloadManager dm, long id) throws Exception {
        // The shadow of the enqueued request lets the test set its size, progress and status as
        // the real service would.
        ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        byte[] bytes;
        // The whole body is fetched from the request's URI before any progress is reported, so the
        // total size is known.
        try (InputStream in = new URL(r.getUri().toString()).openStream()) {
            bytes = in.readAllBytes();
        }
        // Half the bytes as running: for example 1000 bytes gives 500 so far, which is the 50 the
        // test expects as the first event's progress.
        r.setTotalSize(bytes.length);
        r.setBytesSoFar(bytes.length / 2);
        r.setStatus(DownloadManager.STATUS_RUNNING);
        // Pumped so the app can see the half-way state before the finish replaces it.
        app.pump(700);
        // The file is written to the request's destination only at the end, creating the parent
        // folders first.
        File out = new File(r.getDestination().getPath());
        out.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(out)) {
            o.write(bytes);
        }
        r.setBytesSoFar(bytes.length);
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.pump(700);
    }

    @Test
    public void aClipIsDownloadedThroughTheSystemDownloadServiceWithProgress() throws Exception {
        startApp();
        EventBus.getDefault().register(this);
        String url = "http://api.example" + GlobalApi.SAMPLE_CLIP_PATH;
        DownloadVideo download = DownloadVideo.getInstance(RuntimeEnvironment.getApplication());
        download.start(url, "Olivecam", "clip.mp4");
        // start must record the download as running at once, before any progress exists.
        assertTrue(download.isDownloading());
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Uses id 1 if a request has it, else 0, whichever id the single request got.
        serve(dm, shadowOf(dm).getRequest(1) != null ? 1 : 0);
        // Unregistered before the asserts so a failure leaves no subscriber on the shared default
        // bus.
        EventBus.getDefault().unregister(this);
        // At least a DOWNLOADING and a SUCCESS event; the first must carry 50 from serve's
        // half-way report and the last must be SUCCESS.
        assertTrue(events.toString(), events.size() >= 2);
        assertEquals(DownloadVideo.DownloadEvent.DownloadType.DOWNLOADING, events.get(0).getType());
        assertEquals(50, events.get(0).getProgress());
        assertEquals(DownloadVideo.DownloadEvent.DownloadType.SUCCESS, events.get(events.size() - 1).getType());
        // The clip is saved under the public DCIM folder, inside the folder name and file name
        // passed to start.
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Olivecam/clip.mp4");
        assertArrayEquals(GlobalApi.of(server).file(GlobalApi.SAMPLE_CLIP_PATH), Files.readAllBytes(clip.toPath()));
    }
}
