/*
 * Drives the feedback submit button through its checks in order: empty content, then empty
 * contact, each with its own toast and without closing the screen, then a complete form sent to
 * the test server, after which the screen finishes and shows the "received" toast.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.galtatra.lehuijiayou.module.me.ui.WTFKActivity;

import org.junit.Test;

public class FeedbackTest extends AppTest {

    @Test
    public void feedbackChecksContentThenContactThenSendsAndCloses() throws Exception {
        signIn();
        WTFKActivity activity = open(WTFKActivity.class);
        EditText content = activity.findViewById(R.id.edt_yjfk);
        EditText contact = activity.findViewById(R.id.edt_lxfs);

        activity.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请输入您遇到的问题或建议", toast());
        content.setText("搜索加油站太慢");
        activity.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请输入联系方式", toast());
        // Runs pending work first, so isFinishing also catches a delayed close, not just the state
        // right after the click.
        settle();
        assertFalse(activity.isFinishing());

        contact.setText("13800000002");
        activity.findViewById(R.id.btn_login_sure).performClick();
        await("sent", activity::isFinishing);
        assertEquals("你的反馈我们已经收到！", toast());
    }
}
