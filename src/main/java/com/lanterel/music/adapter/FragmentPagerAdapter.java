/*
 * Feeds a ViewPager with fragments, attaching them through the supplied FragmentManager instead of
 * building page views itself. instantiateItem adds a fragment to the container the first time and
 * only shows it afterwards, while destroyItem hides it. Fragments therefore stay attached to the
 * manager until remove or clear takes them out. getItemPosition returns POSITION_NONE, so each
 * notifyDataSetChanged makes the pager drop and request every page again. Titles live in a
 * separate list that never triggers a notification and is used only when its length matches the
 * fragment count.
 */
package com.lanterel.music.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentPagerAdapter extends PagerAdapter {
    /**
     * Public, so changes made directly on this list skip notifyDataSetChanged and the pager is not
     * told.
     */
    public List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titles = new ArrayList<>();
    /**
     * Every transaction here uses commitAllowingStateLoss, so changes made after the host saved
     * its state are still committed but may be lost on restore.
     */
    FragmentManager manager;

    public FragmentPagerAdapter(FragmentManager manager) {
        this.manager = manager;
    }

    public void add(Fragment fragment) {
        fragmentList.add(fragment);
        notifyDataSetChanged();
    }

    public void addAll(List<Fragment> fragments) {
        fragmentList.addAll(fragments);
        notifyDataSetChanged();
    }

    /**
     * Appending titles does not notify, so tab labels change only on the next
     * notifyDataSetChanged.
     */
    public void addTitles(List<String> titles) {
        this.titles.addAll(titles);
    }

    public void addTitle(String title) {
        titles.add(title);

    }

    public void remove(int index) {
        // An index at or past the size is ignored.
        if (index < fragmentList.size()) {
            Fragment fragment = fragmentList.get(index);
            // Only a fragment the manager holds needs a transaction; it is detached before it
            // leaves the list.
            if (fragment.isAdded()) {
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                transaction.commitAllowingStateLoss();
            }

            fragmentList.remove(index);
            // Because getItemPosition reports POSITION_NONE, the pager rebuilds all pages, and
            // later fragments move down one position.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Matches a pager child to the fragment whose root view it is.
        return view == ((Fragment) o).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragmentList.get(position);
        FragmentTransaction transaction = manager.beginTransaction();
        // On the first call the fragment is added into container.getId(); after destroyItem has
        // hidden it, it is shown again instead of being added twice.
        if (!fragment.isAdded()) {
            transaction.add(container.getId(), fragment);
        } else {
            transaction.show(fragment);
        }

        transaction.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After remove or clear the position may no longer index this fragment, so the one passed
        // in is hidden, and only while it is still added.
        Fragment fragment = (Fragment) object;
        if (fragment.isAdded()) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void clear(){
        // One transaction detaches every added fragment, and then the list is emptied.
        FragmentTransaction transaction = manager.beginTransaction();
        for(Fragment fragment:fragmentList){
            if(fragment.isAdded()){
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        fragmentList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so any notifyDataSetChanged makes the pager destroy and
        // re-instantiate each current page.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: 3 fragments with 3 titles gives titles.get(position). 3 fragments with 2
        // titles, or no titles at all, falls back to PagerAdapter's default, which is null.
        return titles.size() > 0 && titles.size() == fragmentList.size() ? titles.get(position):super.getPageTitle(position);
    }
}
