/*
 * Pager adapter over fragments. addFragment hands each fragment to the base class's add, in call
 * order.
 */
package com.lanterel.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * 页面适配器：即 FragmentPagerAdapter，addFragment 依次添加页面。
 */
public class FragmentAdapter extends FragmentPagerAdapter {

    public FragmentAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFragment(Fragment fragment) {
        add(fragment);
    }
}
