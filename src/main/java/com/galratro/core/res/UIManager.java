/*
 * Resolves resources by name at run time through Resources.getIdentifier in the app's own package,
 * so callers work with string names instead of generated constants.
 */
package com.galratro.core.res;

import android.content.Context;

/**
 * 按名字查找应用包里的资源 id，找不到时为 0。
 */
public class UIManager {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getID(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup uses context.getPackageName(), so each resource must exist in the host app's
        // package under exactly the given name.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
