package com.lanterel.music.search;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.fragment.SearchMusicBaiduFragment;
import com.lanterel.music.fragment.SearchMusicKuGouFragment;
import com.lanterel.music.fragment.SearchMusicTencentFragment;
import com.lanterel.music.fragment.SearchMusicXiaMiFragment;
import com.lanterel.music.fragment.SimpleWorldListFragment;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen: four sources, the history, results that play and their more menu. */
@Config(qualifiers = "h1600dp")
public class SearchTest extends AppTestBase {
    static final String ARTIST = "周雨桐";
    static final String SONGS = "雨后彩虹\n周雨桐\n那年夏天\n周雨桐\n月光下的你\n周雨桐\n光年之外的约定\n周雨桐\n";
    /** Each engine button and the source it shows. */
    static final Object[][] ENGINES = {{R.id.btn_youtube, SearchMusicTencentFragment.class},
            {R.id.btn_soundcloud, SearchMusicBaiduFragment.class}, {R.id.btn_kugous, SearchMusicKuGouFragment.class},
            {R.id.btn_xiami, SearchMusicXiaMiFragment.class}};

    static SearchMusicActivity open() throws InterruptedException {
        SearchMusicActivity activity = Robolectric.buildActivity(SearchMusicActivity.class).setup().get();
        idle();
        return activity;
    }

    static void search(SearchMusicActivity activity, String keyword) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.et_keyword)).setText(keyword);
        activity.findViewById(R.id.btn_searchmusic).performClick();
        idle();
    }

    /** Taps an engine button and returns the one result list then shown. */
    static ListView engine(SearchMusicActivity activity, int button, Class<?> source) throws InterruptedException {
        activity.findViewById(button).performClick();
        idle();
        Fragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.framelayout && !f.isHidden()) {
                assertNull(shown);
                shown = f;
            }
        }
        assertEquals(source, shown.getClass());
        return shown.getView().findViewById(R.id.lv_search_music_list);
    }

    static String shown(SearchMusicActivity activity) {
        return AppHost.texts(activity.findViewById(R.id.framelayout));
    }

    @Test
    public void eachEngineButtonShowsItsSourcesSongsOfTheArtistOnly() throws Exception {
        SearchMusicActivity activity = open();
        search(activity, ARTIST);
        assertEquals("搜索结果", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        for (Object[] e : ENGINES) {
            engine(activity, (int) e[0], (Class<?>) e[1]);
            assertEquals(e[1].toString(), SONGS, shown(activity));
        }
    }

    @Test
    public void historyListsTheTenNewestFirstAndTappingOneSearchesIt() throws Exception {
        SearchMusicActivity first = open();
        String[] keywords = {"林晓风", "陈子墨", ARTIST, "苏小晴", "星河乐队", "晚风", "少年游", "远方", "星光", "夏日尽头", "燃烧吧"};
        for (String keyword : keywords) {
            search(first, keyword);
        }
        SearchMusicActivity activity = open();
        assertEquals("燃烧吧\n夏日尽头\n星光\n远方\n少年游\n晚风\n星河乐队\n苏小晴\n周雨桐\n陈子墨\n", shown(activity));
        String history = Preferences.getString("search_historylist", "");

        ListView list = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof SimpleWorldListFragment) {
                list = f.getView().findViewById(R.id.lv_search_music_list);
            }
        }
        list.performItemClick(list.getChildAt(8), 8, 8);
        idle();
        assertEquals(ARTIST, ((EditText) activity.findViewById(R.id.et_keyword)).getText().toString());
        assertEquals(SONGS, shown(activity));
        assertEquals(history, Preferences.getString("search_historylist", ""));
    }

    @Test
    public void blankKeywordAndTheSameKeywordAgainDoNothing() throws Exception {
        SearchMusicActivity activity = open();
        search(activity, "   ");
        assertEquals("搜索历史", ((TextView) activity.findViewById(R.id.tv_tip)).getText().toString());
        assertEquals("", Preferences.getString("search_historylist", ""));

        search(activity, ARTIST);
        ListView list = engine(activity, R.id.btn_youtube, SearchMusicTencentFragment.class);
        list.setSelection(3);
        search(activity, ARTIST);
        assertEquals("[\"周雨桐\"]", Preferences.getString("search_historylist", ""));
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void tappingAResultPlaysTheResultsFromIt() throws Exception {
        SearchMusicActivity activity = open();
        search(activity, ARTIST);
        for (Object[] e : ENGINES) {
            ListView list = engine(activity, (int) e[0], (Class<?>) e[1]);
            int position = 2 + list.getHeaderViewsCount();
            list.performItemClick(list.getChildAt(position), position, position);
            idle();
            Music music = mService.getPlayingMusic();
            assertEquals(e[1].toString(), "月光下的你/周雨桐", music.getTitle() + "/" + music.getArtist());
            assertEquals("月光下的你", ((TextView) activity.findViewById(R.id.tv_play_bar_title)).getText().toString());
            mService.next();
            assertEquals("光年之外的约定", mService.getPlayingMusic().getTitle());
        }
    }

    @Test
    public void kuGouMoreMenuShowsOnTheFirstTapAndDownloadsOrAddsToASongList() throws Exception {
        SearchMusicActivity activity = open();
        search(activity, ARTIST);
        ListView list = engine(activity, R.id.btn_kugous, SearchMusicKuGouFragment.class);
        AlertDialog menu = tapMore(list);
        assertEquals(3, menu.getListView().getCount());
        assertEquals("下载", menu.getListView().getItemAtPosition(2));
        menu.getListView().performItemClick(null, 2, 2);
        idle();
        assertTrue(new File(FileUtils.getMusicDir() + FileUtils.getMp3FileName(ARTIST, "雨后彩虹")).length() > 0);

        menu = tapMore(list);
        assertEquals(2, menu.getListView().getCount());
        menu.getListView().performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MySongListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("雨后彩虹", ((Music) intent.getSerializableExtra("music")).getTitle());
    }

    private static AlertDialog tapMore(ListView list) {
        ShadowDialog.reset();
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_more).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }
}
