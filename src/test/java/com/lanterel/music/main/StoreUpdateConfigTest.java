/*
 * Serves a MusicApp row asking for a forced store update before any test runs. MusicActivity must
 * then show a ForceDownloadDialog with the row's text, and its yes button must open the store page
 * of the package the row names. Back must not dismiss the dialog, while no must close it and
 * finish the activity. The stub server lives for the whole class, and AppConfig.musicApp is reset
 * after each test so the forced config does not leak.
 */
package com.lanterel.music.main;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.dialog.ForceDownloadDialog;
import com.lanterel.music.model.MusicApp;
import com.lanterel.music.stub.StubServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MusicApplication loads the newest MusicApp row when the app starts: here a newer row asks for the forced
 * store update and marks the app as not yet rated.
 */
public class StoreUpdateConfigTest extends AppTestBase {
    /**
     * Static so the server started in forcedConfig can be stopped after the last test of the
     * class.
     */
    private static StubServer sServer;

    @BeforeClass
    public static void forcedConfig() throws Exception {
        sServer = startStubsWith(bmobRow("MusicApp", "{\"createdAt\": \"2020-01-01 10:00:00\","
                + " \"forceDownloadGp\": true, \"newAppSpreadIDGp\": \"com.lanterel.music2\","
                + " \"newAppUpadateInfoGp\": \"第一行#第二行\", \"good\": false}"));
    }

    @AfterClass
    public static void sharedData() throws Exception {
        // Default stubs are started again before the class server stops, leaving later test
        // classes their usual data.
        AppHost.startStubs();
        sServer.stop();
    }

    @After
    public void defaultConfig() {
        AppConfig.musicApp = new MusicApp();
    }

    @Test
    public void configRowForcesTheStoreUpdate() throws Exception {
        // Gives the startup load time to read the row before the activity is built, so the dialog
        // is already up right after setup.
        AppHost.idle(1500);
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceDownloadDialog && dialog.isShowing());
        // The # in the row's update text appears as a line break in the dialog.
        assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("第一行\n第二行"));
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        // With good false in the row, the drawer's score item keeps the 给我们评分 title.
        assertEquals("给我们评分", navigation.getMenu().findItem(R.id.action_score).getTitle());
        dialog.findViewById(R.id.btn_dialog_yes).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.lanterel.music2",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Back is swallowed: the dialog must still be showing afterwards.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_no).performClick();
        assertTrue(!dialog.isShowing() && activity.isFinishing());
    }
}
