/*
 * A PagerAdapter over an owned item list, where each page is the View returned by onBindView; that
 * View is added to the container and also used as the page's key object. Because getItemPosition
 * always answers POSITION_NONE, every notifyDataSetChanged makes ViewPager destroy and recreate
 * all live pages.
 */
package cn.jx.android.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One view per page from onBindView. Pages are rebuilt on setNewData.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    private final List<T> mData = new ArrayList<>();

    /**
     * data is null when position is past the data (getCount overridden).
     */
    public abstract View onBindView(ViewGroup container, T data, int position);

    public List<T> getData() {
        return mData;
    }

    public void setNewData(List<T> data) {
        // The list is copied before clear, so passing getData() back in does not empty it first.
        List<T> newData = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        mData.clear();
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This matches because instantiateItem returns the page View itself as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = onBindView(container, position < mData.size() ? mData.get(position) : null, position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
