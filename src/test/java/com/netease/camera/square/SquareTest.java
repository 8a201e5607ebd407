package com.netease.camera.square;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.netease.camera.R;
import com.netease.camera.cameraRelated.publicCamera.activity.PublicCameraActivity;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.GlobalApi;

/** The live square tab: tags, the index page's groups, a tag's page, "more", my collection, the nearest tag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h1600dp")
public class SquareTest extends AppTestBase {

    /** Logged out, the start lands on the square: tags, banner and a group per tag; "more" opens the tag; a card opens its public screen. */
    @Test
    public void tagsIndexMoreAndCameraTap() {
        TabHomeActivity home = startApp();
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(home).contains("Rooftop")));
        List<String> shown = AppDriver.visibleTexts(home);
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList(home.getString(R.string.live_square_tag_index_page), "风景", "萌宠", "离我最近",
                "Harbour view", "Mountain lake", "25,000 次观看", "Cat corner")));
        RecyclerView index = (RecyclerView) home.findViewById(R.id.live_square_index_page_rv);
        assertTrue(index.getChildAt(0) instanceof ConvenientBanner);

        header(index, "萌宠").findViewById(R.id.live_square_index_page_rv_title_right_tv).performClick();
        app.pump(500);
        ViewPager pager = (ViewPager) home.findViewById(R.id.live_square_viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(app.pumpUntil(4000, () -> {
            List<String> t = AppDriver.visibleTexts(home);
            return t.contains("Cat corner") && t.contains("Rooftop") && !t.contains("Mountain lake");
        }));

        drain();
        card(home, "Rooftop").findViewById(R.id.live_square_index_page_live_cover_iv).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublicCameraActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("160000000000004", open.getStringExtra("deviceId"));
        assertEquals("Rooftop", open.getStringExtra("camName"));
    }

    /** Pulling up loads the next tags' groups; past the last tag it says there is no more and the footer goes. */
    @Test
    public void indexLoadMoreUntilNoMore() {
        TabHomeActivity home = startApp();
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(home).contains("Rooftop")));
        RecyclerView index = (RecyclerView) home.findViewById(R.id.live_square_index_page_rv);
        index.smoothScrollBy(0, 20000);
        assertTrue(app.pumpUntil(4000, () -> index.getAdapter().getItemCount() > 9));
        app.pump(300);
        index.smoothScrollBy(0, 20000);
        String noMore = home.getString(R.string.live_square_load_more_no_more_tip);
        assertTrue(app.pumpUntil(3000, () -> noMore.equals(ShadowToast.getTextOfLatestToast())));
        ViewGroup bga = (ViewGroup) home.findViewById(R.id.live_square_index_page_bga);
        assertTrue(app.pumpUntil(2000, () -> bga.getChildAt(bga.getChildCount() - 1).getVisibility() == View.GONE));
        app.pump(500);
        assertEquals(new ArrayList<>(), GlobalApi.of(server).crashReports);
    }

    /** The nearest tag reads the location and lists the cameras nearest first. */
    @Test
    public void nearestUsesLocation() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.0);
        here.setLongitude(121.0);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TabHomeActivity home = startApp();
        assertTrue(app.pumpUntil(5000, () -> AppDriver.visibleTexts(home).contains("离我最近")));
        ((TabLayout) home.findViewById(R.id.live_square_title_tl)).getTabAt(3).select();
        assertTrue(app.pumpUntil(4000, () -> AppDriver.visibleTexts(home).contains("Rooftop")));
        List<String> names = new ArrayList<>(AppDriver.visibleTexts(home));
        names.retainAll(java.util.Arrays.asList("Rooftop", "Mountain lake", "Harbour view", "Cat corner"));
        assertEquals(java.util.Arrays.asList("Rooftop", "Mountain lake", "Cat corner", "Harbour view"), names);
    }

    // ---- helpers -----------------------------------------------------------------------------------

    private static View header(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.id.live_square_index_page_rv_title_left_tv);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no header " + title);
    }

    /** The shown card (a row on screen) that holds the camera name. */
    static View card(Activity a, String name) {
        List<View> found = new ArrayList<>();
        find(a.getWindow().getDecorView(), name, found);
        if (found.isEmpty()) {
            throw new AssertionError("no card " + name + " in " + AppDriver.visibleTexts(a));
        }
        return found.get(0);
    }

    private static void find(View v, String name, List<View> out) {
        if (v.getId() == R.id.live_square_index_page_cam_name_tv && name.contentEquals(((TextView) v).getText())
                && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            out.add((View) v.getParent());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                find(((ViewGroup) v).getChildAt(i), name, out);
            }
        }
    }

    private static void drain() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop the screens opened so far
        }
    }
}
