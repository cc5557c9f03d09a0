/*
 * Drives the more menu of the first search result for each of three sources, btn_soundcloud,
 * btn_youtube and btn_kugous. It checks setting a ringtone, asking for the write-settings grant
 * and downloading. openMenu creates the search screen on first use, searches TITLE once and then
 * switches source, so one test can open several menus on the same activity. pick waits for the
 * action's toast before returning, and the files written are compared with the bytes the stub
 * serves for the same song.
 */
package com.lanterel.music.actions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.LocalMusicActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.player.PlayerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more menu of each search source's results: ringtone and download, as the search screen offers them. */
public class SongActionsTest extends AppTestBase {
    private static final String TITLE = "晚风";
    private static final String ARTIST = "林晓风";
    private static final String RINGTONE = "FreeMusic音乐铃声_" + TITLE;
    /**
     * Positions in the full menu; when the song is already downloaded the menu has only two items.
     */
    private static final int RINGTONE_ITEM = 0, DOWNLOAD_ITEM = 2;

    /**
     * Created by openMenu on first use; JUnit makes a new test instance per test, so each test
     * searches afresh.
     */
    private SearchMusicActivity mActivity;

    @Test
    public void ringtoneFromBaidu() throws Exception {
        setRingtoneFrom(R.id.btn_soundcloud);
    }

    @Test
    public void ringtoneFromQQ() throws Exception {
        setRingtoneFrom(R.id.btn_youtube);
    }

    @Test
    public void ringtoneFromKuGou() throws Exception {
        setRingtoneFrom(R.id.btn_kugous);
    }

    @Test
    public void ringtoneWithoutTheGrantAsksForTheSettingsScreen() throws Exception {
        // With the grant refused, choosing the ringtone must open the settings screen for this
        // package instead of writing a file.
        writeSettings(AppOpsManager.MODE_ERRORED);
        pick(openMenu(R.id.btn_youtube), RINGTONE_ITEM);
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.intent.getAction());
        assertEquals("package:" + mActivity.getPackageName(), asked.intent.getDataString());
        assertEquals(mActivity.getString(R.string.toast_setRingtone_no_permission), ShadowToast.getTextOfLatestToast());
        // No ringtone file was written.
        assertEquals(0, new File(FileUtils.getSoundDir()).list().length);

        writeSettings(AppOpsManager.MODE_ALLOWED);
        // Returning from the settings screen with the grant now allowed shows the permission-set
        // toast.
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertEquals(mActivity.getString(R.string.toast_setRingtone_set_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadFromBaidu() throws Exception {
        downloadFrom(R.id.btn_soundcloud);
    }

    @Test
    public void downloadFromQQ() throws Exception {
        downloadFrom(R.id.btn_youtube);
    }

    @Test
    public void downloadFromKuGou() throws Exception {
        downloadFrom(R.id.btn_kugous);
    }

    @Test
    public void aSongAlreadyDownloadedIsNotOfferedNorFetchedAgain() throws Exception {
        File file = new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName(ARTIST, TITLE));
        // A file already under the song's download name marks it as downloaded.
        Files.write(file.toPath(), "old".getBytes());
        for (int engine : new int[]{R.id.btn_soundcloud, R.id.btn_youtube, R.id.btn_kugous}) {
            ListView items = openMenu(engine);
            // The download item is gone, leaving two items with add-to-playlist at position 1.
            assertEquals(2, items.getCount());
            assertEquals("添加到歌单", items.getItemAtPosition(1));
            // Each menu is closed before the next source's menu is opened.
            ShadowDialog.getLatestDialog().dismiss();
        }
        Music music = new Music();
        music.setPlatform(Music.PLATFORM.BAIDU);
        music.setSong_id(1001);
        music.setTitle(TITLE);
        music.setArtist(ARTIST);
        // Even a direct download call must leave the old file's content unchanged.
        PlayerUtils.download(mActivity, music);
        AppHost.idle(1500);
        assertArrayEquals("old".getBytes(), Files.readAllBytes(file.toPath()));
    }

    private void setRingtoneFrom(int engine) throws Exception {
        // An older ringtone file with the same prefix must be gone afterwards, leaving only
        // RINGTONE in the directory.
        File old = new File(FileUtils.getSoundDir(), "FreeMusic音乐铃声_旧歌");
        Files.write(old.toPath(), "old".getBytes());
        pick(openMenu(engine), RINGTONE_ITEM);
        assertEquals(mActivity.getString(R.string.toast_setRingtone_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{RINGTONE}, new File(FileUtils.getSoundDir()).list());
        // The default ringtone must point at a media entry titled RINGTONE, flagged as a ringtone
        // and holding the stub's bytes.
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(mActivity, RingtoneManager.TYPE_RINGTONE);
        try (Cursor cursor = mActivity.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.TITLE, MediaStore.Audio.Media.IS_RINGTONE}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(RINGTONE, cursor.getString(0));
            assertEquals(1, cursor.getInt(1));
        }
        try (InputStream in = mActivity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(stubBytes(), in.readAllBytes());
        }
    }

    private void downloadFrom(int engine) throws Exception {
        pick(openMenu(engine), DOWNLOAD_ITEM);
        // The toast is now_download formatted with the title.
        assertEquals(mActivity.getString(R.string.now_download, TITLE), ShadowToast.getTextOfLatestToast());
        File file = new File(FileUtils.getMusicDir(), FileUtils.getMp3FileName(ARTIST, TITLE));
        assertArrayEquals(stubBytes(), Files.readAllBytes(file.toPath()));
        // The local music screen must list the downloaded song by title and artist.
        Activity local = open(LocalMusicActivity.class, null);
        String shown = AppHost.texts(local.getWindow().getDecorView());
        assertTrue(shown, shown.contains(TITLE) && shown.contains(ARTIST));
    }

    /** Searches TITLE on the search screen, shows the source's results and opens the first row's more menu. */
    private ListView openMenu(int engine) throws Exception {
        if (mActivity == null) {
            mActivity = Robolectric.buildActivity(SearchMusicActivity.class).setup().get();
            ((EditText) mActivity.findViewById(R.id.et_keyword)).setText(TITLE);
            mActivity.findViewById(R.id.btn_searchmusic).performClick();
            idle();
        }
        mActivity.findViewById(engine).performClick();
        idle();
        ListView list = shownList(mActivity.getWindow().getDecorView());
        // Child index getHeaderViewsCount() is the first data row while the list sits at its top.
        list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_more).performClick();
        return menu();
    }

    /** Taps a menu item and lets the main looper run until the action's toast shows (5 s at most). */
    private static void pick(ListView items, int which) throws Exception {
        // Polls up to 50 times at 100 ms, about 5 s, until the toast count changes; on timeout it
        // returns quietly and the caller's assertions fail instead.
        int toasts = ShadowToast.shownToastCount();
        // No row view is passed; position and id are both which.
        items.performItemClick(null, which, which);
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() == toasts; i++) {
            AppHost.idle(100);
        }
    }

    private static ListView shownList(View view) {
        // isShown also requires every ancestor to be visible, so of several lists with this id
        // only the one on screen is returned.
        if (view.getId() == R.id.lv_search_music_list && view.isShown()) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the stub serves for song 1001 (晚风), fetched through the same proxy. */
    private static byte[] stubBytes() throws Exception {
        // The stub answers this URL through the JVM proxy settings the tests point at it.
        try (InputStream in = new URL("http://yinyueshiting.baidu.com/data2/music/1001/1001.mp3").openStream()) {
            return in.readAllBytes();
        }
    }

    /** The user's "modify system settings" switch for the app. */
    private static void writeSettings(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        // Sets the write-settings app-op for this app's uid and package to the given mode.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }
}
