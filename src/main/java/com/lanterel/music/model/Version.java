/*
 * Maps one row of a Bmob table to the newest version code, its description, a force-update flag
 * and the package name, read through getters only.
 */
package com.lanterel.music.model;

import cn.bmob.v3.BmobObject;

/**
 * Bmob 表 Version 的一行：最新版本号、说明、是否强制更新、应用包名。
 */
public class Version extends BmobObject {
    private int version_code;
    private String version_desc;
    private boolean is_force;
    private String pageName;

    public int getVersion_code() { return version_code; }
    public String getVersion_desc() { return version_desc; }
    public boolean is_force() { return is_force; }
    public String getPageName() { return pageName; }
}
