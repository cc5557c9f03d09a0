/*
 * Drives MusicActivity as the launcher against the shared stubs. The top text tabs must move the
 * outer ViewPager and its selection state. Each home shortcut must either turn the inner tab pager
 * or start the activity it names. The version check runs once with the default stubs and once with
 * a stub serving a newer Version row. Back is pressed around the two-second window. The update
 * test swaps stub servers and brings the default stubs back in finally, so later tests see the
 * usual data.
 */
package com.lanterel.music.main;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.LocalMusicActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.adapter.FragmentAdapter;
import com.lanterel.music.fragment.LocalMusicFragment;
import com.lanterel.music.stub.StubServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MusicActivity as the launcher: its two pages, the home page's shortcuts, the update check, back. */
public class MainScreenTest extends AppTestBase {
    @Test
    public void topTabsSwitchBetweenOnlineAndLocalPages() throws Exception {
        MusicActivity activity = open(MusicActivity.class, null);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TextView online = activity.findViewById(R.id.tv_online_music);
        TextView local = activity.findViewById(R.id.tv_local_music);
        local.performClick();
        idle();
        // Index 1 of the outer pager is the local page. Selection moves between the two TextViews,
        // not a TabLayout, so both flags are checked.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(local.isSelected() && !online.isSelected());
        // The page is taken straight from the adapter's fragmentList, so the check covers the very
        // instance the pager holds. isShown confirms it is attached and visible, not just created.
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
        MusicActivity activity = open(MusicActivity.class, null);
        TabLayout tabs = activity.findViewById(R.id.tab);
        ViewPager pages = activity.findViewById(R.id.vp);
        // Each shortcut must land on the inner page whose tab title equals the shortcut's own
        // text, and the TabLayout must follow the pager. The pager is reset to 0 first so every
        // shortcut is clicked from the home page.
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
        // The search shortcut starts SearchMusicActivity rather than turning a page.
        started(activity, SearchMusicActivity.class);
        // Both shortcuts start LocalMusicActivity. The started intent is passed back in, so the
        // tab it selects can be compared with the shortcut's text.
        for (int id : new int[]{R.id.home_local, R.id.home_download}) {
            activity.findViewById(id).performClick();
            LocalMusicActivity screen = open(LocalMusicActivity.class, started(activity, LocalMusicActivity.class));
            TabLayout localTabs = screen.findViewById(R.id.tab);
            assertEquals(text(activity, id), localTabs.getTabAt(localTabs.getSelectedTabPosition()).getText());
        }
    }

    @Test
    public void updateDialogShowsOnlyForANewerVersion() throws Exception {
        MusicActivity current = open(MusicActivity.class, null);
        AppHost.idle(1000);
        // With the default stubs no fragment tagged update appears, even after a second of idle
        // time.
        assertNull(current.getSupportFragmentManager().findFragmentByTag("update"));
        // A Version row with version_code 2 is served, so this time the dialog must show and carry
        // the row's version_desc.
        StubServer server = startStubsWith(bmobRow("Version", "{\"version_code\": 2, \"is_force\": true,"
                + " \"version_desc\": \"新版本 2\", \"pageName\": \"com.lanterel.music\"}"));
        try {
            MusicActivity activity = open(MusicActivity.class, null);
            AppHost.idle(1000);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(AppHost.texts(dialog.getWindow().getDecorView()).contains("新版本 2"));
            // The positive button starts a view of the store page for the row's package but leaves
            // the activity running. Only the negative button finishes it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("market://details?id=com.lanterel.music",
                    shadowOf(activity).getNextStartedActivity().getDataString());
            assertFalse(activity.isFinishing());
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(activity.isFinishing());
        } finally {
            // Runs in finally, so a failed assertion does not leave later tests reading the
            // Version row.
            AppHost.startStubs();
            server.stop();
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsMovesTheTaskBack() throws Exception {
        MusicActivity activity = open(MusicActivity.class, null);
        // The first press only shows the toast. Waiting 2100 ms, just past two seconds, makes the
        // second press count as a first press again. It shows the toast once more and does not
        // move the task back.
        activity.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        AppHost.idle(2100);
        ShadowToast.reset();
        activity.onBackPressed();
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // A third press inside the window moves the task to the back instead of finishing the
        // activity.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertFalse(activity.isFinishing());
    }
}
