/*
 * Exercises the song-list screens. It covers the toolbar button's name dialog, the long-press
 * menu's rename and delete, a list's play-mode buttons, and removing a song through its more menu.
 * Most checks read the rows of the screen in use and then of a freshly built MySongListActivity or
 * MySongListPlayLActivity. This way a change must be stored, not only shown.
 */
package com.lanterel.music.mine;

import android.widget.EditText;
import android.widget.ListView;

import com.lanterel.music.R;
import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.activity.MySongListPlayLActivity;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.SongListUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MySongListTest extends MineTestBase {

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, with the position doubling as the id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    @Test
    public void createRefusesABlankOrTakenNameAndShowsTheNewListEmpty() {
        MySongListActivity activity = Robolectric.buildActivity(MySongListActivity.class).setup().get();
        ListView lists = activity.findViewById(R.id.lv_music);
        activity.findViewById(R.id.ib_toolbar_right).performClick();
        // A name of only spaces counts as blank, so no list is made. The same dialog then takes
        // the next answer.
        answer("  ");
        assertEquals("歌单名称不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", rows(lists));
        answer("收藏");
        assertEquals("歌单创建成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("收藏\n0首\n", rows(lists));

        // A second list with a taken name is refused, and only one 收藏 row remains.
        activity.findViewById(R.id.ib_toolbar_right).performClick();
        answer("收藏");
        assertEquals("歌单名称已存在", ShadowToast.getTextOfLatestToast());
        assertEquals("收藏\n0首\n", rows(lists));
        assertEquals("收藏\n0首\n", rows(lists()));
    }

    @Test
    public void renameAndDeleteByLongPressChangeTheLists() {
        SongListUtils.create("收藏");
        SongListUtils.create("跑步");
        ListView lists = lists();
        longPress(lists, 0);
        // Long-press menu item 0 renames, with the input prefilled with the current name. Item 1,
        // used below, deletes.
        pick(0);
        assertEquals("收藏", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_input))
                .getText().toString());
        answer("夜读");
        assertEquals("夜读\n0首\n跑步\n0首\n", rows(lists));

        longPress(lists, 1);
        pick(1);
        assertEquals("歌单已删除", ShadowToast.getTextOfLatestToast());
        assertEquals("夜读\n0首\n", rows(lists));
        assertEquals("夜读\n0首\n", rows(lists()));
    }

    @Test
    public void loopAfterShuffleIsTheSavedModeOfRowTaps() {
        MySongListPlayLActivity activity = openList("收藏");
        // Shuffle then loop: the last press decides the saved mode.
        activity.findViewById(R.id.masterShuffle).performClick();
        activity.findViewById(R.id.masterLoop).performClick();
        assertEquals(PlayModeEnum.LOOP.value(), Preferences.getPlayMode());
    }

    @Test
    public void removeTakesTheSongOutOfTheList() {
        SongListUtils.create("收藏");
        for (String title : new String[]{"晚风", "城市的灯"}) {
            Music music = new Music();
            music.setTitle(title);
            music.setArtist("林晓风");
            SongListUtils.addMusicToSongList("收藏", music);
        }
        ListView songs = openList("收藏").findViewById(R.id.lv_music);
        row(songs, 0).findViewById(R.id.iv_more).performClick();
        // Item 2 of a song's more menu removes it. The other song moves up, and the list's count
        // drops from 2 to 1.
        pick(2);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("城市的灯\n林晓风\n", rows(songs));
        assertEquals("城市的灯\n林晓风\n", rows(openList("收藏").findViewById(R.id.lv_music)));
        assertEquals("收藏\n1首\n", rows(lists()));
    }
}
