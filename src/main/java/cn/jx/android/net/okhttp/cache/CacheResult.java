package cn.jx.android.net.okhttp.cache;

/**
 * A result together with whether it came from the cache.
 */
public class CacheResult<T> {
    /**
     * isCache tells data served from the cache apart from fresh data.
     */
    public boolean isCache;
    public T data;

    public CacheResult(boolean isCache, T data) {
        this.isCache = isCache;
        this.data = data;
    }
}
