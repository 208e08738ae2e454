package cn.jx.android.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, in the order they were created (BaseActivity adds and removes itself).
 */
public class JXActivityManager {

    private static JXActivityManager instance;

    /**
     * Changed from activity lifecycle callbacks; the list has no locking of its own.
     */
    private final List<Activity> activityList = new ArrayList<>();

    public static JXActivityManager getInstance() {
        if (instance == null) {
            synchronized (JXActivityManager.class) {
                if (instance == null) {
                    instance = new JXActivityManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        // Removes the first equal entry; nothing happens when the activity is absent.
        activityList.remove(activity);
    }

    /**
     * The most recently created live activity, or null.
     */
    public Activity getTopActivity() {
        return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
    }

    /**
     * Finishes every live instance of that class.
     */
    public void finishActivity(Class<?> cls) {
        // Iterates a copy, so changes to the list during the loop cannot break the iteration.
        for (Activity activity : new ArrayList<>(activityList)) {
            // Exact class match: subclasses of cls are not finished.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }
}
