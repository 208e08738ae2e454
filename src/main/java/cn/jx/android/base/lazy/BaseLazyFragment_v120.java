/*
 * Fragment base that defers view setup. onCreateView inflates the subclass's layout, onViewCreated
 * stores the saved state, and the first onResume afterwards calls initView with it. isViewInit
 * guards that call and is reset in onDestroyView, so a fragment whose view is torn down and
 * recreated initialises again on its next resume.
 */
package cn.jx.android.base.lazy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * initView runs once per created view, the first time the fragment is resumed (with
 * BaseLazyFragmentPagerAdapter only the current page is resumed).
 */
public abstract class BaseLazyFragment_v120 extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    private boolean isViewInit = false;
    private Bundle mSavedInstanceState;

    public abstract int initLayout();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(initLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before initView runs, so later resumes, such as returning from another
        // screen, do not repeat it.
        if (!isViewInit && getView() != null) {
            isViewInit = true;
            initView(mSavedInstanceState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewInit = false;
    }

    /**
     * Sets this fragment as the click listener of each view found in its view.
     */
    protected void addClickViews(int... ids) {
        // Before a view is created or after onDestroyView there is no root, so nothing is wired.
        View root = getView();
        if (root == null) {
            return;
        }
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }
}
