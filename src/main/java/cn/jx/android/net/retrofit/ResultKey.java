package cn.jx.android.net.retrofit;

/**
 * The key names of the backend's envelope and the state value that means success.
 */
public class ResultKey {
    public String data_key;
    public String state_key;
    public String msg_key;
    /**
     * Compared with the value under state_key; any other value counts as failure.
     */
    public int STATE_SUCCESS;

    public ResultKey(String data_key, String state_key, String msg_key, int STATE_SUCCESS) {
        this.data_key = data_key;
        this.state_key = state_key;
        this.msg_key = msg_key;
        this.STATE_SUCCESS = STATE_SUCCESS;
    }

    public interface Factory {
        /**
         * Supplies the envelope keys for one backend.
         */
        ResultKey crteat();
    }
}
