// A small replacement of the Luban image compression library (top.zibin.luban), written for this project's callers:
// the listener told when compression starts, succeeds or fails (called on the main thread).
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
