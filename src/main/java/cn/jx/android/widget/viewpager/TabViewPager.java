package cn.jx.android.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager for tab pages: swiping is off, pages change only through setCurrentItem.
 */
public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }

    public TabViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting leaves every touch to the page's children.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches reaching the pager are declined, so no drag starts.
        return false;
    }
}
