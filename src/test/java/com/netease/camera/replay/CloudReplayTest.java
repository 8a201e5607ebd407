/*
 * Robolectric tests of the cloud replay screen for ReplayFlow.CAMERA. Before each test, open
 * installs ReplayFlow's player, gives the camera a 7-day package and opens RecordActivity into
 * rec, which every test uses. Expected playback is derived from the server's clip map, which is
 * ordered by start time. newestRunStart finds the run that should play, clipUrl gives its address,
 * and that address is compared with what ReplayFlow recorded as played. runDownloads acts as the
 * system download service by fetching each queued request over HTTP. It keeps the ids it has
 * handled in the handled set, so a second call in one test only processes new requests.
 */
package com.netease.camera.replay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.netease.camera.R;
import com.netease.camera.buyRecord.actvity.BuyRecordActivty;
import com.netease.camera.recordCamera.activity.RecordActivity;
import com.netease.camera.recordCamera.dialog.RecordDeleteSuccessDialog;
import com.netease.camera.recordCamera.dialog.RecordDownloadFailedDialog;
import com.netease.camera.recordCamera.view.RecordTimebarView;
import com.netease.camera.sdFlvReplay.SDRecordActivity;
import com.netease.camera.sdFlvReplay.dialog.WsMultiSelectionCalendarDialog;
import com.netease.camera.sdFlvReplay.dialog.WsRangeCalendarDialog;
import com.netease.camera.start.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

import standin.server.CameraApi;
import standin.server.RecordApi;

/** Cloud replay (RecordActivity) of the keeper's camera: timeline and play, seek, dates, delete, download, buy/switch. */
@RunWith(RobolectricTestRunner.class)
public class CloudReplayTest extends AppTestBase {
    private RecordActivity rec;

    @Before
    public void open() {
        ReplayFlow.installPlayer();
        // the keeper bought a 7-day package for Garden (set by the test alone)
        CameraApi.of(server).setPackage(ReplayFlow.CAMERA, 7, System.currentTimeMillis() + 30 * 86_400_000L);
        rec = ReplayFlow.openCloudReplay(app, startApp());
    }

    private TreeMap<Long, RecordApi.Clip> clips() {
        // Clips are keyed by start time, which floorKey and tailMap below rely on.
        return RecordApi.of(server).clipsOf(ReplayFlow.CAMERA);
    }

    private static String clipUrl(long from) {
        // The address the player gets for a clip, with the clip's start in ms as the from
        // parameter.
        return "http://video.camera.example/video/clip.mp4?deviceId=" + ReplayFlow.CAMERA + "&from=" + from;
    }

    /** Start of the newest run of contiguous clips that starts before end (and ends after start). */
    private long newestRunStart(long start, long end) {
        // Walks the clips in start order. A clip starting where the last kept one ended continues
        // the run; any other starts a new one. The last start seen is the newest run. Example:
        // clips 0-10, 10-20 and 30-40 give runs at 0 and 30, so 30 is returned; -1 means no clip
        // overlapped.
        long runStart = -1;
        long prevTo = -1;
        for (RecordApi.Clip c : clips().values()) {
            // Skips clips that end by start or begin at or after end, keeping only those that
            // overlap the window.
            if (c.to <= start || c.from >= end) {
                continue;
            }
            if (c.from != prevTo) {
                runStart = c.from;
            }
            prevTo = c.to;
        }
        return runStart;
    }

    private static long midnight(int daysBack) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Zeroes the time of day first, then steps back, so midnight(0) is today's start and
        // midnight(2) is the start of two days ago.
        c.add(Calendar.DAY_OF_MONTH, -daysBack);
        return c.getTimeInMillis();
    }

    private <T extends Fragment> T dialog(Class<T> cls) {
        return ReplayFlow.dialog(app, rec, cls);
    }

    private void click(Fragment f, int id) {
        ReplayFlow.click(app, f, id);
    }

    /** The phone's download service: fetches each queued address from the network and saves it, or fails. */
    private final java.util.Set<Long> handled = new java.util.HashSet<>();

    private File runDownloads() throws Exception {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager sdm = shadowOf(dm);
        File saved = null;
        // The loop runs from 0 to the request count inclusive, so the scan covers ids whether they
        // start at 0 or 1. Absent ids are skipped, and so are ids already in handled.
        for (long id = 0; id <= sdm.getRequestCount(); id++) {
            DownloadManager.Request r = sdm.getRequest(id);
            if (r == null || !handled.add(id)) {
                continue;
            }
            HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(r).getUri().toString()).openConnection();
            // A non-200 answer marks the request failed and saves nothing.
            if (c.getResponseCode() != 200) {
                shadowOf(r).setStatus(DownloadManager.STATUS_FAILED);
                continue;
            }
            saved = new File(shadowOf(r).getDestination().getPath());
            // The destination's folder may not exist yet, so it is created before writing.
            saved.getParentFile().mkdirs();
            try (InputStream in = c.getInputStream(); FileOutputStream out = new FileOutputStream(saved)) {
                byte[] buf = new byte[8192];
                int n;
                // Copies in 8 KB blocks until read returns no more bytes.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            shadowOf(r).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        }
        // Gives the app time to see the status changes.
        app.pump(1200);
        // The last file this call saved, or null when no new request succeeded.
        return saved;
    }

    /** The newest recording plays from the timeline; dragging the bar plays the clip under the cursor. */
    @Test
    public void timelinePlaysNewestClipAndDragSeeks() {
        // The newest run over all time is what the screen plays first.
        long newest = newestRunStart(0, Long.MAX_VALUE);
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(5000, () -> clipUrl(newest).equals(ReplayFlow.lastPlayed())));
        assertEquals(View.GONE, rec.findViewById(R.id.record_no_video_layout).getVisibility());
        RecordTimebarView bar = (RecordTimebarView) rec.findViewById(R.id.record_timebar);
        // The cursor must sit within 2000 ms of that run's start.
        assertEquals(newest, bar.getCurrentTimeInMillisecond(), 2000);

        // a drag to the left moves the cursor later, into the run: the clip under it plays
        long at = ReplayFlow.drag(app, bar, -4);
        assertTrue(at > newest);
        // floorKey gives the clip starting at or before the cursor, the one the cursor falls in.
        long from = clips().floorKey(at);
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(4000, () -> clipUrl(from).equals(ReplayFlow.lastPlayed())));
    }

    /** A picked day shows the seven days up to it and plays the newest recording among them. */
    @Test
    public void dateRangeShowsTheWeekUpToThePickedDay() {
        app.click(rec, R.id.record_date_layout);
        WsRangeCalendarDialog cal = dialog(WsRangeCalendarDialog.class);
        Calendar picked = Calendar.getInstance();
        picked.setTimeInMillis(midnight(2));
        ReplayFlow.tapDay(cal.getView(), picked.get(Calendar.DAY_OF_MONTH));
        click(cal, R.id.ws_datepicker_ok);
        // end is the picked midnight plus 86,400,000 ms, and the search window starts six such
        // days before it.
        long end = picked.getTimeInMillis() + 86400000L;
        long runStart = newestRunStart(end - 6 * 86400000L, end);
        assertTrue(ReplayFlow.played.toString(), app.pumpUntil(5000, () -> clipUrl(runStart).equals(ReplayFlow.lastPlayed())));
        // The timebar's right edge sits exactly at end.
        assertEquals(end, ((RecordTimebarView) rec.findViewById(R.id.record_timebar)).getMostRightTimeInMillisecond());
    }

    /** The owner deletes today's recordings: the server keeps none of today, the app says so. */
    @Test
    public void ownerDeletesADay() {
        app.click(rec, R.id.record_delete_layout);
        WsMultiSelectionCalendarDialog cal = dialog(WsMultiSelectionCalendarDialog.class);
        // Today's date is tapped in the calendar grid.
        ReplayFlow.tapDay(cal.getView(), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        click(cal, R.id.ws_datepicker_ok);
        DialogFragment confirm = dialog(com.netease.camera.global.dialog.NormalSelectDialog.class);
        click(confirm, R.id.normalselect_confim_txv);
        // The success dialog is a framework fragment, looked up by tag or by type.
        assertTrue(app.pumpUntil(4000, () -> rec.getFragmentManager().findFragmentByTag("RecordDeleteSuccessDialog") != null
                || findAppFragment(RecordDeleteSuccessDialog.class) != null));
        // No clip starts today or later, while clips from earlier days are left.
        assertTrue(clips().tailMap(midnight(0)).isEmpty());
        assertFalse(clips().isEmpty());
        android.app.Fragment done = findAppFragment(RecordDeleteSuccessDialog.class);
        TextView detail = (TextView) ((android.app.DialogFragment) done).getDialog().findViewById(R.id.record_delete_success_detail_txv);
        assertTrue(detail.getText().toString(), detail.getText().length() > 0);
        ((android.app.DialogFragment) done).getDialog().findViewById(R.id.record_delete_success_confirm_txv).performClick();
        app.pump(500);
        // After the success dialog is confirmed, the screen shows its no-video layout.
        assertEquals(View.VISIBLE, rec.findViewById(R.id.record_no_video_layout).getVisibility());
    }

    private android.app.Fragment findAppFragment(Class<?> cls) {
        // Searches the framework fragment manager, not the support one, where these dialogs live.
        for (android.app.Fragment f : rec.getFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    /** The playing clip is saved to the phone; once it is gone from the cloud, a download fails with the retry dialog. */
    @Test
    public void downloadSavesClipThenFailsWhenGone() throws Exception {
        long newest = newestRunStart(0, Long.MAX_VALUE);
        assertTrue(app.pumpUntil(5000, () -> clipUrl(newest).equals(ReplayFlow.lastPlayed())));
        // The montage entry queues a download of the playing clip.
        app.click(rec, R.id.record_montage_layout);
        app.pump(500);
        File saved = runDownloads();
        assertNotNull(saved);
        // The saved file is 16 KB, the size the server returns for a clip.
        assertEquals(16 * 1024, saved.length());
        // The toast shows the save-path format filled in with the folder's name.
        assertEquals(String.format(rec.getString(R.string.record_save_path), saved.getParentFile().getName()), ShadowToast.getTextOfLatestToast());

        // The newest clip is taken out of the map, after which a second download request for it
        // fails.
        clips().remove(newest);
        app.click(rec, R.id.record_montage_layout);
        app.pump(500);
        // handled skips the first request, so only the new, failing one runs and null comes back.
        assertEquals(null, runDownloads());
        assertNotNull(findAppFragment(RecordDownloadFailedDialog.class));
    }

    /** Back while a download runs is held off: the screen stays open and the clip is still saved. */
    @Test
    public void backDuringDownloadKeepsScreen() throws Exception {
        long newest = newestRunStart(0, Long.MAX_VALUE);
        assertTrue(app.pumpUntil(5000, () -> clipUrl(newest).equals(ReplayFlow.lastPlayed())));
        app.click(rec, R.id.record_montage_layout);
        app.pump(500);
        // Back is sent as a down then an up key event, as a real key press would send it.
        rec.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        rec.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        app.pump(200);
        assertFalse(rec.isFinishing());
        // The queued download still completes after the held-off back.
        assertNotNull(runDownloads());
    }

    /** The owner's buy entry opens the purchase screen; the card tab opens SD replay. */
    @Test
    public void buyCloudStorageAndSwitchToCard() {
        rec.findViewById(R.id.record_buy_cloudrecord_layout).performClick();
        // The buy entry's start is read straight from Robolectric's queue.
        android.content.Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuyRecordActivty.class.getName(), buy.getComponent().getClassName());
        rec.findViewById(R.id.switch_to_tfreplay_tv).performClick();
        // The card tab starts SDRecordActivity with the same device id and finishes the replay
        // screen.
        Activity sd = app.followStarts();
        assertTrue(sd instanceof SDRecordActivity);
        assertEquals(ReplayFlow.CAMERA, sd.getIntent().getStringExtra("key_deviceId"));
        assertTrue(rec.isFinishing());
    }
}
