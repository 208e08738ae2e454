/*
 * A ViewPager with only the two standard constructors, for creation in code or inflation from XML,
 * and no behaviour of its own.
 */
package cn.jx.android.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class JXViewPager extends ViewPager {

    public JXViewPager(Context context) {
        super(context);
    }

    public JXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
