/*
 * Creates an empty list named 收藏 before each test. For rows from three search sources, today's
 * picks, a song list and an artist page, it plays the row and adds it to 收藏 through its more menu
 * and the MySongListActivity picker. It then plays the song again from 收藏. Each pass compares the
 * player's data source with the one recorded on the first play, so a song stored in a list must
 * keep the link its source gave. List counts and the list's cover are checked after the adds.
 */
package com.lanterel.music.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lanterel.music.AppHost;
import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistHomeActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.MusicListBySLActivity;
import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.fragment.SearchMusicBaiduFragment;
import com.lanterel.music.fragment.SearchMusicFragment;
import com.lanterel.music.fragment.SearchMusicKuGouFragment;
import com.lanterel.music.fragment.SearchMusicTencentFragment;
import com.lanterel.music.fragment.TodayRecommendFragment;
import com.lanterel.music.model.ArtistListInfo;
import com.lanterel.music.utils.SongListUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A song added from any result list plays from the chosen list with the link its source plays. */
public class AddToSongListTest extends MineTestBase {

    @Before
    public void aList() {
        SongListUtils.create("收藏");
    }

    /** Plays a result, adds it to 收藏 by its more menu, plays it from 收藏; gives 收藏's cover. */
    private ImageView addAndPlay(Activity host, ListView results, int row) throws Exception {
        // Header views come first in the adapter, and row() and tap() take adapter positions, so
        // the data row index is offset by the header count.
        int position = results.getHeaderViewsCount() + row;
        tap(results, position);
        // Keeps the first play's source and clears mSource. The later equality then passes only if
        // the replay from 收藏 sets it afresh.
        DataSource direct = mSource;
        mSource = null;
        View shown = row(results, position);
        shown.findViewById(R.id.iv_more).performClick();
        // Item 1 of the row's more menu leads to MySongListActivity, found below as the last
        // started intent.
        pick(1);
        Intent add = null;
        // Drains the started-activity queue and keeps the last intent, so anything started earlier
        // in this pass is skipped.
        for (Intent next; (next = shadowOf(host).getNextStartedActivity()) != null; ) {
            add = next;
        }
        MySongListActivity lists = Robolectric.buildActivity(MySongListActivity.class, add).setup().get();
        // Tapping the first list, 收藏, adds the song and must close the picker.
        tap(lists.findViewById(R.id.lv_music), 0);
        assertTrue(lists.isFinishing());

        Activity list = openList("收藏");
        ListView songs = list.findViewById(R.id.lv_music);
        // The song just added is the last data row: adapter count minus footers minus one. For
        // example, with one song and one footer that is 2 - 1 - 1 = 0.
        tap(songs, songs.getAdapter().getCount() - songs.getFooterViewsCount() - 1);
        assertEquals(((TextView) shown.findViewById(R.id.tv_title)).getText(), mService.getPlayingMusic().getTitle());
        assertEquals(direct, mSource);
        assertTrue(mService.isPlaying());
        return list.findViewById(R.id.iv_cover);
    }

    @Test
    public void searchResultsOfBaiduQqAndKuGouPlayFromTheListAndItsCountAndCoverFollow() throws Exception {
        SearchMusicActivity search = Robolectric.buildActivity(SearchMusicActivity.class).setup().get();
        View form = find(search, SearchMusicFragment.class).getView();
        ((EditText) form.findViewById(R.id.et_keyword)).setText("林晓风");
        form.findViewById(R.id.btn_searchmusic).performClick();
        idle();

        // Rows 0, 1 and 2 come from different sources, so three songs end up in 收藏 and its row
        // reads 3首.
        ImageView cover = addAndPlay(search, results(search, SearchMusicBaiduFragment.class), 0);
        assertEquals("收藏\n1首\n", rows(lists()));
        // The cover is polled up to 50 times at 100 ms each, five seconds in all, until it leaves
        // the default image.
        for (int i = 0; i < 50 && isDefault(cover); i++) {
            AppHost.idle(100);
        }
        assertFalse(isDefault(cover));
        addAndPlay(search, results(search, SearchMusicTencentFragment.class), 1);
        addAndPlay(search, results(search, SearchMusicKuGouFragment.class), 2);
        assertEquals("收藏\n3首\n", rows(lists()));
    }

    @Test
    public void todaysPicksSongListsAndArtistsPlayFromTheList() throws Exception {
        MusicActivity home = open(MusicActivity.class, null);
        addAndPlay(home, find(home, TodayRecommendFragment.class).getView().findViewById(R.id.lv_music), 0);

        // A song list screen is opened directly with listId and title extras instead of being
        // reached through the home page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicListBySLActivity.class)
                .putExtra("listId", "5002").putExtra("title", "摇滚不死");
        Activity songList = open(MusicListBySLActivity.class, intent);
        addAndPlay(songList, songList.findViewById(R.id.lv_music), 0);

        // The artist page takes an ArtistListInfo parsed from JSON as its artist_song_list extra.
        intent = new Intent(RuntimeEnvironment.getApplication(), ArtistHomeActivity.class).putExtra("artist_song_list",
                new Gson().fromJson("{\"artist_id\":\"3\",\"name\":\"周雨桐\"}", ArtistListInfo.class));
        Activity artist = open(ArtistHomeActivity.class, intent);
        addAndPlay(artist, artist.findViewById(R.id.lv_music), 0);
        assertEquals("收藏\n3首\n", rows(lists()));
    }

    private static ListView results(SearchMusicActivity search, Class<? extends Fragment> type) {
        return find(search, type).getView().findViewById(R.id.lv_search_music_list);
    }

    private static boolean isDefault(ImageView cover) {
        // Compares pixels with a fresh decode of default_cover, since the two bitmaps are separate
        // objects.
        return ((BitmapDrawable) cover.getDrawable()).getBitmap().sameAs(
                BitmapFactory.decodeResource(cover.getResources(), R.drawable.default_cover));
    }
}
