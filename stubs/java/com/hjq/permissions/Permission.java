// A small replacement of the XXPermissions library (com.hjq.permissions), written for this project's callers:
// the permission name constants used by the app.
package com.hjq.permissions;

public final class Permission {

    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    private Permission() {
    }
}
