/*
 * Walks the artist screens against the stub server: the category list, one category's artists, and
 * an artist's home with its songs, play buttons and paging. The helpers chain these screens by
 * passing on the intent each one starts, so openArtist goes through category 1 and its first
 * artist. One test stops the stubs to drive the failure paths and starts them again in finally.
 */
package com.lanterel.music.online;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.ArtistHomeActivity;
import com.lanterel.music.activity.ArtistLisTypeActivity;
import com.lanterel.music.activity.ArtistListMoreActivity;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.fragment.ArtistListFragment;
import com.lanterel.music.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArtistsTest extends AppTestBase {
    /** 周雨桐's songs in the stub's data, most played first. */
    private static final List<String> SONGS = Arrays.asList("雨后彩虹", "月光下的你", "光年之外的约定", "那年夏天");

    private static ArtistLisTypeActivity openCategory(int position) throws Exception {
        ArtistListMoreActivity more = open(ArtistListMoreActivity.class, null);
        ListView list = more.findViewById(R.id.lv_song_list);
        // getChildAt takes an on-screen row, so the position has to be among the rows already laid
        // out.
        list.performItemClick(list.getChildAt(position), position, position);
        return open(ArtistLisTypeActivity.class, started(more, ArtistLisTypeActivity.class));
    }

    private static Intent artistIntent() throws Exception {
        ArtistLisTypeActivity women = openCategory(1);
        ListView list = women.findViewById(R.id.lv_online_music_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return started(women, ArtistHomeActivity.class);
    }

    private static ArtistHomeActivity openArtist() throws Exception {
        return open(ArtistHomeActivity.class, artistIntent());
    }

    @Test
    public void theTenCategoriesShowTheirNamesWithTheirImages() throws Exception {
        ListView list = open(ArtistListMoreActivity.class, null).findViewById(R.id.lv_song_list);
        // All ten categories are listed, and row 1's cover must come from the huayunv drawable.
        assertEquals(10, list.getCount());
        assertTrue(AppHost.texts(list).startsWith("华语男歌手\n华语女歌手\n华语组合\n欧美男歌手\n"));
        ImageView second = list.getChildAt(1).findViewById(R.id.iv_cover);
        assertEquals(R.drawable.v1_artistlist2_huayunv, shadowOf(second.getDrawable()).getCreatedFromResId());

        // After recreate the activity must hold one ArtistListFragment, not one per creation.
        ArtistListMoreActivity rotated = Robolectric.buildActivity(ArtistListMoreActivity.class).setup().recreate().get();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().stream()
                .filter(ArtistListFragment.class::isInstance).count());
    }

    @Test
    public void aCategoryShowsOnlyItsArtistsAndStopsWhenNoneAreLeft() throws Exception {
        ArtistLisTypeActivity women = openCategory(1);
        assertEquals("华语女歌手", women.getTitle().toString());
        ListView list = women.findViewById(R.id.lv_online_music_list);
        assertEquals("周雨桐\n苏小晴\n", AppHost.texts(list));
        scrollToEnd(list); // the next 20 from offset 20: none
        assertEquals("周雨桐\n苏小晴\n", AppHost.texts(list));

        // Category 9 holds a single artist in the stub data.
        ListView others = openCategory(9).findViewById(R.id.lv_online_music_list);
        assertEquals("阿兰·桑托斯\n", AppHost.texts(others));
    }

    @Test
    public void anArtistShowsItsNameCountAndSongsAndATapPlaysThem() throws Exception {
        ArtistHomeActivity activity = openArtist();
        assertEquals("周雨桐", text(activity, R.id.tv_name));
        assertEquals("4首", text(activity, R.id.song_total));
        ListView songs = activity.findViewById(R.id.lv_music);
        // The count is the four songs plus one extra row.
        assertEquals(4 + 1, songs.getCount());
        assertTrue(AppHost.texts(songs).startsWith("雨后彩虹\n周雨桐\n月光下的你\n周雨桐\n"));

        // Position 2 plays the third song, and next moves to the fourth. This shows the artist's
        // song list became the play queue.
        songs.performItemClick(songs.getChildAt(2), 2, 2);
        idle();
        assertEquals(SONGS.get(2), mService.getPlayingMusic().getTitle());
        mService.next();
        assertEquals(SONGS.get(3), mService.getPlayingMusic().getTitle());
    }

    @Test
    public void failedRequestsEndTheLoadingOfAnArtistsSongsAndOfACategory() throws Exception {
        Intent artist = artistIntent();
        ListView songs = open(ArtistHomeActivity.class, artist).findViewById(R.id.lv_music);
        // With the stubs down, paging the songs fails: a toast appears and the loading row is
        // hidden. A category opened now shows its failure view.
        stopStubs();
        try {
            scrollToEnd(songs);
            assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, songs.findViewById(R.id.loading_more).getVisibility());
            assertEquals(View.VISIBLE, openCategory(1).findViewById(R.id.ll_load_fail).getVisibility());
            // shuffle on an artist page whose songs did not come plays nothing
            open(ArtistHomeActivity.class, artist).findViewById(R.id.masterShuffle).performClick();
        } finally {
            AppHost.startStubs();
        }
    }

    @Test
    public void shuffleStartsAtARandomSongAndIsSavedLoopStartsAtTheFirst() throws Exception {
        ArtistHomeActivity activity = openArtist();
        // Shuffle saves mode 1 and starts a random song, so only membership among the four can be
        // checked.
        activity.findViewById(R.id.masterShuffle).performClick();
        idle();
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Preferences.getPlayMode());
        assertTrue(SONGS.contains(mService.getPlayingMusic().getTitle()));

        // Loop saves LOOP and restarts at the first song.
        activity.findViewById(R.id.masterLoop).performClick();
        idle();
        assertEquals("顺序播放", ShadowToast.getTextOfLatestToast());
        assertEquals(PlayModeEnum.LOOP.value(), Preferences.getPlayMode());
        assertEquals(SONGS.get(0), mService.getPlayingMusic().getTitle());
    }
}
