/*
 * Runs the four search sources against a stub catalogue with more songs, and checks that a result
 * list scrolled to its end loads its second page. The class's setup replaces the shared server
 * with its own, and the teardown stops it and starts the shared one again.
 */
package com.lanterel.music.search;

import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanterel.music.AppHost;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.SearchMusicActivity;
import com.lanterel.music.stub.StubServer;
import com.lanterel.music.widget.AutoLoadListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Load more needs an artist with more songs than a page (20) holds; the shared catalogue has at most four
 * an artist, so this class runs the stub server on a copy of it where 林晓风 has 22 more.
 */
public class SearchLoadMoreTest extends AppTestBase {
    private static StubServer sServer;

    @BeforeClass
    public static void biggerCatalogue() throws Exception {
        // Each copy of the first song keeps every other field and gets an id from 2001 to 2022 and
        // the title 晚风 1 to 晚风 22.
        sServer = startStubsWith(data -> {
            JsonArray songs = data.getAsJsonArray("songs");
            for (int i = 1; i <= 22; i++) {
                JsonObject song = songs.get(0).getAsJsonObject().deepCopy();
                song.addProperty("id", 2000 + i);
                song.addProperty("title", "晚风 " + i);
                songs.add(song);
            }
        });
    }

    @AfterClass
    public static void sharedCatalogue() throws Exception {
        // Stops this class's server first; startStubs then points the proxy back at the shared
        // one.
        sServer.stop();
        AppHost.startStubs();
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageInEachSource() throws Exception {
        SearchMusicActivity activity = open(SearchMusicActivity.class, null);
        SearchTest.search(activity, "林晓风");
        for (Object[] e : SearchTest.ENGINES) {
            AutoLoadListView list = (AutoLoadListView) SearchTest.engine(activity, (int) e[0], (Class<?>) e[1]);
            // Unwraps the header and footer adapter so that counts cover result rows only.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            assertEquals(e[1].toString(), 20, rows.getCount());
            // Selecting the last row and then reporting the idle scroll state lets
            // AutoLoadListView ask for the next page.
            list.setSelection(list.getHeaderViewsCount() + rows.getCount() - 1);
            idle();
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            idle();
            // 20 rows plus the second page's 6 make 26, and row 25, the last, is the final copy,
            // 晚风 22.
            assertEquals(e[1].toString(), 26, rows.getCount());
            assertEquals("晚风 22", ((TextView) rows.getView(25, null, list).findViewById(R.id.tv_title)).getText().toString());
        }
    }
}
