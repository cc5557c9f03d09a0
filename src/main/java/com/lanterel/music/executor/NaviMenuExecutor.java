/*
 * Dispatches side-menu item ids to actions on the given MusicActivity: starting activities,
 * opening the store page, or showing the sleep timer list. The timer dialog maps each row to a
 * minute count from a parallel integer array and hands that count to the running PlayService.
 */
package com.lanterel.music.executor;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.lanterel.music.R;
import com.lanterel.music.activity.AboutActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.MySongListActivity;
import com.lanterel.music.activity.ShareActivity;
import com.lanterel.music.application.MusicApplication;
import com.lanterel.music.service.PlayService;
import com.lanterel.music.utils.AppStore;
import com.lanterel.music.utils.ToastUtils;

/**
 * 侧边导航菜单的点击处理：我的歌单、定时停止播放、评分、分享、关于。
 */
public class NaviMenuExecutor {

    /**
     * Returns true for each of the five handled ids so the caller treats the tap as consumed, and
     * false for any other id.
     */
    public static boolean onNavigationItemSelected(MenuItem item, MusicActivity activity) {
        switch (item.getItemId()) {
            case R.id.action_my_song_list:
                activity.startActivity(new Intent(activity, MySongListActivity.class));
                return true;
            case R.id.action_timer:
                timerDialog(activity);
                return true;
            case R.id.action_score:
                // Opens the store listing for this app's own package name.
                AppStore.toGooglePlay(activity, activity.getPackageName());
                return true;
            case R.id.action_share:
                activity.startActivity(new Intent(activity, ShareActivity.class));
                return true;
            case R.id.action_about:
                activity.startActivity(new Intent(activity, AboutActivity.class));
                return true;
            default:
                return false;
        }
    }

    /** 选择分钟数后开启（0 为关闭）播放服务的定时停止。 */
    private static void timerDialog(MusicActivity activity) {
        // The array is read before the dialog opens. navi_timer_items and navi_timer_minutes must
        // have the same length and order, because the tapped row index picks the minute value.
        final int[] minutes = activity.getResources().getIntArray(R.array.navi_timer_minutes);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.menu_timer)
                .setItems(R.array.navi_timer_items, (dialog, which) -> {
                    PlayService service = MusicApplication.getPlayService();
                    // If the service is not running, the tap does nothing, not even a toast.
                    if (service == null) {
                        return;
                    }
                    // Minutes become milliseconds, and 1000L keeps the product a long; for
                    // example, 30 gives 30*60*1000 = 1,800,000 ms.
                    service.startQuitTimer(minutes[which] * 60 * 1000L);
                    // A count of 0 reports the timer as off; any positive count is shown in the
                    // toast.
                    if (minutes[which] > 0) {
                        ToastUtils.show(activity.getString(R.string.navi_timer_on, minutes[which]));
                    } else {
                        ToastUtils.show(R.string.navi_timer_off);
                    }
                })
                .show();
    }
}
