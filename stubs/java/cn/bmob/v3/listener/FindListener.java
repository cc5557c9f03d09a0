// Stand-in for the Bmob Android SDK's query callback (cn.bmob.v3.listener.FindListener).
package cn.bmob.v3.listener;

import java.util.List;

import cn.bmob.v3.exception.BmobException;

/**
 * 查询结果，在主线程回调；成功时 e 为 null。行类型由子类的泛型参数决定。
 */
public abstract class FindListener<T> {
    public abstract void done(List<T> list, BmobException e);
}
