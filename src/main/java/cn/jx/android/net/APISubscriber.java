/*
 * Maps any error reaching an RxJava Observer to a numeric code and a short message, and passes
 * both with the cause to a three-argument onError for subclasses. The one-argument onError reduces
 * the error to its root cause and tests its type in a fixed order. By default the three-argument
 * form only calls onComplete, and onSubscribe and onComplete do nothing.
 */
package cn.jx.android.net;

import android.view.WindowManager;

import cn.jx.android.net.exception.LocalDataException;
import cn.jx.android.net.exception.NoCacheException;
import cn.jx.android.net.exception.ServerException;

import io.reactivex.Observer;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.HttpException;

public abstract class APISubscriber<T> implements Observer<T> {

    private final String TAG = getClass().getSimpleName();


    /**
     * Fallback code when the root cause matches no branch in onError.
     */
    public static final int UNKNOWN = 1000;

    //授权参数丢失
    public static final int AUTH_PARAM_LOST = 1001;
    //非法更换请求源
    public static final int REQUEST_FROM_ILLEGAL = 1002;
    //授权过期
    public static final int AUTH_EXPIRED = 1003;
    //授权错误
    public static final int AUTH_FAIL = 1004;

    /**
     * Transport failure codes, chosen by exception type; each message below starts with its own
     * number.
     */
    public static final int SOCKET_TIME_OUT_ERROR = 6002;
    public static final int UNKNOWN_HOST_ERROR = 6003;
    public static final int SOCKET_CONNECT_ERROR = 6004;
    public static final int SSL_HANDSHAKE_ERROR = 6005;
    public static final int IO_ERROR = 6006;

    public static final int JSON_PARSE_ERROR = 11000;
    public static final int NULL_POINTER_ERROR = 11001;
    public static final int INDEX_OUT_OF_BOUNDS_ERROR = 11002;
    public static final int BAD_TOKEN_ERROR = 11003;
    public static final int LOCAL_FOLLOW_ERROR = 11005;
    public static final int NO_CAHCE_ERROR = 11006;


    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable t) {
        /*
         *  异常种类 -》错误码列表
         */
        while (t.getCause() != null){
            // Only the innermost cause is classified, so a wrapping exception's own type never
            // decides the branch.
            t = t.getCause();
        }

        // Branch order matters: ConnectException is a SocketException, and SocketTimeoutException,
        // UnknownHostException, EOFException and SSLHandshakeException are all IOExceptions. Each
        // must therefore be tested before the broader branch that would turn it into 6002 or 6006.
        if (t instanceof HttpException) {
            //HTTP异常 -》 HTTP状态码
            HttpException exception = (HttpException) t;

            // The HTTP status becomes the error code, e.g. a 404 response gives code 404 and
            // message "404 网络异常" (network error).
            onError(exception.code(), exception.code() + " 网络异常", t);

        } else if (t instanceof ServerException) {
            //服务器异常
            ServerException exception = (ServerException) t;
            // For auth codes 1001 to 1004 a non-empty server message is replaced by " 鉴权失败"
            // (authentication failed). A null or empty message, and any other code, passes through
            // unchanged.
            if ((exception.code == AUTH_PARAM_LOST || exception.code == REQUEST_FROM_ILLEGAL || exception.code == AUTH_EXPIRED || exception.code == AUTH_FAIL)
                    && exception.msg != null && !exception.msg.equals("")) {
                exception.msg = " 鉴权失败";
            }
            onError(exception.code, exception.msg, t);
        } else if (t instanceof ConnectException ||
                (t.getMessage() != null && t.getMessage().contains("android_getaddrinfo failed: EAI_NODATA"))) {
            //网络连接异常 -》 6004
            onError(SOCKET_CONNECT_ERROR, "6004 网络连接异常", t);
        } else if (t instanceof SocketException || t instanceof SocketTimeoutException) {
            //网络连接超时 -> 6002
            onError(SOCKET_TIME_OUT_ERROR, "6002 网络连接超时", t);
        } else if(t instanceof UnknownHostException || t instanceof EOFException){
            //未知主机异常 -> 6003
            onError(UNKNOWN_HOST_ERROR, "6003 未知主机异常", t);
        } else if(t instanceof SSLHandshakeException){
            //Https异常 -> 6005
            onError(SSL_HANDSHAKE_ERROR, "6005 https异常", t);
        } else if(t instanceof IOException || t instanceof ClassCastException){
            //IO异常或类型转换异常 -> 6006
            onError(IO_ERROR, "6006 数据处理异常", t);
        } else if(t instanceof NullPointerException){
            onError(NULL_POINTER_ERROR, "11001 数据处理异常", t);
        } else if(t instanceof IndexOutOfBoundsException){
            onError(INDEX_OUT_OF_BOUNDS_ERROR, "11002 数据处理异常", t);
        } else if(t instanceof WindowManager.BadTokenException){
            onError(BAD_TOKEN_ERROR, "11003 数据处理异常", t);
        } else if(t instanceof LocalDataException){
            onError(LOCAL_FOLLOW_ERROR, "11005 本地数据处理异常", t);
        }else if(t instanceof NoCacheException){
            onError(NO_CAHCE_ERROR, "11006 当前数据异常，请检查网络设置或稍后再试", t);
        } else {
            //未知异常
            onError(UNKNOWN, "1000 未知异常", t);

        }

    }

    /**
     * Receives the mapped code, message and root cause; a subclass that overrides this without
     * calling super also decides whether onComplete follows.
     */
    public void onError(int errorCode, String errorMsg, Throwable th){
        onComplete();
    }
}
