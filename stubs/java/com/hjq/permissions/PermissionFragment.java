// A small replacement of the XXPermissions library (com.hjq.permissions), written for this project's callers:
// the headless fragment that makes the platform permission request and reports its result to the callback.
package com.hjq.permissions;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public final class PermissionFragment extends Fragment {

    /** The tag the fragment is added under in the activity's support fragment manager. */
    public static final String TAG = "com.hjq.permissions.PermissionFragment";
    /** The request code passed to requestPermissions. */
    public static final int REQUEST_CODE = 1025;

    private List<String> mAll;
    private String[] mMissing;
    private OnPermissionCallback mCallback;

    void setRequest(List<String> all, String[] missing, OnPermissionCallback callback) {
        mAll = all;
        mMissing = missing;
        mCallback = callback;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(mMissing, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        OnPermissionCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : mAll) {
            if (isGranted(permission, permissions, grantResults)) {
                granted.add(permission);
            } else {
                denied.add(permission);
            }
        }
        remove();
        if (denied.isEmpty()) {
            callback.onGranted(granted, true);
            return;
        }
        if (!granted.isEmpty()) {
            callback.onGranted(granted, false);
        }
        // The never flag is always false here, because this stub does not check whether a denied
        // permission can still be requested; the library sets it to true when a denial is
        // permanent, so callers never see that case from this stub.
        callback.onDenied(denied, false);
    }

    private boolean isGranted(String permission, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void remove() {
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
