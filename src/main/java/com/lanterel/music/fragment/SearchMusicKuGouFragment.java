/*
 * Shows paged song search results and lets the user play, ringtone, add or download a row.
 * searchMusic fetches page 1 with 20 rows and onLoad fetches later pages for the same queryKey.
 * Both HTTP callbacks only send codes to mHandler, and its handleMessage switches the loading,
 * list, failure and empty views and appends pages, so view changes happen on the handler's thread.
 * Tapping a row turns every adapter row into a Music in a background task and hands the list to
 * the play service, starting at the tapped row.
 */
package com.lanterel.music.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.OnMoreClickListener;
import com.lanterel.music.adapter.SearchKuGouAdapter;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.KuGouSearch;
import com.lanterel.music.model.Music;
import com.lanterel.music.utils.FileUtils;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.utils.player.PlayerUtils;
import com.lanterel.music.widget.AutoLoadListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SearchMusicKuGouFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AutoLoadListView.OnLoadListener, OnMoreClickListener, View.OnClickListener {

    /**
     * Compared with the returned request code in onActivityResult.
     */
    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;

    @Bind(R.id.ll_loading)
    private LinearLayout mLoading;

    @Bind(R.id.ll_load_fail)
    private LinearLayout mLoadFailed;

    private SearchKuGouAdapter mAdapter = new SearchKuGouAdapter();

    /**
     * Holds the page last returned to onLoad; it is set before message 1 is sent, and message 1
     * then appends it.
     */
    private List<KuGouSearch> mList;

    /**
     * Keyword of the latest search; onLoad reuses it for later pages and message 5 puts it in the
     * empty text.
     */
    private String queryKey = "";

    @Override
    protected void init() {
        // An empty ViewStub becomes the list's one header row, so every song sits one position
        // lower than its adapter index.
        ViewStub stub = new ViewStub(getActivity());
        lvSearchMusic.addHeaderView(stub);
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);


        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getString(R.string.loading));
    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
        mAdapter.setOnMoreClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_search_qq;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Removes the header offset: with one header, tapping the first song gives position 1 and
        // play index 0.
        int playIndex = position > 0 && lvSearchMusic.getHeaderViewsCount() == 1 ? position - 1 : position;
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // Copied here, on the main thread that appends the rows.
                final List<KuGouSearch> rows = new ArrayList<>(mAdapter.getData());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Disabled while the play list is built so a second tap cannot start
                        // another task; onPostExecute enables it again.
                        lvSearchMusic.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        lvSearchMusic.setEnabled(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<Music> musicList = new ArrayList<>();
                        for (int i = 0; i < rows.size(); i++) {
                            KuGouSearch kugou = rows.get(i);
                            musicList.add(Music.castTo(kugou));
                        }

                        // With no play service, the rows are converted but nothing plays.
                        if (getPlayService() != null) {
                            getPlayService().setMusicList(musicList);
                            getPlayService().play(playIndex, PlayModeEnum.LOOP);
                        }
                        return null;
                    }
                }.execute();
            }
        });
        // Runs as soon as the network check call returns, whether or not next() runs.
        MobclickAgent.onEvent(getActivity(), "music_type_search");
    }

    @Override
    public void onMoreClick(int position) {
        // Wraps the dialog code in a throwaway listener and calls it at once with the same
        // position.
        new OnMoreClickListener() {
            @Override
            public void onMoreClick(int position) {
                final KuGouSearch kuGouSearch = mAdapter.getItem(position);
                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(kuGouSearch.getSongName());
                String path = FileUtils.getMusicDir() + FileUtils.getMp3FileName(kuGouSearch.getSingerName(),
                        kuGouSearch.getSongName());
                File file = new File(path);
                // An existing mp3 in the music dir picks the other item array; the switch maps
                // indices 0, 1 and 2 to ringtone, add to song list and download.
                dialog.setItems(file.exists() ? R.array.search_music_dialog_no_download : R.array.search_music_dialog,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        PlayerUtils.setRingtone(getActivity(), Music.castTo(kuGouSearch));
                                        break;
                                    case 1:
                                        addToSongList(Music.castTo(kuGouSearch));
                                        break;
                                    case 2:
                                        PlayerUtils.download(getActivity(), Music.castTo(kuGouSearch));
                                        break;
                                }
                            }
                        });
                dialog.show();
            }
        }.onMoreClick(position);
    }

    public void searchMusic(final String keyword) {
        queryKey = keyword;
        // Shows the loading view before the request is sent.
        ViewUtils.changeViewState(lvSearchMusic, mLoading, mLoadFailed, LoadStateEnum.LOADING);
        // A new search always starts from page 1, 20 rows per page.
        int pageNo = 1;
        HttpClient.searchKuGouMusic(pageNo, 20, keyword, new HttpCallback<List<KuGouSearch>>() {
            @Override
            public void onSuccess(List<KuGouSearch> response) {
                if (response == null || response.isEmpty()) {
                    // Code 5 shows the failure layout with the empty text and keyword.
                    mHandler.sendEmptyMessage(5);
                } else {
                    // Both the state change and the Runnable go through mHandler, so the list view
                    // is switched to success before its rows are replaced.
                    mHandler.sendEmptyMessage(3);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing first replaces the old results instead of appending to
                            // them.
                            mAdapter.clear();
                            mAdapter.addPage(response);
                            lvSearchMusic.requestFocus();
                            lvSearchMusic.setSelection(0);
                        }
                    });
                }
            }

            @Override
            public void onFail(Exception e) {
                mHandler.sendEmptyMessage(4);
            }

        });
    }

    private ProgressDialog mProgressDialog;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WRITE_SETTINGS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getActivity())) {
                ToastUtils.show(R.string.toast_setRingtone_set_permission);
            }
        }
    }

    @Override
    public void onLoad() {
        // The next page number comes from the adapter; the page size must stay 20 to match
        // searchMusic.
        HttpClient.searchKuGouMusic(mAdapter.getPageNo(), 20, queryKey, new HttpCallback<List<KuGouSearch>>() {
            @Override
            public void onSuccess(List<KuGouSearch> list) {
                mList = list;
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFail(Exception e) {
                mHandler.sendEmptyMessage(2);
            }
        });
    }

    /**
     * Codes: 1 and 2 end a page load, 3 and 4 end the first search, 5 means the first search found
     * nothing. The Handler uses the looper of the thread that built the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://加载更多数据成功
                    lvSearchMusic.onLoadComplete();
                    mAdapter.addPage(mList);
                    break;
                case 2://加载更多数据失败
                    lvSearchMusic.onLoadComplete();
                    ToastUtils.show(R.string.load_fail);
                    break;
                case 3:
                    ViewUtils.changeViewState(lvSearchMusic, mLoading, mLoadFailed, LoadStateEnum.LOAD_SUCCESS);
                    break;
                case 4:
                    ViewUtils.changeViewState(lvSearchMusic, mLoading, mLoadFailed, LoadStateEnum.LOAD_FAIL);
                    break;
                case 5: {
                    // The failure layout is reused for the empty state, with its text replaced by
                    // the keyword message.
                    TextView textView = (TextView) mLoadFailed.findViewById(R.id.tv_load_fail_text);
                    textView.setText(getString(R.string.load_empty, queryKey));
                    ViewUtils.changeViewState(lvSearchMusic, mLoading, mLoadFailed, LoadStateEnum.LOAD_EMPTY);
                    break;
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    /**
     * Empties only the adapter; queryKey stays, so a later onLoad still asks for the old keyword.
     */
    public void clear() {
        mAdapter.clear();
    }
}
