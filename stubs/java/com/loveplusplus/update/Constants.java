// Stand-in for the constants of the outside update module (com.loveplusplus.update.Constants),
// which is not available here. Only the QQ music stream key is used; the stub server ignores it.
package com.loveplusplus.update;

/**
 * 更新模块的常量替身。
 */
public class Constants {
    /** QQ 音乐流地址的 vkey 参数。 */
    public static final String TENCENT_VKEY = "5A1F3C0B9E7D4A62B8C0D1E2F3A4B5C6";
}
