package cn.jx.android.widget;

import java.util.List;

/**
 * A list adapter's data; null lists are treated as empty.
 */
public interface IDataAdapter<T> {
    List<T> getData();

    void setNewData(List<T> data);

    /**
     * Appends after the current items. A null list appends nothing.
     */
    void addData(List<T> data);
}
