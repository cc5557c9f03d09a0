/*
 * Hosts two child pages, the music list and the downloads, in a ViewPager with tabs, and can open
 * straight on the downloads page. onCreate reads the download_tab argument, init builds both
 * children and the adapter, and onPageSelected logs an analytics event for each page and reloads
 * the downloads when that page is shown. The forwarding methods pass calls from the host to the
 * children and do nothing before init has created them.
 */
package com.lanterel.music.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.lanterel.music.R;
import com.lanterel.music.adapter.FragmentPagerAdapter;
import com.lanterel.music.utils.binding.Bind;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    private FragmentPagerAdapter adapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;

    private MyMusicFragment myMusicFragment;
    private MyDownloadFragment myDownloadFragment;

    /**
     * False unless the arguments carry download_tab as true; a missing key also reads as false.
     */
    private boolean isDownloadTab = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            isDownloadTab = args.getBoolean("download_tab");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {
        // The listener is attached first, so the setCurrentItem(1) below already reaches
        // onPageSelected, which logs tab_download and reloads the downloads.
        vp.addOnPageChangeListener(this);

        // Titles and fragments are added in the same order, so index 0 is the music page and index
        // 1 the downloads page; onPageSelected and setCurrentItem(1) rely on this.
        titles.add(getResources().getString(R.string.my_music));
        titles.add(getResources().getString(R.string.my_down));

        fragments.add(myMusicFragment = new MyMusicFragment());
        fragments.add(myDownloadFragment = new MyDownloadFragment());
        tab.setTabMode(TabLayout.MODE_FIXED);
        adapter = new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
        // Called here because myMusicFragment has only just been created; before this point its
        // null check skips the call.
        onItemPlay();
        if (isDownloadTab) { //如果是点击下载按钮进来的
            vp.setCurrentItem(1);
        }
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_local_music_parent;
    }

    public void onMusicListUpdate() {
        if (myMusicFragment != null) {
            myMusicFragment.onMusicListUpdate();
        }
    }

    public void onItemPlay() {
        if (myMusicFragment != null) {
            myMusicFragment.onItemPlay();
        }
    }

    /**
     * Reads the download folder again; called when this page or its download tab comes into view.
     */
    public void reloadDownloads() {
        if (myDownloadFragment != null) {
            myDownloadFragment.reload();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            MobclickAgent.onEvent(getActivity(), "tab_local");
        } else if (position == 1) {
            MobclickAgent.onEvent(getActivity(), "tab_download");
            reloadDownloads();
        }
        // Keeps the tab strip in step with the page when the page changes by a swipe or by
        // setCurrentItem.
        tab.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
