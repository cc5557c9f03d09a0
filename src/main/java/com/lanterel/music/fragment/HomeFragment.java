/*
 * Home screen of shortcut buttons: search opens SearchMusicActivity, local and download both open
 * LocalMusicActivity with a download_tab flag, and the rest switch the parent fragment's pager to
 * a page. setListener routes all seven bound views to the single onClick, which dispatches on the
 * view id.
 */
package com.lanterel.music.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanterel.music.R;
import com.lanterel.music.activity.LocalMusicActivity;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.utils.binding.Bind;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    @Bind(R.id.home_search)
    private View home_search;
    @Bind(R.id.home_download)
    private View home_download;
    @Bind(R.id.home_local)
    private View home_local;
    @Bind(R.id.home_tuijian)
    private View home_tuijian;
    @Bind(R.id.home_bangdan)
    private View home_bangdan;
    @Bind(R.id.home_gedan)
    private View home_gedan;
    @Bind(R.id.home_mv)
    private View home_mv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void init() {

    }

    @Override
    protected void setListener() {
        home_search.setOnClickListener(this);
        home_download.setOnClickListener(this);
        home_local.setOnClickListener(this);
        home_tuijian.setOnClickListener(this);
        home_bangdan.setOnClickListener(this);
        home_gedan.setOnClickListener(this);
        home_mv.setOnClickListener(this);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_home;
    }

    @Override
    public void onClick(View v) {
        // The pager cases cast getParentFragment to OnlineMusicFragment, so this fragment must be
        // a child of one; another parent throws ClassCastException, and a missing parent gives
        // NullPointerException at toViewPageItem.
        switch (v.getId()) {
            case R.id.home_bangdan: {
                OnlineMusicFragment fragment = (OnlineMusicFragment) getParentFragment();
                // Page indices 1 to 5 must match the page order in the parent's pager.
                fragment.toViewPageItem(4);
                break;
            }
            case R.id.home_download: {
                Intent intent = new Intent(getActivity(), LocalMusicActivity.class);
                Bundle bundle = new Bundle();
                // The download shortcut sets download_tab to true; LocalMusicFragment reads a
                // download_tab boolean from its arguments and opens its second page when it is
                // true.
                bundle.putBoolean("download_tab", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.home_gedan: {
                OnlineMusicFragment fragment = (OnlineMusicFragment) getParentFragment();
                fragment.toViewPageItem(2);
                break;
            }
            case R.id.home_local: {
                Intent intent = new Intent(getActivity(), LocalMusicActivity.class);
                Bundle bundle = new Bundle();
                // The local shortcut sets the same key, but to false.
                bundle.putBoolean("download_tab", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.home_mv: {
                OnlineMusicFragment fragment = (OnlineMusicFragment) getParentFragment();
                fragment.toViewPageItem(5);
                break;
            }
            case R.id.home_search: {
                startActivity(new Intent(getActivity(), SearchMusicActivity.class));
                break;
            }
            // Targets page 1; gedan, bangdan and mv above use pages 2, 4 and 5, and no shortcut
            // here goes to page 3.
            case R.id.home_tuijian:
                OnlineMusicFragment fragment = (OnlineMusicFragment) getParentFragment();
                fragment.toViewPageItem(1);
                break;
            default:
                break;
        }
    }
}
