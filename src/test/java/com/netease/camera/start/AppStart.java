package com.netease.camera.start;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The start: boots the app under Robolectric as Android would (CamApplication, then the launcher
 * activity from the manifest) against the stand-in server, lets the splash run its course and prints
 * the screen that shows with its visible texts. Run it with the README's start command; it is not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        AppDriver app = new AppDriver(server);
        System.out.println("[start] stand-in server on " + server.baseUrl() + " (the app's HTTP proxy)");
        Activity splash = app.launch();
        show(splash);
        app.pump(3500);
        Activity next = app.followStarts();
        app.pump(1500);
        app.followStarts();
        show(app.current() != null ? app.current() : next);
        server.stop();
    }

    private static void show(Activity a) {
        System.out.println("[start] screen: " + (a == null ? "none" : a.getClass().getName()));
        if (a != null) {
            System.out.println("[start] texts: " + AppDriver.visibleTexts(a));
        }
    }
}
