/*
 * Lists the user's named song lists, which SongListUtils keeps, and lets the user create, rename
 * and delete them. The "music" intent extra chooses between two modes: without it, a tap opens
 * that list in MySongListPlayLActivity; with it, a tap adds the song to the chosen list and closes
 * the screen. Every change either updates or replaces mList and then refills the adapter from it,
 * so a row position always indexes mList.
 */
package com.lanterel.music.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.lanterel.music.R;
import com.lanterel.music.adapter.MySongListAdapter;
import com.lanterel.music.dialog.CustomAlertDialog;
import com.lanterel.music.dialog.SingleInputDialog;
import com.lanterel.music.model.Music;
import com.lanterel.music.service.OnPlayerEventListener;
import com.lanterel.music.utils.SongListUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.widget.AutoLoadListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class MySongListActivity extends BaseMusicActivity implements OnPlayerEventListener {
    @Bind(R.id.lv_music)
    private AutoLoadListView lvMusic;
    private MySongListAdapter mAdapter;
    private SingleInputDialog mDialog;
    /**
     * Names in display order; the click handlers index it by row position, so the adapter must be
     * refilled from it after each change.
     */
    private List<String> mList = new ArrayList<>();
    /**
     * Non-null only when the screen was opened to pick a list for this song; it switches what a
     * tap does.
     */
    private Music mMusic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mysonglist);
        mList = SongListUtils.getSongList();

        mMusic = (Music) getIntent().getSerializableExtra("music");
        // All names come from SongListUtils in one call, so the list's auto-load is turned off.
        lvMusic.setEnableLoad(false);
        mAdapter = new MySongListAdapter(this);
        lvMusic.setAdapter(mAdapter);
        mAdapter.clear();
        mAdapter.addAll(mList);
        setLeftTitle(getString(R.string.title_my_song_list));
        setRightIcon(R.drawable.v1_xinjiangedan);
        // The top-right icon opens a dialog that creates a new list.
        setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built each time; the callbacks read the field, so they get the
                // text typed into the current dialog.
                mDialog = new SingleInputDialog(MySongListActivity.this);
                mDialog.setTitle(getString(R.string.dialog_create_song_list_title));

                mDialog.setYesOnclickListener(getString(R.string.sure), new SingleInputDialog.onYesOnclickListener() {
                    @Override
                    public void onYesClick() {
                        String name = mDialog.getMessage();
                        // Blank names (empty or only whitespace) and names SongListUtils already
                        // has are refused, and the dialog stays open for another try.
                        if (StringUtils.isBlank(name)) {
                            ToastUtils.show(R.string.toast_song_list_name_null_waring);
                        } else {
                            if (SongListUtils.isExists(name)) {
                                ToastUtils.show(R.string.toast_song_list_name_repeat_waring);
                            } else {
                                // The list is stored first and then appended locally, so it shows
                                // at the end without a full reload.
                                SongListUtils.create(name);
                                mList.add(name);
                                mAdapter.clear();
                                mAdapter.addAll(mList);
                                mDialog.dismiss();
                                ToastUtils.show(R.string.toast_create_song_list_succeed);
                            }
                        }
                    }
                });
                mDialog.setNoOnclickListener(getString(R.string.cancel), new SingleInputDialog.onNoOnclickListener() {
                    @Override
                    public void onNoClick() {
                        mDialog.dismiss();
                    }
                });
                mDialog.show();
            }

        });

    }

    @Override
    protected void setListener() {
        super.setListener();
        lvMusic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row position i matches mList because the adapter is always filled from mList.
                String songListName = mList.get(i);
                if (mMusic == null) {
                    MySongListPlayLActivity.startActivity(MySongListActivity.this, songListName);
                } else {
                    // Adds the song and finishes, returning to the screen that passed it in.
                    SongListUtils.addMusicToSongList(songListName, mMusic);
                    ToastUtils.show(R.string.toast_add_song_list_success);
                    finish();
                }
            }
        });
        lvMusic.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                CustomAlertDialog.show(MySongListActivity.this, mList.get(i), R.array.songlist_dialog, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int j) {
                        switch (j) {
                            case 0:
                                // Read before the rename dialog opens, so the rename targets the
                                // list on the pressed row.
                                final String oldName = mList.get(i);
                                mDialog = new SingleInputDialog(MySongListActivity.this);
                                mDialog.setTitle(R.string.dialog_rename_song_list_title);
                                mDialog.setMessage(oldName);
                                mDialog.setYesOnclickListener(getString(R.string.sure), new SingleInputDialog.onYesOnclickListener() {
                                    @Override
                                    public void onYesClick() {
                                        String newName = mDialog.getMessage();
                                        // rename and delete return the updated names, and these
                                        // replace mList rather than changing it in place.
                                        mList = SongListUtils.rename(oldName, newName);
                                        mAdapter.clear();
                                        mAdapter.addAll(mList);
                                        mDialog.dismiss();
                                        ToastUtils.show(R.string.toast_rename_song_list_success);
                                    }
                                });
                                mDialog.setNoOnclickListener(getString(R.string.cancel), new SingleInputDialog.onNoOnclickListener() {
                                    @Override
                                    public void onNoClick() {
                                        mDialog.dismiss();
                                    }
                                });
                                mDialog.show();
                                break;
                            case 1:
                                mList = SongListUtils.delete(mList.get(i));
                                mAdapter.clear();
                                mAdapter.addAll(mList);
                                ToastUtils.show(R.string.toast_delete_song_list_succeed);
                                break;
                            default:
                                break;
                        }
                    }
                });
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so changes made in other screens appear here.
        mList = SongListUtils.getSongList();
        mAdapter.clear();
        mAdapter.addAll(mList);
    }
}
