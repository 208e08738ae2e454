package cn.jx.android.net.exception;

/**
 * The server answered with a state other than the success state.
 */
public class ServerException extends RuntimeException {
    /**
     * Public, mutable fields; msg is also the exception message.
     */
    public int code;
    public String msg;
    public String data;

    public ServerException(int code, String msg, String data) {
        super(msg);
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
