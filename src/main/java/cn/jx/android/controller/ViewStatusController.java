package cn.jx.android.controller;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.jx.android.net.APISubscriber;
import cn.jx.android.net.LiveSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Loads the api's data for a bound view and shows its state: a loading stub while the request
 * runs, the content on a result, an empty stub when the result is an empty List, an error stub
 * (with the message) on failure.
 * <p>
 * Stubs are placed over the bound view: in its parent when that is a plain FrameLayout, otherwise (on the
 * first status shown) the bound view is moved into a new FrameLayout that takes its place and layout
 * params. The stub is added on top, MATCH_PARENT, and the bound view is INVISIBLE until the content
 * is shown again. Each stub root carries the
 * tag STUB_TAG[status] ("jx_status_empty", "jx_status_error", "jx_status_loading").
 */
public class ViewStatusController {

    /**
     * The status values are also indexes into STUB_TAG, so they must stay 0 to 2.
     */
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_LOADING = 2;

    public static final String[] STUB_TAG = {"jx_status_empty", "jx_status_error", "jx_status_loading"};

    public interface OnViewDataObservable {
        Observable<?> getApiObservable();
    }

    /**
     * bind and setApi must run before build; mView and mApi are used without null checks.
     */
    protected View mView;
    protected OnViewDataObservable mApi;
    protected APISubscriber mApiSub;

    /**
     * Custom layout per status; 0 or absent means the built-in stub.
     */
    private final SparseIntArray mStubLayouts = new SparseIntArray();
    /**
     * One stub per status, created on first use and reused afterwards.
     */
    private final SparseArray<View> mStubViews = new SparseArray<>();
    private FrameLayout mStubFrame;
    private View mShownStub;
    private String mErrorMsg;
    private TextView mErrorText;

    public ViewStatusController bind(View view) {
        mView = view;
        return this;
    }

    public ViewStatusController setApi(OnViewDataObservable api) {
        mApi = api;
        return this;
    }

    public ViewStatusController setApiSub(APISubscriber<?> sub) {
        mApiSub = sub;
        return this;
    }

    /**
     * Shows that layout for that status instead of the built-in stub.
     */
    public ViewStatusController setStubStatus(int status, int layoutRes) {
        mStubLayouts.put(status, layoutRes);
        return this;
    }

    /**
     * Runs the request (again on each call).
     */
    public void build() {
        // The loading stub goes up first, so it covers the view while the request runs.
        showStatus(STATUS_LOADING);
        Observable<Object> observable = (Observable<Object>) mApi.getApiObservable();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LiveSubscriber<Object>(getActivity(), new APISubscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        onResult(o);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Throwable th) {
                        onFailed(errorCode, errorMsg, th);
                    }

                    @Override
                    public void onComplete() {
                        // mApiSub is optional; each callback is forwarded only when it is set.
                        if (mApiSub != null) {
                            mApiSub.onComplete();
                        }
                    }
                }));
    }

    /**
     * Called with each result on the main thread.
     */
    protected void onResult(Object result) {
        // Only an empty List counts as empty; any other value, including an empty array or other
        // collection, shows the content.
        if (result instanceof List && ((List) result).isEmpty()) {
            showStatus(STATUS_EMPTY);
        } else {
            showContent();
        }
        // The view's state is updated before the caller's subscriber sees the result.
        if (mApiSub != null) {
            mApiSub.onNext(result);
        }
    }

    protected void onFailed(int code, String msg, Throwable t) {
        // Stored before showStatus, which copies it into the built-in error text.
        mErrorMsg = msg;
        showStatus(STATUS_ERROR);
        if (mApiSub != null) {
            mApiSub.onError(code, msg, t);
        }
    }

    /**
     * Shows the stub for that status over the bound view.
     */
    protected void showStatus(int status) {
        // A bound view without a parent gets no stub and keeps its visibility.
        if (!ensureFrame()) {
            return;
        }
        View stub = mStubViews.get(status);
        if (stub == null) {
            stub = createStub(status);
            stub.setTag(STUB_TAG[status]);
            mStubViews.put(status, stub);
        }
        // Only the built-in error stub's text is refreshed; a custom error layout is left as it
        // is.
        if (status == STATUS_ERROR && mErrorText != null) {
            mErrorText.setText(mErrorMsg);
        }
        // Swapping keeps at most one stub in the frame; showing the same status again only sets
        // visibility.
        if (mShownStub != stub) {
            if (mShownStub != null) {
                mStubFrame.removeView(mShownStub);
            }
            mStubFrame.addView(stub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mShownStub = stub;
        }
        // INVISIBLE rather than GONE, so the bound view keeps its size in the layout.
        mView.setVisibility(View.INVISIBLE);
    }

    protected void showContent() {
        // The frame stays in place; only the stub is removed.
        if (mShownStub != null) {
            mStubFrame.removeView(mShownStub);
            mShownStub = null;
        }
        mView.setVisibility(View.VISIBLE);
    }

    protected FragmentActivity getActivity() {
        Context context = mView.getContext();
        // Unwraps ContextWrappers until a FragmentActivity; if the chain ends in another context,
        // the cast throws ClassCastException.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (FragmentActivity) context;
    }

    /**
     * The FrameLayout the stubs go in: the bound view's parent when that is a plain FrameLayout, else a
     * new FrameLayout put in the bound view's place (once). False when it has no parent.
     */
    private boolean ensureFrame() {
        if (mStubFrame != null) {
            return true;
        }
        if (!(mView.getParent() instanceof ViewGroup)) {
            return false;
        }
        ViewGroup parent = (ViewGroup) mView.getParent();
        // Exact class: FrameLayout subclasses are wrapped like any other parent.
        if (parent.getClass() == FrameLayout.class) {
            mStubFrame = (FrameLayout) parent;
            return true;
        }
        // The wrapper takes the view's index and layout params, so the parent lays it out as
        // before, and the view fills the wrapper.
        int index = parent.indexOfChild(mView);
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        // Removed first, because a view can only have one parent.
        parent.removeViewAt(index);
        mStubFrame = new FrameLayout(mView.getContext());
        mStubFrame.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(mStubFrame, index, params);
        return true;
    }

    private View createStub(int status) {
        Context context = mView.getContext();
        int layoutRes = mStubLayouts.get(status, 0);
        if (layoutRes != 0) {
            // The frame only supplies layout params here; showStatus attaches the stub.
            return LayoutInflater.from(context).inflate(layoutRes, mStubFrame, false);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Clickable, so taps on the stub do not reach the view underneath.
        layout.setClickable(true);
        if (status == STATUS_LOADING) {
            layout.addView(new ProgressBar(context));
        }
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        if (status == STATUS_LOADING) {
            text.setText("加载中...");
        } else if (status == STATUS_EMPTY) {
            text.setText("暂无数据");
        } else {
            // The text stays empty until showStatus sets mErrorMsg.
            mErrorText = text;
        }
        layout.addView(text);
        return layout;
    }
}
