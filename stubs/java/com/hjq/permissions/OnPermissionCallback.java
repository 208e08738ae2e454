// A small replacement of the XXPermissions library (com.hjq.permissions), written for this project's callers:
// the callback told which permissions were granted or denied.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** all is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** never is true when a denied permission may no longer be asked for. */
    void onDenied(List<String> permissions, boolean never);
}
