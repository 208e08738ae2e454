/*
 * Holds one process-wide Retrofit built from a base URL and OkHttp interceptors, with RxJava2 call
 * adapters and FastJson response conversion. init must run before getInstance, and getApi then
 * creates service proxies from it.
 */
package cn.jx.android.net.retrofit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitManager {

    private static RetrofitManager instance;

    private final Retrofit mRetrofit;

    private RetrofitManager(String baseUrl, Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors are added in argument order, the order OkHttp runs them; no arguments give
        // a plain client.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(FastJsonConverterFactory.create())
                .build();
    }

    /**
     * Builds the shared Retrofit; a later call replaces it.
     */
    public static void init(String baseUrl, Interceptor... interceptors) {
        // Proxies already returned by getApi keep the previous Retrofit.
        instance = new RetrofitManager(baseUrl, interceptors);
    }

    /**
     * Throws until init has run.
     */
    public static RetrofitManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("RetrofitManager::Invoke init(baseUrl) first");
        }
        return instance;
    }

    public <T> T getApi(Class<T> api) {
        // A new proxy is created on each call; this class keeps none.
        return mRetrofit.create(api);
    }
}
