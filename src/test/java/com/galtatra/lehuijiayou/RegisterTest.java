/*
 * Tests registration started from the login screen. The first test follows the launch with request
 * code 101: it requests an SMS code, reads it from the stub server, submits, then hands the result
 * intent back to login. That must fill login's account field with the new mobile, and the mobile
 * must then be able to sign in. The second test checks the order of the field checks and that a
 * refused code request keeps the SMS button clickable.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;
import com.galtatra.lehuijiayou.module.user.ui.RegistActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class RegisterTest extends AppTest {

    /**
     * Values go to mobile, code, password and confirm in that order. Passing fewer values leaves
     * the later fields as they are, so fill(reg, "139123") changes only the mobile.
     */
    private static void fill(Activity a, String... values) {
        int[] ids = {R.id.edt_login_account, R.id.edt_login_smsCode, R.id.edt_tradpwd_pwd, R.id.edt_tradpwd_surePwd};
        for (int i = 0; i < values.length; i++) {
            ((EditText) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    @Test
    public void registerWithSmsCodeReturnsMobileToLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_regist).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(101, request.requestCode);
        RegistActivity reg = (RegistActivity) open(RegistActivity.class, request.intent);

        fill(reg, "13912345678");
        Button sms = reg.findViewById(R.id.btn_login_smsCode);
        sms.performClick();
        await("sms code sent", () -> !sms.isClickable());
        // The countdown label must read as a two-digit number starting with 5 followed by 秒,
        // showing that the countdown has just started.
        assertTrue(sms.getText().toString().matches("5\\d秒"));
        String code = server.smsCode("13912345678", 1);

        fill(reg, "13912345678", code, "123456", "123456");
        reg.findViewById(R.id.ll_login_protocol).performClick();
        reg.findViewById(R.id.btn_login_sure).performClick();
        await("registered", reg::isFinishing);
        assertEquals("注册完成", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());

        // The registration screen's own result code and intent are delivered to login by hand.
        // receiveResult then runs login's result handling, which must put the mobile into the
        // account field.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertEquals("13912345678", ((EditText) login.findViewById(R.id.edt_login_account)).getText().toString());
        assertEquals("13912345678", signIn("13912345678").getMobile());
    }

    @Test
    public void registerChecksFieldsInOrderAndKeepsSmsButtonOnFailure() {
        RegistActivity reg = open(RegistActivity.class);
        Button sms = reg.findViewById(R.id.btn_login_smsCode);
        sms.performClick();
        assertEquals("请输入手机号", toast());
        fill(reg, "139123");
        sms.performClick();
        assertEquals("请输入正确的手机号", toast());
        fill(reg, "13800000002");
        sms.performClick();
        // 13800000002 is refused as already registered, and the button stays clickable so the user
        // can retry.
        await("already registered", () -> "该手机号已注册".equals(toast()));
        assertTrue(sms.isClickable());

        // Each step refills all four fields. The last step fills them all but leaves the protocol
        // box unticked, so the protocol check is expected after the field checks.
        String[][] steps = {{"", "", "", "", "请输入手机号"}, {"1391234567", "", "", "", "请输入正确的手机号"},
                {"13912345678", "", "", "", "请输入验证码"}, {"13912345678", "1", "", "", "请输入密码"},
                {"13912345678", "1", "1", "", "请确认密码"}, {"13912345678", "1", "1", "1", "请阅读并确认平台协议"}};
        for (String[] step : steps) {
            fill(reg, step[0], step[1], step[2], step[3]);
            reg.findViewById(R.id.btn_login_sure).performClick();
            assertEquals(step[4], toast());
        }
        // With the protocol ticked, the submit reaches the server, which rejects code "1". The
        // screen must stay open, and no activity may be started.
        reg.findViewById(R.id.cb_login_protocol).performClick();
        reg.findViewById(R.id.btn_login_sure).performClick();
        await("wrong code", () -> "验证码错误".equals(toast()));
        assertFalse(reg.isFinishing());
        assertNull(nextStarted());
    }
}
