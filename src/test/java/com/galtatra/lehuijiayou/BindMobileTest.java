/*
 * Checks mobile binding for a user logged in through the backend's wxLogin call. It covers the
 * empty-field toasts in order, sending a type-4 code with the send button counting down, and then
 * the bind. After binding, the in-memory user, the backend's userInfo and the user JSON saved in
 * preferences must all carry the new mobile, and the saved token must differ from the login token.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galtatra.lehuijiayou.module.base.bean.UserBean;
import com.galtatra.lehuijiayou.module.me.ui.BindModileActivity;

import org.junit.Test;

public class BindMobileTest extends AppTest {

    @Test
    public void bindMobileChecksFieldsSendsCodeType4AndStoresTheBoundUser() throws Exception {
        // The reply carries the token beside the user, so it is copied onto the user the same way
        // signIn does.
        UserBean wx = api("wxLogin", "wx_openid", "wx-bind", "nickname", "微信车主").getObject("data", UserBean.class);
        wx.getUser().setToken(wx.getToken());
        user(wx.getUser());
        String mobile = "13900000009";

        BindModileActivity activity = open(BindModileActivity.class);
        EditText account = activity.findViewById(R.id.edt_login_account);
        EditText code = activity.findViewById(R.id.edt_login_smsCode);
        Button send = activity.findViewById(R.id.btn_login_smsCode);
        activity.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请输入手机号", toast());
        account.setText(mobile);
        activity.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请输入验证码", toast());

        send.performClick();
        // Waits until the server holds a type-4 code for this mobile and the button has become
        // unclickable for its countdown.
        await("code sent", () -> server.smsCode(mobile, 4) != null && !send.isClickable());
        assertTrue(send.getText().toString().matches("\\d+秒"));
        code.setText(server.smsCode(mobile, 4));
        activity.findViewById(R.id.btn_login_sure).performClick();
        await("bound", activity::isFinishing);
        assertEquals("绑定成功", toast());

        assertEquals(mobile, user().getMobile());
        assertEquals(mobile, api("userInfo").getJSONObject("data").getString("mobile"));
        // The app saves the user as JSON under this preference key. Its token must match the
        // in-memory user and differ from the wxLogin token.
        JSONObject stored = JSON.parseObject(app.getSharedPreferences("jx_preference", 0).getString("cn.cw.integralsdk.touch.drag.z", null));
        assertEquals(mobile, stored.getString("mobile"));
        assertEquals(user().getToken(), stored.getString("token"));
        assertFalse(wx.getToken().equals(stored.getString("token")));
    }
}
