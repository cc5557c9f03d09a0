package com.lanterel.music.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.activity.MySongListPlayLActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The player keeps the last link it was given; steps on the lists and dialogs of these screens. */
abstract class MineTestBase extends AppTestBase {
    protected DataSource mSource;

    @Before
    public void recordSources() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            mSource = source;
            return new ShadowMediaPlayer.MediaInfo(180_000, 10);
        });
    }

    static ListView lists() {
        return Robolectric.buildActivity(MySongListActivity.class).setup().get().findViewById(R.id.lv_music);
    }

    static MySongListPlayLActivity openList(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MySongListPlayLActivity.class);
        return Robolectric.buildActivity(MySongListPlayLActivity.class, intent.putExtra("songListName", name))
                .setup().get();
    }

    /** Types into the input dialog and presses yes. */
    static void answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dialog_input)).setText(text);
        dialog.findViewById(R.id.btn_dialog_yes).performClick();
    }

    /** Picks an item of the shown menu dialog. */
    static void pick(int which) {
        menu().performItemClick(null, which, which);
    }

    /** The row at this position (headers counted), as the adapter builds it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The texts of the data rows. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            sb.append(AppHost.texts(row(list, i)));
        }
        return sb.toString();
    }

    /** Taps a row and lets the player prepare what it was given. */
    static void tap(ListView list, int position) throws InterruptedException {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
