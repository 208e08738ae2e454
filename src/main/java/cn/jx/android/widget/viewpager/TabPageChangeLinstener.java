/*
 * Keeps a tab row in step with a ViewPager: each selected page sets the selected state on the
 * matching tab child only, then slides an optional indicator under that tab. The scroll callbacks
 * do nothing, so the indicator jumps rather than following a swipe.
 */
package cn.jx.android.widget.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

/**
 * Marks the tab (child of tabGroup at the page's index) selected and moves the indicator under its
 * centre. Tab 0 is marked at construction.
 */
public class TabPageChangeLinstener implements ViewPager.OnPageChangeListener {

    private final ViewGroup mTabGroup;
    private final View mIndicator;

    public TabPageChangeLinstener(ViewGroup tabGroup, View indicator) {
        mTabGroup = tabGroup;
        mIndicator = indicator;
        selectTab(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void selectTab(final int position) {
        for (int i = 0; i < mTabGroup.getChildCount(); i++) {
            mTabGroup.getChildAt(i).setSelected(i == position);
        }
        if (mIndicator == null || position >= mTabGroup.getChildCount()) {
            return;
        }
        // Posted so that widths and window positions are read after layout, which may not have
        // happened yet at construction.
        mIndicator.post(new Runnable() {
            @Override
            public void run() {
                View tab = mTabGroup.getChildAt(position);
                int[] tabLoc = new int[2];
                int[] indicatorLoc = new int[2];
                tab.getLocationInWindow(tabLoc);
                mIndicator.getLocationInWindow(indicatorLoc);
                // base is where the indicator sits with no translation. For example, an
                // untranslated indicator at x 0 that is 20 px wide, under a tab at x 100 that is
                // 80 px wide, gives 100 + (80 − 20) / 2 − 0 = 130.
                float base = indicatorLoc[0] - mIndicator.getTranslationX();
                mIndicator.setTranslationX(tabLoc[0] + (tab.getWidth() - mIndicator.getWidth()) / 2f - base);
            }
        });
    }
}
