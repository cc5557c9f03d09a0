/*
 * Plays the stub's song list 5001 through the list rows, the play bar, the playing screen,
 * media-button broadcasts, the sleep timer and the notification, and checks the service's current
 * song and the views that mirror it. Each tap or click is followed by settle(), because a song's
 * link is asked first and the player is prepared on delayed looper tasks, so playback starts only
 * a while later. Under AppHost's media-info provider, songs last 180 seconds, so advancing 181
 * seconds ends the current one; the timer test swaps in one-hour songs. The play mode is kept in
 * Preferences, and some tests save it before opening the list.
 */
package com.lanterel.music.playback;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.MusicListBySLActivity;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.utils.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playback through the screens: song list 5001 of the stub holds 晚风, 少年游, 雨后彩虹, 小幸运日记, 城市的灯,
 * 一路向前 (Baidu songs without a path: the service asks their links).
 */
public class PlaybackTest extends AppTestBase {
    /**
     * Titles in list order; the array's length is the number of song rows and the modulus for
     * wrap-around.
     */
    private static final String[] TITLES = {"晚风", "少年游", "雨后彩虹", "小幸运日记", "城市的灯", "一路向前"};

    /**
     * Builds the screen straight from an intent with the list id and title, then waits in 200 ms
     * rounds, 25 at most, until the count passes 6, that is until the rows and the footer have
     * arrived.
     */
    private static MusicListBySLActivity openList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicListBySLActivity.class)
                .putExtra("listId", "5001").putExtra("title", "华语流行精选");
        MusicListBySLActivity activity = Robolectric.buildActivity(MusicListBySLActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(R.id.lv_music);
        for (int i = 0; i < 25 && list.getCount() <= TITLES.length; i++) {
            AppHost.idle(200); // the rows and the list's footer
        }
        return activity;
    }

    /** Taps a row; the screen plays it from an AsyncTask. */
    private void tap(Activity activity, int position) throws Exception {
        ListView list = activity.findViewById(R.id.lv_music);
        // getView builds the row for that position, so the click carries a view even for rows that
        // are not laid out; the position is passed as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Idles until a song that is being prepared (its link asked first) plays, or a few seconds passed. */
    private void settle() throws Exception {
        idle();
        // Stops once no song is set or the song is playing or paused, after 20 rounds of 200 ms at
        // most.
        for (int i = 0; i < 20 && mService.getPlayingMusic() != null && !mService.isPlaying() && !mService.isPause(); i++) {
            AppHost.idle(200);
        }
    }

    private void advance(Duration duration) throws Exception {
        // idleFor moves the looper's clock, so delayed tasks such as a song's end run; settle then
        // lets the next song prepare.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        settle();
    }

    private String playing() {
        return mService.getPlayingMusic().getTitle();
    }

    @Test
    public void tapPlaysTheSongAndTheBarOpensThePlayingScreen() throws Exception {
        MusicListBySLActivity activity = openList();
        // Position 2 is the third title, 雨后彩虹.
        tap(activity, 2);
        assertTrue(mService.isPlaying());
        assertEquals("雨后彩虹", playing());
        assertEquals("雨后彩虹", text(activity, R.id.tv_play_bar_title));
        assertEquals("周雨桐", text(activity, R.id.tv_play_bar_artist));
        assertTrue(activity.findViewById(R.id.iv_play_bar_play).isSelected());

        click(activity, R.id.play_bar);
        assertTrue(activity.isPlayFragmentShow());
        assertEquals("雨后彩虹", text(activity, R.id.tv_play_title));
        click(activity, R.id.iv_play_play);
        assertTrue(mService.isPause());
        assertFalse(activity.findViewById(R.id.iv_play_bar_play).isSelected());
        click(activity, R.id.iv_play_play);
        assertTrue(mService.isPlaying());
        // Next goes from index 2 to index 3, and both the playing screen and the bar show the new
        // title.
        click(activity, R.id.iv_play_next);
        assertEquals("小幸运日记", text(activity, R.id.tv_play_title));
        assertEquals("小幸运日记", text(activity, R.id.tv_play_bar_title));

        // Back closes the playing screen first and leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isPlayFragmentShow());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void loopWrapsBothWaysAndGoesOnWhenASongEnds() throws Exception {
        MusicListBySLActivity activity = openList();
        // masterLoop starts the list at its first song.
        click(activity, R.id.masterLoop);
        assertEquals("晚风", playing());
        click(activity, R.id.play_bar);
        // Previous from index 0 wraps to index 5, and next from there wraps back to 0.
        click(activity, R.id.iv_play_prev);
        assertEquals("一路向前", playing());
        click(activity, R.id.iv_play_bar_next);
        assertEquals("晚风", playing());
        assertTrue(mService.isPlaying());
        // 181 seconds pass the 180-second song, so its end plays the next one, 少年游.
        advance(Duration.ofSeconds(181));
        assertEquals("少年游", text(activity, R.id.tv_play_bar_title));
        assertTrue(mService.isPlaying());
    }

    @Test
    public void savedShuffleIsTheModeOfListTaps() throws Exception {
        MusicListBySLActivity activity = openList();
        click(activity, R.id.masterShuffle);
        assertEquals(PlayModeEnum.SHUFFLE.value(), Preferences.getPlayMode());
        // A fresh list screen is opened after shuffle was saved, and its first row is tapped.
        tap(openList(), 0);
        assertEquals("晚风", playing());
        boolean jumped = false;
        for (int i = 0; i < 12; i++) {
            int before = mService.getPlayingPosition();
            mService.next();
            // In list order, next would give (before + 1) % 6, for example 5 to 0; any of the 12
            // steps that lands elsewhere counts as a jump.
            jumped |= mService.getPlayingPosition() != (before + 1) % TITLES.length;
        }
        assertTrue(jumped);
        settle();
    }

    @Test
    public void savedSingleReplaysOnNextAndAtTheEnd() throws Exception {
        Preferences.savePlayMode(PlayModeEnum.SINGLE.value());
        MusicListBySLActivity activity = openList();
        tap(activity, 3);
        // In single mode, next keeps 小幸运日记 (index 3), and so does the end of the song.
        click(activity, R.id.iv_play_bar_next);
        assertEquals("小幸运日记", playing());
        assertTrue(mService.isPlaying());
        advance(Duration.ofSeconds(181));
        assertEquals("小幸运日记", playing());
        assertTrue(mService.isPlaying());
    }

    @Test
    public void mediaButtonsPlayPauseNextAndPrevious() throws Exception {
        tap(openList(), 0);
        // From 晚风, next gives 少年游; two previous steps go 少年游, 晚风, then wrap to 一路向前.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("少年游", playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("一路向前", playing());
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(mService.isPause());
        // The headset hook resumes the song that play-pause paused.
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(mService.isPlaying());
    }

    private void mediaButton(int keyCode) throws Exception {
        // setPackage limits the broadcast to the app's own receivers; the event is a key-down of
        // the given code.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage("com.lanterel.music")
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        settle();
    }

    @Test
    public void timerCountsDownInTheMenuTitleAndStopsPlayback() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // the count must not move with the zone
        try {
            // songs of an hour, so that the first one still plays when the timer ends
            ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(3_600_000, 10));
            tap(openList(), 0);
            MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
            NavigationView navigation = activity.findViewById(R.id.navigation_view);
            navigation.getMenu().performIdentifierAction(R.id.action_timer, 0);
            idle();
            ListView items = menu();
            // The last timer item is the 45-minute one, as the title and the toast show.
            int last = items.getCount() - 1;
            items.performItemClick(items.getChildAt(last), last, last);
            String title = activity.getString(R.string.menu_timer);
            assertEquals(title + "(45:00)", navigation.getMenu().findItem(R.id.action_timer).getTitle().toString());
            assertEquals("45 分钟后停止播放", ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(title + "(44:59)", navigation.getMenu().findItem(R.id.action_timer).getTitle().toString());
            // The clock jumps 30 minutes and 500 ms with no tick run; the late tick then shows
            // 45:00 minus 1 s minus 30:00.5, that is 14:58.5, shown as 14:58, so the count follows
            // the clock rather than the number of ticks.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(30).plusMillis(500)); // the next tick comes late
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(title + "(14:58)", navigation.getMenu().findItem(R.id.action_timer).getTitle().toString());
            // 1 + 1800.5 + 898 s = 2699.5 s, still under 45 minutes, so the song plays on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14 * 60 + 58));
            assertTrue(mService.isPlaying());
            // One more second reaches 2700.5 s: playback stops and the title loses its count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 45:00 has passed
            assertFalse(mService.isPlaying());
            assertEquals(title, navigation.getMenu().findItem(R.id.action_timer).getTitle().toString());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void notificationTapOpensThePlayingScreen() throws Exception {
        tap(openList(), 1);
        Notification notification = shadowOf(mService).getLastForegroundNotification();
        // The notification's content intent must target MusicActivity with EXTRA_NOTIFICATION set.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MusicActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(PlayService.EXTRA_NOTIFICATION, false));

        // A cold start from that intent shows the playing screen for the song at index 1.
        MusicActivity cold = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        idle();
        assertTrue(cold.isPlayFragmentShow());
        assertEquals("少年游", text(cold, R.id.tv_play_title));

        ActivityController<MusicActivity> running = Robolectric.buildActivity(MusicActivity.class).setup();
        assertFalse(running.get().isPlayFragmentShow());
        // An already running screen gets the same intent through newIntent; back then closes the
        // playing screen.
        running.newIntent(intent);
        idle();
        assertTrue(running.get().isPlayFragmentShow());
        running.get().onBackPressed();
        assertFalse(running.get().isPlayFragmentShow());
    }
}
