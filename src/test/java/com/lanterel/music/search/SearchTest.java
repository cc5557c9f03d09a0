/*
 * Exercises the search screen: typing a keyword, the four engine buttons that each show one
 * source's fragment in the framelayout, the history kept under search_historylist, and results
 * that play when tapped. search, engine, shown and ENGINES are shared with SearchLoadMoreTest. A
 * 1600dp-tall screen is configured, so more rows are laid out at once for getChildAt.
 */
package com.lanterel.music.search;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.fragment.SearchMusicBaiduFragment;
import com.lanterel.music.fragment.SearchMusicKuGouFragment;
import com.lanterel.music.fragment.SearchMusicTencentFragment;
import com.lanterel.music.fragment.SearchMusicXiaMiFragment;
import com.lanterel.music.fragment.SimpleWorldListFragment;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.Preferences;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The search screen: four sources, the history and results that play. */
@Config(qualifiers = "h1600dp")
public class SearchTest extends AppTestBase {
    static final String ARTIST = "周雨桐";
    /**
     * Title and artist alternate, one per line, as texts() writes each result row.
     */
    static final String SONGS = "雨后彩虹\n周雨桐\n那年夏天\n周雨桐\n月光下的你\n周雨桐\n光年之外的约定\n周雨桐\n";
    /** Each engine button and the source it shows. */
    static final Object[][] ENGINES = {{R.id.btn_youtube, SearchMusicTencentFragment.class},
            {R.id.btn_soundcloud, SearchMusicBaiduFragment.class}, {R.id.btn_kugous, SearchMusicKuGouFragment.class},
            {R.id.btn_xiami, SearchMusicXiaMiFragment.class}};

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
        // Exactly one fragment in the framelayout may be visible; assertNull fails on a second
        // one, and the class check fails if there is none.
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
        SearchMusicActivity activity = open(SearchMusicActivity.class, null);
        search(activity, ARTIST);
        assertEquals("搜索结果", text(activity, R.id.tv_tip));
        for (Object[] e : ENGINES) {
            engine(activity, (int) e[0], (Class<?>) e[1]);
            assertEquals(e[1].toString(), SONGS, shown(activity));
        }
    }

    @Test
    public void historyListsTheTenNewestFirstAndTappingOneSearchesIt() throws Exception {
        SearchMusicActivity first = open(SearchMusicActivity.class, null);
        // Eleven keywords against a history of ten, so the first one, 林晓风, drops out.
        String[] keywords = {"林晓风", "陈子墨", ARTIST, "苏小晴", "星河乐队", "晚风", "少年游", "远方", "星光", "夏日尽头", "燃烧吧"};
        for (String keyword : keywords) {
            search(first, keyword);
        }
        SearchMusicActivity activity = open(SearchMusicActivity.class, null);
        // A new screen lists the history, newest first.
        assertEquals("燃烧吧\n夏日尽头\n星光\n远方\n少年游\n晚风\n星河乐队\n苏小晴\n周雨桐\n陈子墨\n", shown(activity));
        String history = Preferences.getString("search_historylist", "");

        ListView list = find(activity, SimpleWorldListFragment.class).getView().findViewById(R.id.lv_search_music_list);
        // Row 8 is 周雨桐; searching it from the history fills the keyword, shows its songs and
        // leaves the stored history as it was.
        list.performItemClick(list.getChildAt(8), 8, 8);
        idle();
        assertEquals(ARTIST, text(activity, R.id.et_keyword));
        assertEquals(SONGS, shown(activity));
        assertEquals(history, Preferences.getString("search_historylist", ""));
    }

    @Test
    public void blankKeywordAndTheSameKeywordAgainDoNothing() throws Exception {
        SearchMusicActivity activity = open(SearchMusicActivity.class, null);
        // A keyword of spaces keeps the history tip and stores nothing.
        search(activity, "   ");
        assertEquals("搜索历史", text(activity, R.id.tv_tip));
        assertEquals("", Preferences.getString("search_historylist", ""));

        search(activity, ARTIST);
        ListView list = engine(activity, R.id.btn_youtube, SearchMusicTencentFragment.class);
        list.setSelection(3);
        // Searching the same keyword again stores it only once, and the list keeps its selection.
        search(activity, ARTIST);
        assertEquals("[\"周雨桐\"]", Preferences.getString("search_historylist", ""));
        assertEquals(3, list.getSelectedItemPosition());
    }

    @Test
    public void tappingAResultPlaysTheResultsFromIt() throws Exception {
        SearchMusicActivity activity = open(SearchMusicActivity.class, null);
        search(activity, ARTIST);
        for (Object[] e : ENGINES) {
            ListView list = engine(activity, (int) e[0], (Class<?>) e[1]);
            // Offsets past any headers to the third result, 月光下的你; next() then plays the fourth,
            // 光年之外的约定.
            int position = 2 + list.getHeaderViewsCount();
            list.performItemClick(list.getChildAt(position), position, position);
            idle();
            Music music = mService.getPlayingMusic();
            assertEquals(e[1].toString(), "月光下的你/周雨桐", music.getTitle() + "/" + music.getArtist());
            assertEquals("月光下的你", text(activity, R.id.tv_play_bar_title));
            mService.next();
            assertEquals("光年之外的约定", mService.getPlayingMusic().getTitle());
        }
    }
}
