/*
 * Tracks SDK Activities in opening order through weak references, so the list never keeps a closed
 * screen alive. Push appends to the end, removal scans the whole list, and pop walks back from the
 * end.
 */
package com.galratro.core.manager;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * SDK 打开的界面，BaseActivity 创建时入栈，销毁时出栈。
 */
public class SdkActivityStackManager {

    private static final SdkActivityStackManager sInstance = new SdkActivityStackManager();

    /**
     * Weak references let a destroyed Activity be collected even before it is removed here.
     */
    private final LinkedList<WeakReference<Activity>> mActivityStack = new LinkedList<>();

    public static SdkActivityStackManager getInstance() {
        return sInstance;
    }

    public synchronized void pushActivity(Activity activity) {
        mActivityStack.add(new WeakReference<>(activity));
    }

    public synchronized void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = mActivityStack.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            // Also drops entries whose Activity has already been collected, so every removal
            // prunes stale references.
            if (item == null || item == activity) {
                iterator.remove();
            }
        }
    }

    /**
     * 取出最新打开且还没关闭的界面，没有时返回 null
     */
    public synchronized WeakReference<Activity> popActivity() {
        while (!mActivityStack.isEmpty()) {
            // Entries for collected or finishing Activities are discarded during the search, not
            // returned.
            WeakReference<Activity> reference = mActivityStack.removeLast();
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                return reference;
            }
        }
        return null;
    }
}
