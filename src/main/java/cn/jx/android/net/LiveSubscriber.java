/*
 * Wraps an APISubscriber so its callbacks are replayed through a lifecycle-bound LiveData instead
 * of straight from the stream. Each Rx callback writes its state into one shared ResultData and
 * publishes it with setValue. The observer registered in init then calls the matching method on
 * the wrapped subscriber, only while the LifecycleOwner is active. Because setValue is used, every
 * callback must arrive on the main thread.
 */
package cn.jx.android.net;

import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.jx.android.base.BaseApplication;
import cn.jx.android.log.JXLog;
import cn.jx.android.router.JXRouter;
import cn.jx.android.util.UiUtil;
import cn.qhkj.lehuijiayou.api.user.IUserProvider;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

public class LiveSubscriber<T> extends APISubscriber<T> {

    private final String TAG = getClass().getSimpleName();

    /**
     * One ResultData instance is reused for every event; data is cleared once it is delivered.
     */
    private LiveSubscriber<T>.ResultData resultData;
    private final MutableLiveData<LiveSubscriber<T>.ResultData> observaData = new MutableLiveData<>();
    private boolean mIsToast = true;//请求错误时，是否吐司出提示


    /**
     * Error messages are toasted by default; the wrapped subscriber receives events only through
     * the observer set up in init.
     */
    public LiveSubscriber(LifecycleOwner lifecycleOwner, @NonNull APISubscriber<T> subscriber) {
        init(lifecycleOwner, subscriber);
    }

    public LiveSubscriber(boolean isToast, LifecycleOwner lifecycleOwner, @NonNull APISubscriber<T> subscriber) {
        mIsToast = isToast;
        init(lifecycleOwner, subscriber);
    }

    /**
     * ResultData must exist before any callback writes into it; the observer is dropped
     * automatically when the owner is destroyed.
     */
    private void init(LifecycleOwner lifecycleOwner, @NonNull APISubscriber<T> subscriber) {
        resultData = new ResultData();
        // LiveData keeps only the latest value, so a completion set while the owner is inactive
        // overwrites the next before it; data still held then is delivered ahead of onComplete.
        observaData.observe(lifecycleOwner, new Observer<LiveSubscriber<T>.ResultData>() {
            @Override
            public void onChanged(LiveSubscriber<T>.ResultData data) {
                if(subscriber == null){
                    return;
                }
                if(data.result_state == ResultData.STATE_SUBSCRIBE){
                    subscriber.onSubscribe(data.disposable);
                }else if(data.result_state == ResultData.STATE_NEXT){
                    // The data is taken and cleared before delivery, so a later STATE_COMPLETE on
                    // the same instance does not hand it over again.
                    T next = data.data;
                    data.data = null;
                    subscriber.onNext(next);
                }else if(data.result_state == ResultData.STATE_ERROR){
                    // Only the three-argument form is called; unless the wrapped subscriber
                    // overrides it, its default then calls that subscriber's onComplete.
                    subscriber.onError(data.errorCode, data.errorMsg, data.th);
                }else if(data.result_state == ResultData.STATE_COMPLETE){
                    if (data.data != null) {
                        subscriber.onNext(data.data);
                    }
                    subscriber.onComplete();
                }
            }
        });
    }

    /**
     * Event record shared by all callbacks; as an inner class it uses the outer T, and
     * result_state tells the observer which fields to read.
     */
    public class ResultData{
        public static final int STATE_SUBSCRIBE = 0;
        public static final int STATE_NEXT = 1;
        public static final int STATE_ERROR = 2;
        public static final int STATE_COMPLETE = 3;

        public Disposable disposable;
        public T data;
        public int errorCode;
        public String errorMsg;
        public Throwable th;

        public int result_state;
    }



    @Override
    public void onSubscribe(@NonNull Disposable d) {
        super.onSubscribe(d);
        resultData.result_state = ResultData.STATE_SUBSCRIBE;
        resultData.disposable = d;
        // If the owner is active, the observer runs inside this call, before onSubscribe returns.
        observaData.setValue(resultData);
    }

    @Override
    public void onNext(@NonNull T t) {
        // The logged boolean shows whether onNext arrived on the main thread, which setValue below
        // requires.
        JXLog.d(TAG, "onNext: data=" + t+"--"+(Thread.currentThread() == Looper.getMainLooper().getThread()));

        resultData.result_state = ResultData.STATE_NEXT;
        resultData.data = t;
        observaData.setValue(resultData);
    }

    @Override
    public void onError(int errorCode, String errorMsg, Throwable th) {
        th.printStackTrace();
        JXLog.d(TAG, "onError---->errorCode="+errorCode+"--errorMsg="+errorMsg);

        /**
         * 是否弹吐司提示
         */
        if(mIsToast) {
            UiUtil.showToast(errorMsg);
        }


        // A code of 10001 whose message contains "登录" (login) opens the login screen through the
        // IUserProvider route and returns. The wrapped subscriber then gets no error event,
        // although the toast above has already been shown.
        if(errorCode == 10001 && errorMsg.contains("登录")) {
            //跳转至登录页
            JXRouter.getInstance().navigation(IUserProvider.class).startToLogin(BaseApplication.getInstance(), null);
            return;
        }


        resultData.result_state = ResultData.STATE_ERROR;
        resultData.errorCode = errorCode;
        resultData.errorMsg = errorMsg;
        resultData.th = th;
        observaData.setValue(resultData);
    }

    @Override
    public void onComplete() {
        JXLog.d(TAG, "onComplete: ");
        resultData.result_state = ResultData.STATE_COMPLETE;
        observaData.setValue(resultData);
    }
}
