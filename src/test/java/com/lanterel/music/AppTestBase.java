package com.lanterel.music;

import com.lanterel.music.service.PlayService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs a test as the host runs the app: stub services behind the HTTP proxy, MusicApplication from the
 * manifest and the PlayService it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PlayService mService;

    @BeforeClass
    public static void stubs() throws Exception {
        AppHost.startStubs();
    }

    @Before
    public void startService() {
        mService = AppHost.startPlayService();
    }

    /** Lets answers still on their way arrive in this test, not in the next one. */
    @After
    public void letAnswersArrive() throws InterruptedException {
        AppHost.idle(300);
    }

    /** Lets background answers arrive on the main looper. */
    protected static void idle() throws InterruptedException {
        AppHost.idle(800);
    }
}
