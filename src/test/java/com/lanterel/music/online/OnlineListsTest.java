/*
 * Drives the online catalogue screens (the song-list grid, the home previews, the chart, today's
 * picks and the MV list) against the stub server. It checks row counts, texts, paging, the
 * pull-down refresh, the failure views and playback started from a row. Each test opens a screen
 * and drives it with clicks and scrolls, idling after each step so that answers from background
 * threads reach the main looper before the asserts. Counts are written as items plus one because
 * each list or grid carries a footer item. Tests that stop the server start it again in finally,
 * so later tests find it up.
 */
package com.lanterel.music.online;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.*;
import com.lanterel.music.fragment.*;
import com.lanterel.music.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OnlineListsTest extends AppTestBase {

    /**
     * Taps the more button of the row shown at child index row and returns the menu's list;
     * getChildAt counts laid-out rows, not adapter positions, so that row must be on screen.
     */
    private static ListView more(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.iv_more).performClick();
        return menu();
    }

    @Test
    public void songListGridPullsDownOnTopAndScrollsToTheNextPage() throws Exception {
        SongListActivity activity = open(SongListActivity.class, null);
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(8 + 1, grid.getAdapter().getItemCount());
        assertTrue(AppHost.texts(grid).startsWith("华语流行精选\n"));

        SongListFragment fragment = find(activity, SongListFragment.class);
        // added counts the lists a pull-down put above the first 8 lists and the footer; up to
        // five pull-downs are tried until one adds any.
        int added = 0;
        for (int i = 0; i < 5 && added == 0; i++) { // a pull-down may ask 0 lists
            fragment.onPullDownToRefresh();
            idle();
            added = grid.getAdapter().getItemCount() - 9;
        }
        // The toast reports the same count, for example "为你更新了3条内容" when three lists came in.
        assertEquals("为你更新了" + added + "条内容", ShadowToast.getTextOfLatestToast());
        // A pull-down puts its lists on top, so position added - 1 is the last new one, and it
        // must show the refresh marker.
        grid.scrollToPosition(added - 1);
        idle();
        View marker = grid.findViewHolderForAdapterPosition(added - 1).itemView.findViewById(R.id.txt_refresh);
        assertEquals(View.VISIBLE, marker.getVisibility());
        int toasts = ShadowToast.shownToastCount();
        // Tapping the marker starts a refresh at once; 500 ms of looper time plus an idle let it
        // finish, show one more toast and stop the spinner.
        marker.performClick();
        assertTrue(fragment.swipeRefresh.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(fragment.swipeRefresh.isRefreshing());

        int before = grid.getAdapter().getItemCount();
        // Scrolling far past the end reaches the footer, which loads the next page of 8 lists.
        grid.scrollBy(0, 100000);
        idle();
        assertEquals(before + 8, grid.getAdapter().getItemCount());
    }

    @Test
    public void withTheServerStoppedTheGridShowsTheAssetListsAndTheChartItsFailure() throws Exception {
        stopStubs();
        try {
            SongListActivity activity = open(SongListActivity.class, null);
            RecyclerView grid = activity.findViewById(R.id.recyclerview);
            // With no server, the grid holds the 6 lists read from the assets plus the footer.
            assertEquals(6 + 1, grid.getAdapter().getItemCount());
            // Scrolls to the last asset list so its row is laid out and texts() can read it.
            grid.scrollToPosition(5);
            idle();
            assertTrue(AppHost.texts(grid).contains("经典老歌回忆"));
            PlayListTypeActivity chart = open(PlayListTypeActivity.class, null);
            // The chart has no asset fallback and shows its load-failure view instead.
            assertEquals(View.VISIBLE, chart.findViewById(R.id.ll_load_fail).getVisibility());
            // The grid's footer becomes a retry view; after the server is back, one tap appends a
            // page of 8 to the 6 asset lists.
            View retry = activity.findViewById(R.id.no_more_data);
            assertEquals(View.VISIBLE, retry.getVisibility());
            AppHost.startStubs();
            retry.performClick();
            idle();
            assertEquals(6 + 8 + 1, grid.getAdapter().getItemCount());
        } finally {
            // Runs even when an assert above fails; startStubs keeps a server it already holds and
            // sets the proxy properties again.
            AppHost.startStubs();
        }
    }

    @Test
    public void aTappedSongListShowsItsTitleAndSongs() throws Exception {
        SongListActivity grid = open(SongListActivity.class, null);
        ((RecyclerView) grid.findViewById(R.id.recyclerview)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The screen is built from the intent the grid started, so its title and songs come from
        // the tapped list.
        MusicListBySLActivity activity = open(MusicListBySLActivity.class, started(grid, MusicListBySLActivity.class));
        assertEquals("华语流行精选", text(activity, R.id.tv_title));
        ListView list = activity.findViewById(R.id.lv_music);
        assertEquals(6 + 1, list.getCount());
    }

    @Test
    public void homePreviewsShowTheirFirstItemsAndShowAllOpensTheFullLists() throws Exception {
        MusicActivity activity = open(MusicActivity.class, null);
        View songs = find(activity, SongListHomeFragment.class).getView();
        View mvs = find(activity, YinYueMVHomeFragment.class).getView();
        View artists = find(activity, ArtistListHomeFragment.class).getView();
        // The songs preview holds 4 lists plus its footer.
        assertEquals(4 + 1, ((RecyclerView) songs.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertTrue(AppHost.texts(mvs).startsWith("晚风 官方MV\n雨后彩虹 官方MV\n"));
        assertTrue(AppHost.texts(artists).startsWith("华语男歌手\n华语女歌手\n华语组合\n欧美男歌手\n查看"));

        View[] previews = {songs, mvs, artists};
        Class<?>[] opens = {SongListActivity.class, MvListActivity.class, ArtistListMoreActivity.class};
        for (int i = 0; i < 3; i++) {
            if (i < 2) { // the footer is just below the two rows of the preview's height
                ((RecyclerView) previews[i].findViewById(R.id.recyclerview)).scrollBy(0, 200);
                idle();
            }
            previews[i].findViewById(R.id.show_all).performClick();
            // Each show_all must start its matching full-list screen, in the order of previews and
            // opens.
            started(activity, opens[i]);
        }
    }

    @Test
    public void chartShowsItsHeaderPagesOnAndPlaysFromATappedSong() throws Exception {
        ListView list = open(PlayListTypeActivity.class, null).findViewById(R.id.lv_song_list);
        assertTrue(AppHost.texts(list).startsWith("热歌榜\n最近更新：2023-06-01\n大家都在听的热门歌曲\n晚风\n林晓风"));
        // The header row, the first page of 20 songs and the footer.
        assertEquals(1 + 20 + 1, list.getCount());
        scrollToEnd(list);
        // The second page brings 30 songs, which is the whole chart, so a further scroll adds
        // nothing.
        assertEquals(1 + 30 + 1, list.getCount());
        scrollToEnd(list);
        assertEquals(1 + 30 + 1, list.getCount());

        // Position 1 + 25 skips the header and plays the 26th song; next() then moves to the song
        // after it.
        list.performItemClick(null, 1 + 25, 0);
        idle();
        assertEquals("桑巴之夜", mService.getPlayingMusic().getTitle());
        mService.next();
        assertEquals("再见了青春", mService.getPlayingMusic().getTitle());
    }

    @Test
    public void todaysPicksPlayFromATappedRowAndTheMoreMenuDownloads() throws Exception {
        MusicActivity activity = open(MusicActivity.class, null);
        ListView list = find(activity, TodayRecommendFragment.class).getView().findViewById(R.id.lv_music);
        // All 12 picks come in one page, so scrolling to the end adds none.
        assertEquals(12 + 1, list.getCount());
        scrollToEnd(list);
        assertEquals(12 + 1, list.getCount());

        list.performItemClick(null, 3, 0);
        idle();
        assertEquals("燃烧吧", mService.getPlayingMusic().getTitle());
        mService.next();
        assertEquals("少年游", mService.getPlayingMusic().getTitle());

        // Back to the top so that row 0 is a laid-out child for more().
        list.setSelection(0);
        idle();
        // Item 2 of the more menu downloads the song; AppHost.idle(2000) runs the looper for two
        // real seconds so the download thread can write the file.
        more(list, 0).performItemClick(null, 2, 2);
        AppHost.idle(2000);
        assertEquals("正在下载：星光", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName("金敏智", "星光")).exists());
        assertEquals(2, more(list, 0).getCount());
    }

    @Test
    public void aPullDownAnsweredAfterTheMvScreenClosedIsDropped() throws Exception {
        // The screen is built by its controller so it can be destroyed while the pull-down's
        // answer is still out; the test passes only if that late answer throws nothing.
        ActivityController<MvListActivity> screen = Robolectric.buildActivity(MvListActivity.class).setup();
        idle();
        find(screen.get(), YinYueMVFragment.class).onPullDownToRefresh();
        screen.pause().stop().destroy();
        idle();
    }

    @Test
    public void mvsPageOnAndATapOpensTheMvPageWithItsTitle() throws Exception {
        MvListActivity activity = open(MvListActivity.class, null);
        RecyclerView mvs = activity.findViewById(R.id.recyclerview);
        assertEquals(6 + 1, mvs.getAdapter().getItemCount());
        // Scrolling to the end loads a second page of 6 MVs.
        mvs.scrollBy(0, 100000);
        idle();
        assertEquals(12 + 1, mvs.getAdapter().getItemCount());

        mvs.scrollToPosition(0);
        idle();
        // Position 1 is the second MV; the web screen opened from that tap takes its title and
        // loads its page URL.
        mvs.findViewHolderForAdapterPosition(1).itemView.performClick();
        WebActivity web = open(WebActivity.class, started(activity, WebActivity.class));
        assertEquals("雨后彩虹 官方MV", web.getTitle().toString());
        assertEquals("http://m2.yinyuetai.com/video.html?id=2302",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
