/*
 * Keeps a row of page dots in step with a ViewPager and can auto-advance the pager. Calls are
 * chained: bindView and bindMarkRes set the views and image resources, setRun turns auto-advance
 * on or off, then Build registers an adapter observer and a page listener and draws the dots. With
 * auto-advance on, Build also starts and stops a main-thread timer as the pager attaches to and
 * detaches from its window. fillDots rebuilds the dots whenever the data changes, and selectDot
 * marks the current one.
 */
package cn.jx.android.widget.viewpager;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Dots for a ViewPager: one ImageView per adapter page in the dots layout (rebuilt when the
 * adapter's data changes), the current page's dot in the selected image. With setRun(true) the
 * pager moves to the next page every 3 seconds while it is attached to a window.
 */
public class MarkPagerController {

    private static final long DELAY = 3000;

    private ViewPager mPager;
    private ViewGroup mDots;
    private int mSelRes;
    private int mUnselRes;
    private boolean isRun;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = mPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                // Wraps to the first page: with 4 pages, page 3 goes to (3 + 1) % 4 = 0.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            // Reposts itself even when there is nothing to move, so the timer keeps running until
            // a detach removes it.
            mHandler.postDelayed(this, DELAY);
        }
    };

    public MarkPagerController bindView(ViewPager pager, ViewGroup dots) {
        mPager = pager;
        mDots = dots;
        return this;
    }

    public MarkPagerController bindMarkRes(int selRes, int unselRes) {
        mSelRes = selRes;
        mUnselRes = unselRes;
        return this;
    }

    public MarkPagerController setRun(boolean run) {
        isRun = run;
        return this;
    }

    /**
     * Call after the pager's adapter is set.
     */
    public MarkPagerController Build() {
        PagerAdapter adapter = mPager.getAdapter();
        if (adapter != null) {
            // The observer is tied to the adapter the pager has now; an adapter set on the pager
            // later is not observed.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    fillDots();
                }
            });
        }
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        fillDots();
        if (isRun) {
            mPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    start();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    mHandler.removeCallbacks(mNext);
                }
            });
            // Build may run after the pager is already on screen, in which case no attach callback
            // will come, so the timer is started here as well.
            if (mPager.isAttachedToWindow()) {
                start();
            }
        }
        return this;
    }

    private void start() {
        // Removing first leaves a single pending tick when start runs both from here and from the
        // attach callback.
        mHandler.removeCallbacks(mNext);
        mHandler.postDelayed(mNext, DELAY);
    }

    private void fillDots() {
        mDots.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // 3dp on each side, in pixels, so neighbouring dots sit 6dp apart.
        int margin = (int) (3 * mDots.getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(mDots.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, 0, margin, 0);
            mDots.addView(dot, params);
        }
        // Also applied after each rebuild, since new dots start with no image.
        selectDot(mPager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < mDots.getChildCount(); i++) {
            ((ImageView) mDots.getChildAt(i)).setImageResource(i == position ? mSelRes : mUnselRes);
        }
    }
}
