/*
 * Checks the share screen, the copy action, the promotion and the about screen against the stub's
 * config row. The promotion test replaces the static AppConfig.musicApp. Each test instance
 * therefore records the value present when it is built, and restoreConfig puts it back afterwards,
 * keeping the forced change out of later tests. A private find helper locates views by their shown
 * text, which is how the install button and the promotion message are tapped.
 */
package com.lanterel.music.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanterel.music.AppTestBase;
import com.lanterel.music.R;
import com.lanterel.music.activity.AboutActivity;
import com.lanterel.music.activity.MusicActivity;
import com.lanterel.music.activity.ShareActivity;
import com.lanterel.music.activity.UserNotifyActivity;
import com.lanterel.music.application.AppConfig;
import com.lanterel.music.model.MusicApp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen, the promotion from the server's config row, the notice and the about screens. */
public class ShareScreensTest extends AppTestBase {
    /** shareContent of the stub's MusicApp row. */
    private static final String SHARE = "FreeMusic，一款免费下载的在线音乐app，海量歌曲随心听："
            + "https://play.google.com/store/apps/details?id=com.lanterel.music";

    /**
     * JUnit builds a new instance for each test, so this holds the config in place just before
     * that test runs.
     */
    private final MusicApp mDefaultConfig = AppConfig.musicApp;

    @After
    public void restoreConfig() {
        AppConfig.musicApp = mDefaultConfig;
    }

    @Test
    public void shareSendsTheServersTextToAnInstalledApp() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = ShareActivity.PACKAGE_NAME_QQ;
        // Only the package named ShareActivity.PACKAGE_NAME_QQ is installed, so its row gets
        // share_icon while the weixin row shows v2_weixin_wu.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        ShareActivity activity = open(ShareActivity.class, null);
        assertEquals(R.drawable.share_icon, iconOf(activity, R.id.iv_qq));
        assertEquals(R.drawable.v2_weixin_wu, iconOf(activity, R.id.iv_weixin));

        activity.findViewById(R.id.share_weixin).performClick();
        // Tapping the row of an app that isn't installed starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.share_qq).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.PACKAGE_NAME_QQ, sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(SHARE, sent.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.share_more).performClick();
        // The more button wraps the same send intent in a chooser, carried as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(SHARE, inner.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyPutsTheShareTextOnTheClipboard() throws Exception {
        ShareActivity activity = open(ShareActivity.class, null);
        activity.findViewById(R.id.iv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy is also confirmed with the playback_copied toast.
        assertEquals(activity.getString(R.string.playback_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionOpensItsStorePageAndItsNotice() throws Exception {
        // Lets pending answers arrive before the config is copied.
        idle();
        Gson gson = new Gson();
        // A Gson round trip yields a separate MusicApp with show set true, leaving the recorded
        // object as it was; the property names used must match Gson's names for the fields.
        JsonObject row = gson.toJsonTree(AppConfig.musicApp).getAsJsonObject();
        row.getAsJsonObject("musicWebSpreadID").addProperty("show", true);
        AppConfig.musicApp = gson.fromJson(row, MusicApp.class);
        // setup drives the activity through creation and resume, during which the promotion dialog
        // is expected.
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity activity = controller.get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("FreeMusic 网页版", shadowOf(dialog).getTitle().toString());
        // Tapping the install button must both close the dialog and start a view intent for the
        // store page.
        find(dialog.getWindow().getDecorView(), activity.getString(R.string.spread_app_install)).performClick();
        assertFalse(dialog.isShowing());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=com.lanterel.music"));

        // Brings the activity back to the foreground; the test then expects the latest popup
        // window to hold the promotion content.
        controller.pause().stop().restart().start().resume();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        find(popup, "FreeMusic 网页版上线啦，电脑上也能听歌。").performClick();
        Intent notice = shadowOf(activity).getNextStartedActivity();
        // The notice screen is started from the captured intent to see that it renders the message
        // as HTML: the bold span shows the markup was read rather than shown as text.
        Activity shown = Robolectric.buildActivity(UserNotifyActivity.class, notice).setup().get();
        TextView text = shown.findViewById(R.id.tv_text);
        assertEquals("FreeMusic 网页版上线啦，电脑上也能听歌。", text.getText().toString());
        StyleSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), StyleSpan.class);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
    }

    @Test
    public void aboutShowsItsTextAsHtml() {
        Activity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String text = ((TextView) activity.findViewById(R.id.tv_aboat)).getText().toString();
        // No '<' remains in the shown text, so the about text was rendered from HTML.
        assertTrue(text, text.startsWith("华语音乐") && text.contains("免责声明：") && !text.contains("<"));
    }

    private static int iconOf(Activity activity, int id) {
        // Compares drawables by the resource they were created from.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The view under root that shows the given text. */
    private static View find(View root, String text) {
        // Depth-first search for the first TextView, buttons included, whose text equals the given
        // string; null when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
