/*
 * Base screen for the app's activities. Overriding setContentView(int) means that as soon as a
 * layout is set, @Bind fields are bound, the optional toolbar views are found and wired, the
 * current title is written to the toolbar text view, and setupView() runs. onPostCreate then calls
 * setListener() once, so subclasses attach listeners only after their views exist. Shared helpers
 * copy text to the clipboard with a toast and load an interstitial ad that shows itself once
 * loaded.
 */
package com.lanterel.music.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanterel.music.R;
import com.lanterel.music.utils.ToastUtils;
import com.lanterel.music.utils.binding.ViewBinder;

/**
 * 基类：setContentView 后绑定 @Bind 字段、设置标题栏并调用 setupView()；onCreate 返回后调用一次 setListener()。
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Tied to the main looper, so runnables posted from any thread run on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Toolbar mToolBar;
    private TextView mTvTitle;
    private ImageView mIvRight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // initView can only run here, after the layout exists, because every lookup below reads
        // views from that layout.
        initView();
    }

    private void initView() {
        ViewBinder.bind(this);
        mToolBar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar is optional, so layouts without R.id.toolbar skip the action bar setup.
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            // 标题显示在 tv_toolbar_title 上（见 onTitleChanged）
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // These views may be missing from a layout, so every later use checks them for null.
        mTvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        mIvRight = (ImageView) findViewById(R.id.ib_toolbar_right);
        View left = findViewById(R.id.ib_toolbar_left);
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // This call is made by hand because mTvTitle was still null when any earlier title change
        // arrived. Without it, a title set before setContentView would never reach the toolbar
        // text.
        onTitleChanged(getTitle(), getTitleColor());
        // setupView runs last, so subclasses see bound fields and a ready toolbar.
        setupView();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate comes after onCreate has returned, so views set up in onCreate and
        // setupView are in place when subclasses attach listeners.
        setListener();
    }

    /** setContentView 之后调用，子类在这里初始化界面 */
    protected void setupView() {
    }

    /** onCreate 返回后调用一次，子类在这里设置监听 */
    protected void setListener() {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTvTitle != null) {
            mTvTitle.setText(title);
            // A color of 0 leaves the text view's own color as it is.
            if (color != 0) {
                mTvTitle.setTextColor(color);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow goes through onBackPressed, so subclass back handling applies
        // to it as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setLeftTitle(String title) {
        // setTitle reaches onTitleChanged, which puts the text on the toolbar title view.
        setTitle(title);
    }

    public void setRightIcon(int resId) {
        if (mIvRight != null) {
            mIvRight.setImageResource(resId);
            // The right icon becomes visible only once an image is given.
            mIvRight.setVisibility(View.VISIBLE);
        }
    }

    public void setRightClickListener(View.OnClickListener listener) {
        if (mIvRight != null) {
            mIvRight.setOnClickListener(listener);
        }
    }

    public void copyClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.show(R.string.playback_copied);
    }

    /** 插屏广告：加载完成就显示 */
    public void loadAD() {
        // A new ad object is built on each call. The listener holds the final local so it can show
        // that same ad.
        final InterstitialAd ad = new InterstitialAd(this);
        ad.setAdUnitId(getString(R.string.playback_ad_unit_id));
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown only if it reports itself loaded when the callback fires.
                if (ad.isLoaded()) {
                    ad.show();
                }
            }
        });
        ad.loadAd(new AdRequest.Builder().build());
    }
}
