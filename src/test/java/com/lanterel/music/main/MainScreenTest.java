package com.lanterel.music.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistListMoreActivity;
import com.lanterel.music.activity.LocalMusicActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.MvListActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.activity.SongListActivity;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.fragment.LocalMusicFragment;
import com.lanterel.music.stub.StubServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MusicActivity as the launcher: its two pages, the home page, the drawer menu, the update check, back. */
public class MainScreenTest extends AppTestBase {
    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    /** A stub server on a copy of the shared data whose Bmob table gets one more row. */
    static StubServer serverWithRow(File dir, String table, String row) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.data", StubServer.DEFAULT_DATA))), StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonObject("bmob").getAsJsonArray(table).add(JsonParser.parseString(row));
        File file = new File(dir, "music.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return StubServer.start(0, file.getPath());
    }

    private static MusicActivity start() throws InterruptedException {
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void topTabsSwitchBetweenOnlineAndLocalPages() throws Exception {
        MusicActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView online = activity.findViewById(R.id.tv_online_music);
        TextView local = activity.findViewById(R.id.tv_local_music);
        local.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(local.isSelected() && !online.isSelected());
        LocalMusicFragment page = (LocalMusicFragment) ((FragmentAdapter) pager.getAdapter()).fragmentList.get(1);
        assertTrue(page.getView().isShown());
        assertTrue(AppHost.texts(page.getView()).contains("我的下载"));
        online.performClick();
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(online.isSelected() && !local.isSelected());
    }

    @Test
    public void homeShortcutsOpenWhatTheyName() throws Exception {
        MusicActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.tab);
        ViewPager pages = activity.findViewById(R.id.vp);
        for (int id : new int[]{R.id.home_tuijian, R.id.home_gedan, R.id.home_bangdan, R.id.home_mv}) {
            pages.setCurrentItem(0);
            idle();
            TextView shortcut = activity.findViewById(id);
            shortcut.performClick();
            idle();
            assertEquals(shortcut.getText(), tabs.getTabAt(pages.getCurrentItem()).getText());
            assertEquals(pages.getCurrentItem(), tabs.getSelectedTabPosition());
        }
        pages.setCurrentItem(0);
        idle();
        activity.findViewById(R.id.home_search).performClick();
        assertEquals(SearchMusicActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        for (int id : new int[]{R.id.home_local, R.id.home_download}) {
            activity.findViewById(id).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(LocalMusicActivity.class.getName(), intent.getComponent().getClassName());
            LocalMusicActivity screen = Robolectric.buildActivity(LocalMusicActivity.class, intent).setup().get();
            idle();
            TabLayout localTabs = screen.findViewById(R.id.tab);
            String name = ((TextView) activity.findViewById(id)).getText().toString();
            assertEquals(name, localTabs.getTabAt(localTabs.getSelectedTabPosition()).getText());
        }
    }

    @Test
    public void homePreviewsShowAllOpenTheFullLists() throws Exception {
        MusicActivity activity = start();
        int[] previews = {R.id.home_song_list, R.id.home_artist_list, R.id.home_mv_list};
        Class<?>[] screens = {SongListActivity.class, ArtistListMoreActivity.class, MvListActivity.class};
        for (int i = 0; i < previews.length; i++) {
            View preview = activity.findViewById(previews[i]);
            RecyclerView rows = preview.findViewById(R.id.recyclerview);
            if (rows != null) {
                rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
                idle();
            }
            preview.findViewById(R.id.show_all).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void timerMenuItemStartsTheQuitTimer() throws Exception {
        MusicActivity activity = start();
        NavigationView navigation = activity.findViewById(R.id.navigation_view);
        navigation.getMenu().performIdentifierAction(R.id.action_timer, 0);
        idle();
        ListView minutes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        minutes.performItemClick(null, 1, 1);
        idle();
        assertEquals("10 分钟后停止播放", ShadowToast.getTextOfLatestToast());
        assertEquals("定时停止播放(10:00)", navigation.getMenu().findItem(R.id.action_timer).getTitle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("定时停止播放(09:59)", navigation.getMenu().findItem(R.id.action_timer).getTitle());
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        MusicActivity current = start();
        AppHost.idle(1000);
        assertNull(current.getSupportFragmentManager().findFragmentByTag("update"));
        StubServer server = serverWithRow(mTmp.getRoot(), "Version", "{\"version_code\": 2, \"is_force\": true,"
                + " \"version_desc\": \"新版本 2\", \"pageName\": \"com.lanterel.music\"}");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            MusicActivity activity = start();
            AppHost.idle(1000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("新版本 2"));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.lanterel.music",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertFalse(activity.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            AppHost.startStubs();
            server.stop();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsMovesTheTaskBack() throws Exception {
        MusicActivity activity = start();
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        AppHost.idle(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
