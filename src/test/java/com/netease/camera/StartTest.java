package com.netease.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.camera.start.AppDriver;
import com.netease.camera.start.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the splash runs its course and a logged-out user lands on the live square with its tags. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void loggedOutStartLandsOnTheSquare() {
        TabHomeActivity home = startApp();
        assertEquals(2, ((ViewPager) home.findViewById(R.id.home_viewpager)).getCurrentItem());
        assertTrue(app.pumpUntil(3000, () -> AppDriver.visibleTexts(home).contains("风景")));
    }
}
