/*
 * Starts the main activity against the stub services and checks its first screen. It checks the
 * play service, the pager on page 0, and six tabs with their titles in order. It also expects the
 * text 在线音乐 somewhere in the window.
 */
package com.lanterel.music;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.application.MusicApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void startsOnTheOnlinePageWithItsTabs() throws Exception {
        // The base class's setup must have made mService the application's play service.
        assertSame(mService, MusicApplication.getPlayService());
        MusicActivity activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        // Lets answers from the stubs arrive before the views are read.
        idle();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        TabLayout tabs = activity.findViewById(R.id.tab);
        assertEquals(6, tabs.getTabCount());
        String[] titles = {"首页", "今日推荐", "歌单", "歌手", "排行榜", "MV"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
        assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("在线音乐"));
    }
}
