/*
 * Runs a keyword search through HttpClient.searchXiaMiMusic, shows the results in an auto-loading
 * list and plays the row the user taps. searchMusic fetches page 1 with 20 rows, replaces the
 * adapter contents and stores the keyword in queryKey. onLoad reuses queryKey with the adapter's
 * page number to append further pages. A tap first passes a network check, then turns every loaded
 * row into a Music object on a background thread. It hands the whole list to the play service and
 * starts loop playback at the tapped position.
 */
package com.lanterel.music.fragment;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.SearchXiaMiMusicAdapter;
import com.lanterel.music.enums.LoadStateEnum;
import com.lanterel.music.enums.PlayModeEnum;
import com.lanterel.music.http.HttpCallback;
import com.lanterel.music.http.HttpClient;
import com.lanterel.music.listener.CheckNetListener;
import com.lanterel.music.model.Music;
import com.lanterel.music.model.XiaMiSearch;
import com.lanterel.music.utils.NetworkUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.ViewUtils;
import com.lanterel.music.utils.binding.Bind;
import com.lanterel.music.widget.AutoLoadListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SearchMusicXiaMiFragment extends BaseFragment implements AdapterView.OnItemClickListener, AutoLoadListView.OnLoadListener {

    private View headView;

    @Bind(R.id.lv_search_music_list)
    private AutoLoadListView lvSearchMusic;

    @Bind(R.id.ll_loading)
    private LinearLayout llLoading;

    @Bind(R.id.ll_load_fail)
    private LinearLayout llLoadFail;

    private ProgressDialog mProgressDialog;
    /**
     * Holds every row added by searchMusic and onLoad, in list order; row positions in the list
     * view index straight into its data.
     */
    private SearchXiaMiMusicAdapter mAdapter = new SearchXiaMiMusicAdapter();

    @Override
    protected void init() {
        lvSearchMusic.setAdapter(mAdapter);
        lvSearchMusic.setOnLoadListener(this);
        mProgressDialog = new ProgressDialog(getActivity());
        // The fail view doubles as the "nothing found" view, so its text is set once here to the
        // search-empty message.
        mProgressDialog.setMessage(getString(R.string.loading));
        ((TextView) llLoadFail.findViewById(R.id.tv_load_fail_text)).setText(R.string.search_empty);

    }

    @Override
    protected void setListener() {
        lvSearchMusic.setOnItemClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_search_qq;
    }

    private static final int REQUEST_WRITE_SETTINGS = 1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Rows are only converted and played if the network check calls next(); otherwise nothing
        // is queued.
        NetworkUtils.checkWifiAndMobile(getActivity(), new CheckNetListener() {
            @Override
            public void next() {
                // Copied here, on the main thread that appends the rows.
                final List<XiaMiSearch> rows = new ArrayList<>(mAdapter.getData());
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        // Taps are blocked while the play list is being built, and onPostExecute
                        // enables the list again once doInBackground returns.
                        lvSearchMusic.setEnabled(false);
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        lvSearchMusic.setEnabled(true);
                    }

                    @Override
                    protected Void doInBackground(Void... params) {
                        List<Music> musicList = new ArrayList<Music>();
                        // Rows are converted one-to-one and in order, so position still points at
                        // the tapped song in musicList; for example, tapping the third row plays
                        // musicList index 2.
                        for (int i = 0; i < rows.size(); i++) {
                            XiaMiSearch song = rows.get(i);
                            Music music = new Music();
                            music.setPlatform(Music.PLATFORM.NETEASE);
                            music.setType(Music.Type.ONLINE);
                            music.setSongmid(song.getSong_id());
                            music.setArtist(song.getArtist_name());
                            music.setTitle(song.getSong_name());
                            music.setAlbummid(song.getAlbum_id());
                            // The stream path is a fixed outer-URL prefix followed by the song id
                            // and ".mp3", so a row whose id is 42 gets a path ending in
                            // "id=42.mp3".
                            music.setPath("http://music.163.com/song/media/outer/url?id=" + music.getSongmid() + ".mp3");
                            musicList.add(music);
                        }
                        // The service gets the full result list, not just the tapped song, so
                        // playback can move on to the neighbouring rows.
                        getPlayService().setMusicList(musicList);
                        getPlayService().play(position, PlayModeEnum.LOOP);
                        return null;
                    }
                }.execute();
            }
        });
        // The analytics event is recorded on every tap, whatever the network check decides.
        MobclickAgent.onEvent(getActivity(), "music_type_search");

    }


    private String queryKey = "";
    private Random random = new Random();

    public void searchMusic(final String keyword) {
        // Kept so onLoad can ask for later pages of the same keyword; it stays empty until the
        // first search.
        queryKey = keyword;
        HttpClient.searchXiaMiMusic(1, 20, keyword, new HttpCallback<List<XiaMiSearch>>() {
            @Override
            public void onSuccess(List<XiaMiSearch> response) {
                // A null or empty answer shows the fail view, which init labelled as an empty
                // search, and leaves the old rows in the adapter.
                if (response == null || response.size() == 0) {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
                } else {
                    ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_SUCCESS);
                    // Clearing before addPage makes a new keyword replace the earlier results
                    // instead of appending to them.
                    mAdapter.clear();
                    mAdapter.addPage(response);
                    lvSearchMusic.requestFocus();
                    // The scroll to the top is posted so that it runs after the list has taken the
                    // new rows.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            lvSearchMusic.setSelection(0);
                        }
                    });
                    // The keyword is saved only when the search found something.
                    Preferences.setSearchKeyword(keyword);
                }
            }

            @Override
            public void onFail(Exception e) {
                ViewUtils.changeViewState(lvSearchMusic, llLoading, llLoadFail, LoadStateEnum.LOAD_FAIL);
            }
        });
    }


    @Override
    public void onLoad() {
        // The page number comes from the adapter, and the page size of 20 matches searchMusic's
        // first request.
        HttpClient.searchXiaMiMusic(mAdapter.getPageNo(), 20, queryKey, new HttpCallback<List<XiaMiSearch>>() {
            @Override
            public void onSuccess(List<XiaMiSearch> response) {
                // The list's load state is released first, on success and on failure alike, so the
                // next scroll to the end can trigger onLoad again; an empty page adds nothing.
                lvSearchMusic.onLoadComplete();
                if (response == null || response.size() == 0) {

                } else {
                    mAdapter.addPage(response);
                }
            }

            @Override
            public void onFail(Exception e) {
                lvSearchMusic.onLoadComplete();
                ToastUtils.show(R.string.load_fail);
            }
        });
    }
}
