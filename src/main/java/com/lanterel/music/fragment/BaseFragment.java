package com.lanterel.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.SearchMusic;
import com.lanterel.music.model.TencentSearch;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.binding.ViewBinder;

import java.util.List;

/**
 * Fragment 基类：加载 getLayoutID() 布局，绑定 @Bind 字段，再依次调用 init() 和 setListener()。
 */
public abstract class BaseFragment extends Fragment {
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutID(), container, false);
        ViewBinder.bind(this, view);
        init();
        setListener();
        return view;
    }

    protected abstract void init();

    protected abstract void setListener();

    protected abstract int getLayoutID();

    /**
     * The running service, or null when it is not up.
     */
    public PlayService getPlayService() {
        return MusicApplication.getPlayService();
    }

    /**
     * Plays the list from position in the saved play mode; nothing while the service is not up.
     */
    protected void playMusicList(List<Music> list, int position) {
        if (getPlayService() != null) {
            getPlayService().setMusicList(list);
            getPlayService().play(position, PlayModeEnum.valueOf(Preferences.getPlayMode()));
        }
    }

    /**
     * Opens My song lists, where tapping a list adds the song to it.
     */
    protected void addToSongList(Music music) {
        Intent intent = new Intent(getActivity(), MySongListActivity.class);
        intent.putExtra("music", music);
        startActivity(intent);
    }

    protected void addToSongListTencent(TencentSearch song) {
        addToSongList(Music.castTo(song));
    }

    protected void addToSongListBaidu(SearchMusic.Song song) {
        addToSongList(Music.castTo(song));
    }
}
