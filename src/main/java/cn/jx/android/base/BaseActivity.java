/*
 * Base screen that, on create, registers itself with JXActivityManager, inflates the subclass's
 * layout, wires an optional back view to finish(), then hands over to initView; on destroy it
 * unregisters. Toolbar views are looked up by resource name at run time, so a layout without them
 * gets no back handler or title text.
 */
package cn.jx.android.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jx.android.base.manager.JXActivityManager;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();
    protected Context mContext;

    public abstract int initLayout();

    public abstract void initView(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registered before the layout is set, so getTopActivity already returns this screen while
        // initView runs.
        JXActivityManager.getInstance().addActivity(this);
        setContentView(initLayout());
        View left = findViewByName("tv_toolbar_left");
        if (left != null) {
            left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs last, so the content view and back handler exist when the subclass looks up its
        // views.
        initView(savedInstanceState);
    }

    /**
     * The title also shows in the layout's tv_toolbar_title, if it has one. Only an explicit
     * setTitle writes it, so a text the screen put there itself is kept otherwise.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        View view = findViewByName("tv_toolbar_title");
        if (view instanceof TextView) {
            ((TextView) view).setText(title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JXActivityManager.getInstance().removeActivity(this);
    }

    /**
     * Sets this activity as the click listener of each view found.
     */
    protected void addClickViews(int... ids) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                // Ids not in the layout are skipped; wired views call this class's onClick, which
                // does nothing until a subclass overrides it.
                view.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    private View findViewByName(String name) {
        int id = getResources().getIdentifier(name, "id", getPackageName());
        // getIdentifier returns 0 for a name that is not a defined id, mapped here to null.
        return id == 0 ? null : findViewById(id);
    }
}
