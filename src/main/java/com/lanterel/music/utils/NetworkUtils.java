/*
 * Checks the active network through ConnectivityManager. It either gates an action on a connected
 * Wi-Fi or mobile link, or only reports whether any link is connected.
 */
package com.lanterel.music.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanterel.music.R;
import com.lanterel.music.listener.CheckNetListener;

/**
 * 网络状态检查。
 */
public class NetworkUtils {

    /** 有 Wi-Fi 或移动数据连接时调用 listener.next()，否则提示网络不可用。 */
    public static void checkWifiAndMobile(Context context, CheckNetListener listener) {
        NetworkInfo info = getActiveNetwork(context);
        // Other network types, such as Ethernet, count as unavailable here even when connected.
        if (info != null && info.isConnected() && (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_MOBILE)) {
            listener.next();
        } else {
            ToastUtils.show(R.string.toast_network_unavailable);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
