/*
 * Fills Robolectric's MediaStore or the app's music folder, then opens LocalMusicActivity or
 * MusicActivity's local page. It checks which rows appear and which file the player receives when
 * a row is tapped. The local tab lists MediaStore entries flagged as music. The download tab lists
 * the folder's mp3 files, newest first, and reads the folder again each time it is shown. The
 * played file is read from mSource, which MineTestBase records from the media player.
 */
package com.lanterel.music.mine;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.lanterel.music.AppHost;
import com.lanterel.music.R;
import com.lanterel.music.activity.LocalMusicActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.fragment.LocalMusicFragment;
import com.lanterel.music.fragment.MyDownloadFragment;
import com.lanterel.music.fragment.MyMusicFragment;
import com.lanterel.music.fragment.TodayRecommendFragment;
import com.lanterel.music.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class LocalMusicTest extends MineTestBase {

    /** Opens the screen on a tab: checks the tab shown and plays the tapped row's file. */
    private void open(boolean downloadTab, Class<? extends Fragment> tab, String rows, int row, String path)
            throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalMusicActivity.class)
                .putExtra("download_tab", downloadTab);
        LocalMusicActivity activity = open(LocalMusicActivity.class, intent);
        // download_tab true must select tab 1, and false tab 0.
        assertEquals(downloadTab ? 1 : 0, ((TabLayout) activity.findViewById(R.id.tab)).getSelectedTabPosition());
        // Both tabs use lv_song_list, so the list is looked up inside the given fragment's view.
        ListView songs = find(activity, tab).getView().findViewById(R.id.lv_song_list);
        assertEquals(rows, rows(songs));
        tap(songs, row);
        // The tapped row must hand the player the file path itself, compared as a DataSource.
        assertEquals(DataSource.toDataSource(path), mSource);
        assertTrue(mService.isPlaying());
    }

    /** Adds a song to MediaStore; gives its file path. */
    private static String addToMediaStore(String title, String artist, int isMusic) {
        // No path is set here. It is read back from the DATA column of the row the insert returns.
        ContentValues values = new ContentValues();
        values.put(Media.TITLE, title);
        values.put(Media.ARTIST, artist);
        values.put(Media.IS_MUSIC, isMusic);
        values.put(Media.DISPLAY_NAME, title + ".mp3");
        values.put(Media.MIME_TYPE, "audio/mpeg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (Cursor cursor = resolver.query(resolver.insert(Media.EXTERNAL_CONTENT_URI, values),
                new String[]{Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Test
    public void localTabListsTheMusicMediaStoreGivesAndPlaysTheTappedSong() throws Exception {
        // The entry with IS_MUSIC 0 must be left out. That is why the second music entry sits at
        // row 1, not 2.
        addToMediaStore("海边的信", "陈子墨", 1);
        addToMediaStore("来电铃声", "", 0);
        String path = addToMediaStore("晚风", "林晓风", 1);
        open(false, MyMusicFragment.class, "海边的信\n陈子墨\n晚风\n林晓风\n", 1, path);
    }

    @Test
    public void downloadTabListsTheMusicFolderAndPlaysTheTappedFile() throws Exception {
        File song = new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName("林晓风", "晚风"));
        // Three bytes are enough for the file to be listed. The notes.txt file shows that non-mp3
        // files are skipped.
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        Files.write(new File(FileUtils.getMusicDir(), "notes.txt").toPath(), new byte[]{1});
        open(true, MyDownloadFragment.class, "晚风\n林晓风\n", 0, song.getAbsolutePath());

        // After recreate, the fragment manager must hold a single fragment, so the restored one is
        // not added a second time.
        LocalMusicActivity rotated = Robolectric.buildActivity(LocalMusicActivity.class).setup().recreate().get();
        assertEquals(1, rotated.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theMainScreensLocalPageMarksTheSongThatPlaysAfterNext() throws Exception {
        addToMediaStore("海边的信", "陈子墨", 1);
        String path = addToMediaStore("晚风", "林晓风", 1);
        MusicActivity activity = open(MusicActivity.class, null);
        activity.findViewById(R.id.tv_local_music).performClick();
        ListView songs = find(activity, MyMusicFragment.class).getView().findViewById(R.id.lv_song_list);
        // Plays row 0, then presses next on the play bar. The player must get row 1's file, and
        // only row 1's title takes colorPrimary.
        tap(songs, 0);
        activity.findViewById(R.id.iv_play_bar_next).performClick();
        idle();
        assertEquals(DataSource.toDataSource(path), mSource);
        int marked = ContextCompat.getColor(activity, R.color.colorPrimary);
        assertEquals(marked, ((TextView) row(songs, 1).findViewById(R.id.tv_title)).getCurrentTextColor());
        assertNotEquals(marked, ((TextView) row(songs, 0).findViewById(R.id.tv_title)).getCurrentTextColor());
    }

    @Test
    public void theMainScreensDownloadTabReadsTheFolderEachTimeItIsShown() throws Exception {
        MusicActivity activity = open(MusicActivity.class, null);
        ListView downloads = find(activity, MyDownloadFragment.class).getView().findViewById(R.id.lv_song_list);
        TabLayout tabs = find(activity, LocalMusicFragment.class).getView().findViewById(R.id.tab);
        activity.findViewById(R.id.tv_local_music).performClick();
        tabs.getTabAt(1).select();
        // The download tab starts empty because no file has been written yet.
        assertEquals("", rows(downloads));
        activity.findViewById(R.id.tv_online_music).performClick();
        ListView today = find(activity, TodayRecommendFragment.class).getView().findViewById(R.id.lv_music);
        // Item 2 of a today's-picks row's more menu saves the song. Two seconds of idle time pass
        // before the file named by getMp3FileName is checked.
        today.getChildAt(0).findViewById(R.id.iv_more).performClick();
        pick(2);
        AppHost.idle(2000);
        File song = new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName("金敏智", "星光"));
        assertTrue(song.exists());

        // Returning to the local page lists the new file without reopening the activity.
        activity.findViewById(R.id.tv_local_music).performClick();
        assertEquals("星光\n金敏智\n", rows(downloads));
        tap(downloads, 0);
        assertEquals(DataSource.toDataSource(song.getAbsolutePath()), mSource);

        // Selecting another tab and then the download tab again makes it reread the folder. The
        // second file's modified time is set 1000 ms after the first, so it is listed first.
        tabs.getTabAt(0).select();
        File newer = new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName("林晓风", "晚风"));
        Files.write(newer.toPath(), new byte[]{1, 2, 3});
        newer.setLastModified(song.lastModified() + 1000);
        tabs.getTabAt(1).select();
        assertEquals("晚风\n林晓风\n星光\n金敏智\n", rows(downloads));
    }
}
