/*
 * Shows six online music pages in a ViewPager under a scrollable TabLayout. init builds the page
 * titles and page fragments in matching order, gives them to a FragmentPagerAdapter backed by the
 * child fragment manager, and links the tabs to the pager. When a page is selected, onPageSelected
 * reports an analytics event for its position and selects the matching tab. toViewPageItem lets
 * other code move to a page by index. init reads the bound tab and vp fields, so it must run after
 * they are bound.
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

public class OnlineMusicFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    @Bind(R.id.tab)
    private TabLayout tab;
    @Bind(R.id.vp)
    private ViewPager vp;
    private FragmentPagerAdapter adapter;
    /**
     * init only appends to fragments and titles, so running it again on the same instance would
     * add six more entries to each list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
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
        vp.addOnPageChangeListener(this);
        // titles and fragments are paired by index, so both lists must keep the same order.
        // onPageSelected also expects positions 0 to 5 to follow this order.
        titles.add(getResources().getString(R.string.title_home));
        titles.add(getResources().getString(R.string.title_today));
        titles.add(getResources().getString(R.string.title_song_list));
        titles.add(getResources().getString(R.string.title_artist));
        titles.add(getResources().getString(R.string.play_list));
        titles.add(getResources().getString(R.string.title_mv));
        fragments.add(new HomeFragment());
        fragments.add(new TodayRecommendFragment());
        fragments.add(new SongListFragment());
        fragments.add(new ArtistListFragment());
        fragments.add(new PlaylistFragment());
        fragments.add(new YinYueMVFragment());
        // The child fragment manager makes the six pages children of this fragment rather than of
        // the activity.
        adapter=new FragmentPagerAdapter(getChildFragmentManager());
        adapter.addAll(fragments);
        adapter.addTitles(titles);
        vp.setAdapter(adapter);
        // Scrollable mode lets the six tabs run wider than the screen instead of being squeezed to
        // fit.
        tab.setTabMode(TabLayout.MODE_SCROLLABLE);
        tab.setupWithViewPager(vp);
        tab.setTabsFromPagerAdapter(adapter);
    }

    /**
     * Left empty because the page listener is attached in init.
     */
    @Override
    protected void setListener() {

    }

    /**
     * 跳转到对应Item
     */
    public void toViewPageItem(int position){
        // position must be 0 to 5. getTabAt returns null past the last tab, and select() would then
        // throw.
        vp.setCurrentItem(position);
        tab.getTabAt(position).select();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_online_music;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each position from 0 to 5 maps to its own analytics event id. Both a swipe and a
        // toViewPageItem call that changes the page arrive here.
        if (position==0){
            MobclickAgent.onEvent(getActivity(), "tab_home");
        }else if (position==1){
            MobclickAgent.onEvent(getActivity(), "tab_today");
        }else if (position==2){
            MobclickAgent.onEvent(getActivity(), "tab_song_list");
        }else if (position==3){
            MobclickAgent.onEvent(getActivity(), "tab_artist");
        }else if (position==4){
            MobclickAgent.onEvent(getActivity(), "tab_play_list");
        }else if (position==5){
            MobclickAgent.onEvent(getActivity(), "tab_mv");
        }
        // Positions past 5 record no analytics event but still select their tab.
        tab.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
