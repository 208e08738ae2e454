package cn.jx.android.net.exception;

/**
 * No cached data is available.
 */
public class NoCacheException extends RuntimeException {
    /**
     * Unchecked, so code that throws it need not declare it.
     */
    public NoCacheException() {
    }

    public NoCacheException(String message) {
        super(message);
    }
}
