package cn.jx.android.net.exception;

/**
 * Local data could not be handled.
 */
public class LocalDataException extends RuntimeException {
    /**
     * Unchecked, so code that throws it need not declare it.
     */
    public LocalDataException() {
    }

    public LocalDataException(String message) {
        super(message);
    }
}
