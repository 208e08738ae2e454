/*
 * Walks the login screen's checks one failing input at a time, then completes a login against the
 * test server. That login must open MainActivity, save the user with a token under a fixed
 * preference key, and prefill the mobile number the next time the screen opens. A second path
 * signs in through a preset WeChat profile and stores a user with no mobile.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import cn.jx.android.util.PreferenceUtil;

import com.galtatra.lehuijiayou.module.base.bean.UserBean;
import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;
import com.umeng.socialize.UMShareAPI;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void loginChecksFieldsThenStoresUserAndRemembersMobile() {
        LoginActivity login = open(LoginActivity.class);
        EditText account = login.findViewById(R.id.edt_login_account);
        EditText pwd = login.findViewById(R.id.edt_login_pwd);
        assertEquals("", account.getText().toString());
        // Each step is account, password, and expected toast. The checks run in order: empty
        // number, a 10-digit number, empty password, and last the unchecked protocol box.
        String[][] steps = {{"", "", "请输入手机号"}, {"1380000000", "", "请输入正确的手机号"},
                {"13800000002", "", "请输入密码"},
                {"13800000002", "123456", "请阅读并确认平台协议"}};
        for (String[] step : steps) {
            account.setText(step[0]);
            pwd.setText(step[1]);
            login.findViewById(R.id.btn_login_sure).performClick();
            assertEquals(step[2], toast());
        }
        assertNull(nextStarted());

        // Clicking the protocol row ticks the checkbox, which lets the next click log in.
        login.findViewById(R.id.ll_login_protocol).performClick();
        assertTrue(((CheckBox) login.findViewById(R.id.cb_login_protocol)).isChecked());
        login.findViewById(R.id.btn_login_sure).performClick();
        await("login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The signed-in user is saved as a UserBean.User under this preference key.
        UserBean.User saved = PreferenceUtil.getEntity(app, "cn.cw.integralsdk.touch.drag.z", UserBean.User.class);
        assertEquals("13800000002", saved.getMobile());
        assertTrue(saved.getToken().length() > 0);

        EditText again = open(LoginActivity.class).findViewById(R.id.edt_login_account);
        assertEquals("13800000002", again.getText().toString());
    }

    @Test
    public void weChatSignInStoresUserWithoutMobileAndOpensMain() {
        Map<String, String> profile = new HashMap<>();
        profile.put("name", "微信车主");
        profile.put("iconurl", "http://127.0.0.1/a.png");
        profile.put("gender", "男");
        profile.put("openid", "wx-open-9");
        // This profile is what the WeChat sign-in hands back; gender "男" is stored as 1 and the
        // mobile as "".
        UMShareAPI.setSignedInProfile(profile);

        LoginActivity login = open(LoginActivity.class);
        login.findViewById(R.id.ic_login_other_wx).performClick();
        await("wx login", login::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("微信车主", user().getNickname());
        assertEquals("wx-open-9", user().getWx_openid());
        assertEquals(Integer.valueOf(1), user().getGender());
        assertEquals("", user().getMobile());
        assertTrue(user().getToken().length() > 0);
    }
}
