package com.lanterel.music;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test as the host runs the app: stub services behind the HTTP proxy, MusicApplication from the
 * manifest and the PlayService it starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PlayService mService;

    @BeforeClass
    public static void stubs() throws Exception {
        AppHost.startStubs();
    }

    @Before
    public void startService() {
        mService = AppHost.startPlayService();
    }

    /** Lets answers still on their way arrive in this test, not in the next one. */
    @After
    public void letAnswersArrive() throws InterruptedException {
        AppHost.idle(300);
    }

    /** Lets background answers arrive on the main looper. */
    protected static void idle() throws InterruptedException {
        AppHost.idle(800);
    }

    /** Launches the activity (intent may be null) and lets its first answers arrive. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The intent of the activity that the last tap started, which must be the expected one. */
    protected static Intent started(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The fragment of this type under the activity, nested ones included. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            T found = type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The items of the menu dialog shown last. */
    protected static ListView menu() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView()
                : ((android.support.v7.app.AlertDialog) dialog).getListView();
    }

    /** Flings the list to its end and lets the fling and the answer finish. */
    protected static void scrollToEnd(AbsListView list) throws InterruptedException {
        list.smoothScrollBy(100000, 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        idle();
    }

    /** Points the HTTP proxy at a port where nothing listens; AppHost.startStubs() points it back. */
    protected static void stopStubs() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Starts a stub server on a copy of the shared data that edit changes and points the proxy at it. */
    protected static StubServer startStubsWith(Consumer<JsonObject> edit) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("stub.data", StubServer.DEFAULT_DATA))), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(data);
        Path file = Files.createTempFile("music", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        StubServer server = StubServer.start(0, file.toString());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    /** An edit of the stub data that adds a row to a Bmob table. */
    protected static Consumer<JsonObject> bmobRow(String table, String row) {
        return data -> data.getAsJsonObject("bmob").getAsJsonArray(table).add(JsonParser.parseString(row));
    }
}
