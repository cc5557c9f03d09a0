/*
 * Takes a keyword, sends it to four online search result fragments at once and lets the user pick
 * which source's results are visible. init adds the four sources and a history fragment to one
 * container. search saves the keyword to a ten-entry history in Preferences, calls searchMusic on
 * each source and then calls searchChange. searchChange reads searchEngine, shows only the
 * selected fragment once a non-blank keyword exists, and gives the selected source button its
 * pressed drawable. Source buttons only change searchEngine and call searchChange, so switching
 * source never sends a new request.
 */
package com.lanterel.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.utils.GsonUtils;
import com.lanterel.music.utils.Preferences;
import com.lanterel.music.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 音乐搜索
 */
public class SearchMusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    //百度搜索
    public static final int ENGINE_MODE_BAIDU = 2;
    //腾讯搜索
    public static final int ENGINE_MODE_TENCENT = 1;
    //历史记录
    public static final int ENGINE_MODE_HISTORY = 3;
    //酷狗音乐
    public static final int ENGINE_MODE_KUGOU=4;
    //虾米音乐
    public static final int ENGINE_MODE_XIAMI=5;
    @Bind(R.id.btn_searchmusic)
    private Button btnSearchMusic;
    @Bind(R.id.tv_tip)
    private TextView tvTip;
    @Bind(R.id.et_keyword)
    private EditText etKeyword;
    @Bind(R.id.btn_youtube)
    private ImageButton btnYoutube;
    @Bind(R.id.btn_soundcloud)
    private ImageButton btnSoundCloud;
    @Bind(R.id.btn_kugous)
    private ImageButton btnKuGouMusic;
    @Bind(R.id.btn_xiami)
    private ImageButton btnXiaMi;

    @Bind(R.id.lv_search_music_list)
    private int searchEngine=ENGINE_MODE_TENCENT;
    /**
     * The activity's fragment manager. Every searchChange opens a fresh transaction, stores it in
     * fragmentTransaction and commits it.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;
    /**
     * The last accepted keyword. search skips a repeat of it, and searchChange swaps fragments
     * only when it is non-blank. It is null until the first search.
     */
    private String previousKeyword;
    /**
     * The result fragments are created with this fragment and reused for every search.
     */
    private SearchMusicTencentFragment tencentFragment=new SearchMusicTencentFragment();
    private SearchMusicBaiduFragment baiduFragment=new SearchMusicBaiduFragment();
    private SimpleWorldListFragment historyFragment=new SimpleWorldListFragment();
    private SearchMusicKuGouFragment kuGouFragment= new SearchMusicKuGouFragment();
    private SearchMusicXiaMiFragment xiaMiFragment= new SearchMusicXiaMiFragment();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        // Uses the activity's fragment manager. All five result fragments are added to
        // R.id.framelayout once here, and afterwards searchChange only hides or shows them.
        fragmentManager=getActivity().getSupportFragmentManager();
        fragmentTransaction=fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.framelayout,tencentFragment);
        fragmentTransaction.add(R.id.framelayout,baiduFragment);
        fragmentTransaction.add(R.id.framelayout,kuGouFragment);
        fragmentTransaction.add(R.id.framelayout,xiaMiFragment);
        fragmentTransaction.add(R.id.framelayout,historyFragment);
        fragmentTransaction.commit();
        etKeyword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 失去焦点时隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    protected void setListener() {
        // The search button and the four source buttons all go to onClick.
        btnSearchMusic.setOnClickListener(this);
        btnYoutube.setOnClickListener(this);
        btnSoundCloud.setOnClickListener(this);
        btnKuGouMusic.setOnClickListener(this);
        btnXiaMi.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_search_music;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Reports an analytics event id for positions 0 to 4; any other position reports nothing.
     */
    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "tab_home");
        } else if (position == 1) {
            MobclickAgent.onEvent(getActivity(), "tab_today");
        } else if (position == 2) {
            MobclickAgent.onEvent(getActivity(), "tab_play_list");
        } else if (position == 3) {
            MobclickAgent.onEvent(getActivity(), "tab_song_list");
        } else if (position == 4) {
            MobclickAgent.onEvent(getActivity(), "tab_mv");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void searchChange(){
        // Each branch hides the other four fragments, shows the chosen one, and gives only the
        // chosen source button its pressed (_p) drawable. For example, ENGINE_MODE_KUGOU shows
        // kuGouFragment and sets btn_kugou_p. The history branch changes no buttons.
        fragmentTransaction=fragmentManager.beginTransaction();
        if (searchEngine==ENGINE_MODE_BAIDU){
            // Before any search previousKeyword is null, so only the buttons change and the
            // committed transaction is empty.
            if (StringUtils.isNotBlank(previousKeyword)){
                fragmentTransaction.hide(tencentFragment).hide(historyFragment).hide(kuGouFragment).hide(xiaMiFragment).show(baiduFragment);
            }
            btnYoutube.setBackgroundResource(R.drawable.btn_youtube_n);
            btnSoundCloud.setBackgroundResource(R.drawable.btn_soundcloud_p);
            btnKuGouMusic.setBackgroundResource(R.drawable.btn_kugou_n);
            btnXiaMi.setBackgroundResource(R.drawable.btn_xiami_n);
        }else if (searchEngine== ENGINE_MODE_TENCENT){
            if (StringUtils.isNotBlank(previousKeyword)){
                fragmentTransaction.hide(baiduFragment).hide(historyFragment).hide(kuGouFragment).hide(xiaMiFragment).show(tencentFragment);
            }
            btnYoutube.setBackgroundResource(R.drawable.btn_youtube_p);
            btnSoundCloud.setBackgroundResource(R.drawable.btn_soundcloud_n);
            btnKuGouMusic.setBackgroundResource(R.drawable.btn_kugou_n);
            btnXiaMi.setBackgroundResource(R.drawable.btn_xiami_n);
        }else if (searchEngine==ENGINE_MODE_KUGOU){
            if (StringUtils.isNotBlank(previousKeyword)){
                fragmentTransaction.hide(baiduFragment).hide(historyFragment).hide(tencentFragment).hide(xiaMiFragment).show(kuGouFragment);
            }
            btnYoutube.setBackgroundResource(R.drawable.btn_youtube_n);
            btnSoundCloud.setBackgroundResource(R.drawable.btn_soundcloud_n);
            btnKuGouMusic.setBackgroundResource(R.drawable.btn_kugou_p);
            btnXiaMi.setBackgroundResource(R.drawable.btn_xiami_n);
        }else if (searchEngine==ENGINE_MODE_XIAMI){
            if (StringUtils.isNotBlank(previousKeyword)){
                fragmentTransaction.hide(baiduFragment).hide(historyFragment).hide(tencentFragment).hide(kuGouFragment).show(xiaMiFragment);
            }
            btnYoutube.setBackgroundResource(R.drawable.btn_youtube_n);
            btnSoundCloud.setBackgroundResource(R.drawable.btn_soundcloud_n);
            btnKuGouMusic.setBackgroundResource(R.drawable.btn_kugou_n);
            btnXiaMi.setBackgroundResource(R.drawable.btn_xiami_p);
        }else if (searchEngine==ENGINE_MODE_HISTORY){
             if (StringUtils.isNotBlank(previousKeyword)){
                 fragmentTransaction.hide(baiduFragment).hide(tencentFragment).hide(kuGouFragment).hide(xiaMiFragment).show(historyFragment);
               }
        }
        fragmentTransaction.commit();
    }

    public void search(String keyword,boolean isHistory) {
        // A blank keyword, or a repeat of the last one, is ignored even if the source changed
        // since. keyword must not be null, because equals is called on it.
        if (!keyword.equals(previousKeyword)&&StringUtils.isNotBlank(keyword)) {
            previousKeyword = keyword;
            etKeyword.setText(keyword);
            tvTip.setText(R.string.search_results);
            // When isHistory is true the keyword is searched but not written to the history.
            if (!isHistory){
                List<String> historyList = new ArrayList<>();
                // The history is a JSON list of strings stored under search_historylist, newest
                // first.
                String historyListStr = Preferences.getString("search_historylist", "");
                if (StringUtils.isNotBlank(historyListStr)) {
                    historyList = GsonUtils.fromJson(historyListStr, new TypeToken<List<String>>() {});
                }
                // Keeps at most ten entries: with exactly ten stored, the tenth is dropped before
                // the new one goes in at index 0. Duplicates are not removed, so a keyword can
                // appear more than once.
                if (historyList != null && !historyList.isEmpty() && historyList.size() == 10) {
                    historyList.remove(9);
                }
                historyList.add(0, keyword);
                Preferences.saveString("search_historylist", GsonUtils.toJson(historyList));
                }
            // All four sources search the same keyword at once. Switching source later only
            // changes which fragment is visible and sends no new request.
            tencentFragment.searchMusic(keyword);
            baiduFragment.searchMusic(keyword);
            kuGouFragment.searchMusic(keyword);
            xiaMiFragment.searchMusic(keyword);
            // Runs after the requests so that the current source's fragment becomes visible while
            // the new search is under way.
            searchChange();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reads the typed text as a new, non-history search.
            case R.id.btn_searchmusic:
                 search(etKeyword.getText().toString(),false);
                break;

            // Each source button only changes searchEngine and calls searchChange. btn_soundcloud
            // selects ENGINE_MODE_BAIDU and btn_youtube selects ENGINE_MODE_TENCENT.
            case R.id.btn_soundcloud:
                searchEngine=ENGINE_MODE_BAIDU;
                searchChange();
                break;
            case R.id.btn_youtube:
                searchEngine=ENGINE_MODE_TENCENT;
                searchChange();
                break;
            case R.id.btn_kugous:
                searchEngine=ENGINE_MODE_KUGOU;
                searchChange();
                break;
            case R.id.btn_xiami:
                searchEngine=ENGINE_MODE_XIAMI;
                searchChange();
                break;
        }
    }
}
