// A billing stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which is not rebuilt here; written for this
// project's callers. payV2 answers unpaid, as when the user backs out ("6001", "用户中途取消"), unless a test's own
// call to setTestResultStatus says otherwise ("9000" means paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String CANCELLED = "6001";
    private static volatile String sTestResultStatus;

    public PayTask(Activity activity) {
    }

    /** Test hook: the resultStatus payV2 answers with ("9000" = paid); null restores the unpaid answer. */
    public static void setTestResultStatus(String resultStatus) {
        sTestResultStatus = resultStatus;
    }

    /**
     * Returns at once; Alipay's payV2 blocks while its pay screen runs.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = sTestResultStatus;
        if (status == null) {
            status = CANCELLED;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", CANCELLED.equals(status) ? "用户中途取消" : "");
        result.put("result", "");
        return result;
    }
}
