/*
 * Shows the promotion described by AppConfig.musicApp.getMusicWebSpreadID(), either as an
 * AlertDialog or as a popup at the bottom of a window. Both entry points return at once when
 * spread.isShow() is false. Otherwise they build the same vertical layout through createContent,
 * passing the dismiss method of their own container. Each tap in that layout closes the container
 * before leaving: the message opens UserNotifyActivity with the raw message as the "msg" extra,
 * and the install button passes spread.getId() to AppStore.toGooglePlay.
 */
package com.lanterel.music.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanterel.music.R;
import com.lanterel.music.activity.UserNotifyActivity;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.model.MusicApp;

import org.apache.commons.lang3.StringUtils;

/**
 * 服务端配置（AppConfig.musicApp.getMusicWebSpreadID()）所指的推广：点文字看完整通知，点按钮去商店页。
 */
public class SpreadApp {

    /** 推广开启时弹出对话框。 */
    public static void initSpreadApp(Activity activity) {
        MusicApp.Spread spread = AppConfig.musicApp.getMusicWebSpreadID();
        if (!spread.isShow()) {
            return;
        }
        // The dialog is created before its content so that dialog::dismiss exists to hand to
        // createContent.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(spread.getTitle()).create();
        dialog.setView(createContent(activity, spread, dialog::dismiss));
        dialog.show();
    }

    /** 推广开启时在 anchor 所在窗口底部弹出小浮层。 */
    public static void spreadAppShow(Activity activity, View anchor) {
        MusicApp.Spread spread = AppConfig.musicApp.getMusicWebSpreadID();
        // Nothing is shown for an activity that is already finishing.
        if (!spread.isShow() || activity.isFinishing()) {
            return;
        }
        final PopupWindow popup = new PopupWindow(activity);
        View content = createContent(activity, spread, popup::dismiss);
        // The popup's own background is transparent, so the content paints the white.
        content.setBackgroundColor(Color.WHITE);
        popup.setContentView(content);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Placed at the bottom of the anchor's window and raised 56 dp from that edge.
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, ScreenUtils.dp2px(56));
    }

    /** 文字（点击打开 UserNotifyActivity）加下载按钮（有商店包名时）。点击后 dismiss 关闭外层。 */
    private static View createContent(final Activity activity, final MusicApp.Spread spread, final Runnable dismiss) {
        int padding = ScreenUtils.dp2px(16);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        // A null message becomes empty, so Html.fromHtml and the "msg" extra never receive null.
        final String msg = spread.getMsg() == null ? "" : spread.getMsg();
        TextView text = new TextView(activity);
        text.setText(Html.fromHtml(msg));
        // Only three lines show here; the notice screen receives the whole message.
        text.setMaxLines(3);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss.run();
                Intent intent = new Intent(activity, UserNotifyActivity.class);
                intent.putExtra("msg", msg);
                activity.startActivity(intent);
            }
        });
        layout.addView(text);

        // Without a non-blank store id there is no install button, only the text.
        if (StringUtils.isNotBlank(spread.getId())) {
            Button button = new Button(activity);
            button.setText(R.string.spread_app_install);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss.run();
                    AppStore.toGooglePlay(activity, spread.getId());
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            layout.addView(button, params);
        }
        return layout;
    }
}
