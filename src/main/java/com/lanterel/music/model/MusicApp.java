/*
 * The field initializers serve as defaults until a server row replaces them. The getters for the
 * update text and the spread fall back to an empty string and a fresh hidden Spread when the row
 * leaves those fields null. good starts true and forceDownloadGp starts false.
 */
package com.lanterel.music.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob 表 MusicApp 的一行：服务器下发的应用配置。行到达前用这里的默认值。
 */
public class MusicApp extends BmobObject {
    private String shareContent = "我在用 FreeMusic 听歌，海量歌曲免费畅听下载，快来试试吧！";
    private boolean forceDownloadGp = false;
    private String newAppSpreadIDGp = "com.lanterel.music";
    private String newAppUpadateInfoGp = "";
    private Spread musicWebSpreadID = new Spread();
    private boolean good = true;

    public String getShareContent() { return shareContent; }
    public boolean isForceDownloadGp() { return forceDownloadGp; }
    public String getNewAppSpreadIDGp() { return newAppSpreadIDGp; }
    public String getNewAppUpdateInfoGp() { return newAppUpadateInfoGp == null ? "" : newAppUpadateInfoGp; }
    public Spread getMusicWebSpreadID() { return musicWebSpreadID == null ? new Spread() : musicWebSpreadID; }
    public boolean isGood() { return good; }

    /** 推广：show 为真时展示；id 是应用商店包名，msg 是通知内容（HTML）。 */
    public static class Spread {
        /**
         * show defaults to false, so an empty Spread, including the getter's fallback, displays
         * nothing.
         */
        private boolean show;
        private String id;
        private String title;
        private String msg;

        public boolean isShow() { return show; }
        public String getId() { return id; }
        public String getTitle() { return title; }
        public String getMsg() { return msg; }
    }
}
