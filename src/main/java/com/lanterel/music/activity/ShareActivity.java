/*
 * Shows a share screen with a row each for QQ, WeChat, Twitter, Weibo and Facebook, plus a system
 * chooser entry and a copy button, all using the text from AppConfig.musicApp.getShareContent().
 * onCreate finds the views, fills mPlatforms with the activity to target in each app, and swaps
 * icons for apps that are not installed. A platform click first checks that the package is
 * installed, then sends ACTION_SEND straight to the mapped activity.
 */
package com.lanterel.music.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanterel.music.R;
import com.lanterel.music.application.AppConfig;

import java.util.HashMap;

/**
 * 分享界面
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

  // qq的包名
  public static final String PACKAGE_NAME_QQ = "com.tencent.mobileqq";
  // 微信的
  public static final String PACKAGE_NAME_WX = "com.tencent.mm";
  // 微博的
  public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
  // facebook
  public static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
  // twitter
  public static final String PACKAGE_NAME_TWITTER = "com.twitter.android";

  /**
   * Clickable rows, one per platform plus the chooser row, each bound to onClick in setListener.
   */
  private LinearLayout mShareQQ;
  private LinearLayout mShareWeixin;
  private LinearLayout mShareTwitter;
  private LinearLayout mShareWeibo;
  private LinearLayout mShareFacebook;
  private LinearLayout mShareMore;
  /**
   * Icons replaced by initIcon when the matching app is missing; mSharePrompt is the copy button,
   * handled under its id iv_copy.
   */
  private ImageView mShareIconQQ;
  private ImageView mShareIconWeixin;
  private ImageView mShareIconTwitter;
  private ImageView mShareIconWeibo;
  private ImageView mShareIconFacebook;
  private ImageView mSharePrompt;
  /**
   * Maps each package name to the activity class that openShare targets; filled once in
   * initPlatforms.
   */
  private HashMap<String, String> mPlatforms = new HashMap<>();

  /**
   * initView must run before initIcon, which sets images on the views it finds; setListener also
   * dereferences these views.
   */
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share);
    setTitle("分享");
    initView();
    initPlatforms();
    initIcon();
  }

  private void initView() {
    mShareQQ = (LinearLayout) findViewById(R.id.share_qq);
    mShareWeixin = (LinearLayout) findViewById(R.id.share_weixin);
    mShareTwitter = (LinearLayout) findViewById(R.id.share_twitter);
    mShareWeibo = (LinearLayout) findViewById(R.id.share_weibo);
    mShareFacebook = (LinearLayout) findViewById(R.id.share_facebook);
    mShareMore = (LinearLayout) findViewById(R.id.share_more);
    mShareIconQQ = (ImageView) findViewById(R.id.iv_qq);
    mShareIconWeixin = (ImageView) findViewById(R.id.iv_weixin);
    mShareIconTwitter = (ImageView) findViewById(R.id.iv_twitter);
    mShareIconWeibo = (ImageView) findViewById(R.id.iv_weibo);
    mShareIconFacebook = (ImageView) findViewById(R.id.iv_facebook);
    mSharePrompt = (ImageView) findViewById(R.id.iv_copy);
  }

  @Override protected void setListener() {
    super.setListener();
    mShareQQ.setOnClickListener(this);
    mShareWeixin.setOnClickListener(this);
    mShareTwitter.setOnClickListener(this);
    mShareWeibo.setOnClickListener(this);
    mShareFacebook.setOnClickListener(this);
    mShareMore.setOnClickListener(this);
    mSharePrompt.setOnClickListener(this);
  }

  /**
   * Each platform row is checked first because openShare builds an explicit component. When the
   * app is absent the click is ignored without any message.
   */
  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.share_qq:
        if (isInstallShareApp(PACKAGE_NAME_QQ)) {
          openShare(PACKAGE_NAME_QQ);
        }
        break;
      case R.id.share_weixin:
        if (isInstallShareApp(PACKAGE_NAME_WX)) {
          openShare(PACKAGE_NAME_WX);
        }
        break;
      case R.id.share_twitter:
        if (isInstallShareApp(PACKAGE_NAME_TWITTER)) {
          openShare(PACKAGE_NAME_TWITTER);
        }
        break;
      case R.id.share_weibo:
        if (isInstallShareApp(PACKAGE_NAME_WEIBO)) {
          openShare(PACKAGE_NAME_WEIBO);
        }
        break;
      case R.id.share_facebook:
        if (isInstallShareApp(PACKAGE_NAME_FACEBOOK)) {
          openShare(PACKAGE_NAME_FACEBOOK);
        }
        break;
      case R.id.share_more:
        // The system chooser offers every app that accepts plain text, not only the five listed.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, AppConfig.musicApp.getShareContent());
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享"));
        break;
      case R.id.iv_copy:
          /*要复制的文字*/
        copyClipboard(AppConfig.musicApp.getShareContent());
        break;
    }
  }

  /**
   * 打开分享
   */
  private void openShare(String packageName) {
    // Targets one named activity in the other app. The package needs an entry in mPlatforms, or
    // the class name passed here is null.
    ComponentName component = new ComponentName(packageName, mPlatforms.get(packageName));
    Intent intent = new Intent();
    intent.setComponent(component);
    intent.setAction(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, AppConfig.musicApp.getShareContent());
    startActivity(intent);
  }

  /**
   * getPackageInfo throws when the package is not installed; the catch turns this, and any other
   * failure, into false.
   */
  public boolean isInstallShareApp(String packName) {
    boolean isInstall = false;
    try {
      PackageManager pm = getPackageManager();
      PackageInfo info = pm.getPackageInfo(packName, 0);
      if (info != null) {
        isInstall = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return isInstall;
  }

  private void initPlatforms() {
    // Each value must be an exact activity class inside that app, or the explicit intent in
    // openShare cannot be resolved even though the install check passed.
    mPlatforms.put(PACKAGE_NAME_WEIBO, "com.sina.weibo.composerinde.ComposerDispatchActivity");
    mPlatforms.put(PACKAGE_NAME_WX, "com.tencent.mm.ui.tools.ShareImgUI");
    mPlatforms.put(PACKAGE_NAME_QQ, "com.tencent.mobileqq.activity.JumpActivity");
    mPlatforms.put(PACKAGE_NAME_FACEBOOK,"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
    mPlatforms.put(PACKAGE_NAME_TWITTER,"com.twitter.app.dm.DMActivity");
  }

  /**
   * 如果没有找到对应的，就讲图标讲未安装的图标，换成导航
   */
  private void initIcon() {
    // The install check runs only at creation, so an app installed while this screen is open keeps
    // its alternate icon until the activity is recreated.
    if (!isInstallShareApp(PACKAGE_NAME_FACEBOOK)) {
      mShareIconFacebook.setImageResource(R.drawable.v2_facebook_wu);
    }
    if (!isInstallShareApp(PACKAGE_NAME_TWITTER)) {
      mShareIconTwitter.setImageResource(R.drawable.v2_twitter_wu);
    }
    if (!isInstallShareApp(PACKAGE_NAME_QQ)) {
      mShareIconQQ.setImageResource(R.drawable.v2_qq_wu);
    }
    if (!isInstallShareApp(PACKAGE_NAME_WX)) {
      mShareIconWeixin.setImageResource(R.drawable.v2_weixin_wu);
    }
    if (!isInstallShareApp(PACKAGE_NAME_WEIBO)) {
      mShareIconWeibo.setImageResource(R.drawable.v2_weibo_wu);
    }
  }
}
