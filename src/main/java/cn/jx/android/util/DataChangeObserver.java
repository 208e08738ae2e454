package cn.jx.android.util;

/**
 * Callback for a changed value.
 */
public interface DataChangeObserver<T> {
    /**
     * Gets the value after the change.
     */
    void onDataChanged(T t);
}
