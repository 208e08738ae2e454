package cn.jx.android.base.mvvm;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.jx.android.net.APISubscriber;
import cn.jx.android.net.LiveSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs requests for a screen: subscribed on the io scheduler, delivered on the main thread through
 * a LiveSubscriber bound to the activity (so the subscriber is called only while it is active).
 */
public class BaseViewModel<T extends BaseRepositoryModel> {

    protected final FragmentActivity mActivity;
    private Dialog mLoadingDialog;

    public BaseViewModel(FragmentActivity activity) {
        mActivity = activity;
    }

    /**
     * Binds to the owner's lifecycle: the loading dialog is dismissed when the owner is destroyed.
     */
    public void onCreate(LifecycleOwner owner) {
        // Dismisses on destroy so a showing dialog does not outlive its activity's window.
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dismissLoadingDialog();
                }
            }
        });
    }

    /**
     * Same as apiExecute(false, ...): no loading dialog.
     */
    public void apiExecute(Observable observable, APISubscriber subscriber) {
        apiExecute(false, observable, subscriber);
    }

    /**
     * With isLoading the loading dialog shows until the request ends (result, error or dispose).
     */
    public void apiExecute(boolean isLoading, Observable observable, APISubscriber subscriber) {
        // The request runs on the io scheduler; callbacks placed after observeOn run on the main
        // thread.
        Observable o = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (isLoading) {
            // Shown before subscribing, so it is already up even if the request ends at once.
            showLoadingDialog();
            // Runs on result, error or dispose, so the dialog does not stay up after the request.
            o = o.doFinally(new Action() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }
        // Untyped: the subscriber must accept whatever the observable emits.
        o.subscribe(new LiveSubscriber(mActivity, subscriber));
    }

    /**
     * A plain Dialog (not an AlertDialog) with a spinner and "加载中...".
     */
    public void showLoadingDialog() {
        // A finishing activity gets no dialog.
        if (mActivity.isFinishing()) {
            return;
        }
        // Built once and reused, so repeated calls show a single dialog.
        if (mLoadingDialog == null) {
            LinearLayout layout = new LinearLayout(mActivity);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // 20dp in pixels, for example 40 px at density 2.0.
            int padding = (int) (20 * mActivity.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(mActivity));
            TextView text = new TextView(mActivity);
            text.setText("加载中...");
            layout.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mLoadingDialog = new Dialog(mActivity);
            mLoadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mLoadingDialog.setContentView(layout);
            // Not cancelable by the user: only dismissLoadingDialog, or the owner's destroy,
            // closes it.
            mLoadingDialog.setCancelable(false);
            mLoadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already dismissed.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
