package com.lanterel.music.utils.proguard;

/**
 * 继承该接口都不被混淆
 */
public interface NoProGuard {

}
