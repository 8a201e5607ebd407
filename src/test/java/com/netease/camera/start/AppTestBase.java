package com.netease.camera.start;

import android.support.design.widget.TabLayout;

import com.netease.camera.R;
import com.netease.camera.global.activity.TabHomeActivity;
import com.netease.htlog.HTLog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import standin.server.StandInServer;

/** One stand-in server per test class, and a driver per test that starts the app from its launcher. */
public abstract class AppTestBase {
    protected static StandInServer server;
    protected AppDriver app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void newDriver() {
        app = new AppDriver(server);
    }

    /** Launches the app and lets the splash run until the home tabs show. */
    protected TabHomeActivity startApp() {
        app.launch();
        app.pump(3500);
        return app.waitFor(TabHomeActivity.class, 3000);
    }

    /** The next test is a new start of the app, which installs its log tool again. */
    @After
    public void uninstallLogTools() {
        HTLog.uninstallAll();
    }

    protected void selectTab(TabHomeActivity home, int index) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(index).select();
        app.pump(300);
    }
}
