/*
 * Stand-in for the Android device that hosts the app (the start): run under Robolectric by
 * `mvn -q test -Dtest=AppHost`. It is no test and asserts nothing. It starts the stub server of the music
 * services, points the JVM's HTTP proxy at it, lets Robolectric create MusicApplication from the manifest,
 * creates the PlayService the app asked to start (Android would), gives ShadowMediaPlayer a media-info
 * provider (the device's player), launches the launcher activity, runs the main looper until the first
 * answers have arrived, prints the texts its screen shows and writes a PNG of it under target/.
 */
package com.lanterel.music;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private static StubServer sServer;

    /** Starts the stub server once and points the JVM's HTTP proxy at it. */
    public static StubServer startStubs() throws Exception {
        if (sServer == null) {
            sServer = StubServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
        return sServer;
    }

    /**
     * Creates the PlayService that MusicApplication asked to start, with the device's player. The device's user
     * has let the app modify system settings (for ringtones), as the settings screen does.
     */
    public static PlayService startPlayService() {
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(180_000, 10));
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        return Robolectric.buildService(PlayService.class).create().get();
    }

    /**
     * Runs the main looper for the given time, so that answers from background threads arrive; its clock moves
     * on with it, so delayed tasks (the player's preparation, progress, timers) run as on a device.
     */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under a view, one a line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Draws the activity's window into a PNG file. */
    public static void writePng(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @BeforeClass
    public static void stubs() throws Exception {
        startStubs();
    }

    @Test
    public void start() throws Exception {
        startPlayService();
        Activity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        idle(3000);
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        System.out.print(texts(activity.getWindow().getDecorView()));
        File png = new File("target/app-host.png");
        writePng(activity, png);
        System.out.println("== screen written to " + png.getAbsolutePath());
    }
}
