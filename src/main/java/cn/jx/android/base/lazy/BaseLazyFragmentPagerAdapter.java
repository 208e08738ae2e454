/*
 * Pager adapter over a fixed list of fragments, page i being fragments.get(i).
 */
package cn.jx.android.base.lazy;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Only the current page is resumed, so BaseLazyFragment_v120 pages initialise when first shown.
 */
public class BaseLazyFragmentPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public BaseLazyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // This behaviour keeps off-screen pages from being resumed, which lets lazy pages defer
        // initView until shown.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Stored by reference, so getCount follows the list's size.
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
