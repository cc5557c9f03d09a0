/*
 * Fills fields marked with Bind by finding the view whose id is bind.value() under a root view. It
 * scans the target's class and then each superclass, stopping at the first class whose name starts
 * with android., java. or javax.
 */
package com.lanterel.music.utils.binding;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 {@link Bind} 注解把 View 注入字段。只设置类型能接受所找到 View 的字段，其余保持原样。
 */
public class ViewBinder {

    public static void bind(Activity activity) {
        // The decor view is the root, so the layout must already be set when this runs.
        bind(activity, activity.getWindow().getDecorView());
    }

    public static void bind(Object target, View view) {
        Class<?> cls = target.getClass();
        while (cls != null && !isFrameworkClass(cls.getName())) {
            for (Field field : cls.getDeclaredFields()) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind == null) {
                    continue;
                }
                View found = view.findViewById(bind.value());
                // The isInstance check keeps field.set from failing on a field whose type can't
                // hold the found view.
                if (found == null || !field.getType().isInstance(found)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("无法绑定字段 " + field.getName(), e);
                }
            }
            cls = cls.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(String name) {
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }
}
