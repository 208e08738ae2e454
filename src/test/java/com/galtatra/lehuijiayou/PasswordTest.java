/*
 * Covers the change-password screen, reached from the login screen's forgotten-password link and
 * from settings. reset drives the whole flow: it enters the mobile, requests an SMS code, reads
 * that code back from the stub server, types the new password twice and submits, expecting the
 * screen to finish with a toast. The second test walks the local validation order and checks which
 * field is shaken and which toast shows for each incomplete form. It ends with a submit that
 * reaches the server.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.me.ui.SettingActivity;
import com.galtatra.lehuijiayou.module.user.ui.ChangePwdActivity;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import org.junit.Test;

public class PasswordTest extends AppTest {

    private static EditText field(ChangePwdActivity a, int id) {
        return a.findViewById(id);
    }

    /**
     * Precondition: pwd is open and mobile is registered with the stub server, whose smsCode call
     * supplies the code to type.
     */
    private void reset(ChangePwdActivity pwd, String mobile, String newPassword) {
        field(pwd, R.id.edt_login_account).setText(mobile);
        Button sms = pwd.findViewById(R.id.btn_login_smsCode);
        sms.performClick();
        // The SMS button turning unclickable marks an accepted code request and the start of the
        // countdown. The code is read from the server only after that.
        await("sms code sent", () -> !sms.isClickable());
        field(pwd, R.id.edt_login_smsCode).setText(server.smsCode(mobile, 3));
        field(pwd, R.id.edt_tradpwd_pwd).setText(newPassword);
        field(pwd, R.id.edt_tradpwd_surePwd).setText(newPassword);
        pwd.findViewById(R.id.btn_login_sure).performClick();
        await("password changed", pwd::isFinishing);
        assertEquals("密码已修改", toast());
    }

    @Test
    public void forgottenPasswordFromLoginAndChangeFromSettingsWithMobileLocked() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.tv_login_wjmm).performClick();
        // The link only starts an intent, so openStarted launches that intent and reset runs on
        // the resulting ChangePwdActivity. Login with the new password must then finish the login
        // screen and start MainActivity.
        reset((ChangePwdActivity) openStarted(nextStarted()), "13800000002", "654321");
        ((EditText) login.findViewById(R.id.edt_login_account)).setText("13800000002");
        ((EditText) login.findViewById(R.id.edt_login_pwd)).setText("654321");
        // Ticks the protocol agreement before logging in with the new password.
        login.findViewById(R.id.ll_login_protocol).performClick();
        login.findViewById(R.id.btn_login_sure).performClick();
        await("login with new password", login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Opened from settings, the screen gets tag "changepwd" and shows the signed-in mobile
        // prefilled. The mobile field cannot be focused or clicked, yet reset still completes a
        // change with it.
        signIn("13800000001");
        open(SettingActivity.class).findViewById(R.id.fl_setting_changePwd).performClick();
        Intent started = nextStarted();
        assertEquals("changepwd", started.getStringExtra("tag"));
        ChangePwdActivity change = (ChangePwdActivity) openStarted(started);
        EditText account = field(change, R.id.edt_login_account);
        assertEquals("13800000001", account.getText().toString());
        assertFalse(account.isFocusable() || account.isFocusableInTouchMode() || account.isClickable());
        reset(change, "13800000001", "abcdef");
    }

    @Test
    public void passwordChecksStopAtFirstMissingField() {
        ChangePwdActivity pwd = open(ChangePwdActivity.class);
        pwd.findViewById(R.id.btn_login_smsCode).performClick();
        assertEquals("请输入手机号", toast());
        // A ten-digit number fails the local format check. A well-formed but unregistered number
        // goes to the server, which refuses it and leaves the SMS button clickable.
        field(pwd, R.id.edt_login_account).setText("2380000000");
        pwd.findViewById(R.id.btn_login_smsCode).performClick();
        assertEquals("请输入正确的手机号", toast());
        field(pwd, R.id.edt_login_account).setText("13911112222");
        pwd.findViewById(R.id.btn_login_smsCode).performClick();
        await("unknown mobile", () -> "该手机号未注册".equals(toast()));
        assertTrue(pwd.findViewById(R.id.btn_login_smsCode).isClickable());

        // Each step gives the values for mobile, code, password and confirm, followed by the
        // expected toast. shaken[k] names the field expected to carry the shake animation on step
        // k.
        int[] ids = {R.id.edt_login_account, R.id.edt_login_smsCode, R.id.edt_tradpwd_pwd, R.id.edt_tradpwd_surePwd};
        String[][] steps = {{"", "", "", "", "请输入手机号"}, {"138", "", "", "", "请输入正确的手机号"},
                {"13800000002", "", "", "", "请输入验证码"}, {"13800000002", "1", "", "", "请确认密码"},
                {"13800000002", "1", "1", "", "请确认密码"}, {"13800000002", "1", "1", "2", "验证码错误"}};
        int[] shaken = {ids[0], ids[0], ids[1], ids[2], ids[3]};
        for (int k = 0; k < steps.length; k++) {
            String[] step = steps[k];
            for (int i = 0; i < ids.length; i++) {
                field(pwd, ids[i]).setText(step[i]);
                // Clearing every field's animation first means any non-null getAnimation
                // afterwards was set by this click.
                field(pwd, ids[i]).clearAnimation();
            }
            pwd.findViewById(R.id.btn_login_sure).performClick();
            // The last step passes every local check and reaches the server. So the test waits for
            // a toast other than the previous step's 请确认密码 instead of checking for a shake.
            if (k == steps.length - 1) {
                await("server check", () -> !"请确认密码".equals(toast()));
            } else {
                assertNotNull(field(pwd, shaken[k]).getAnimation());
            }
            assertEquals(step[4], toast());
        }
        // None of the steps may close the screen.
        assertFalse(pwd.isFinishing());
    }
}
