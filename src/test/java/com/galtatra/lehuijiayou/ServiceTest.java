/*
 * Tests buying on the detail page of service 1 against the stub backend. openService opens the
 * page and waits for two types and three goods. buy presses the buy button and waits until an
 * AlertDialog is the latest dialog or the latest dialog has closed. result waits for the next
 * started intent, checks that it targets TipsActivity with the latest order id and the expected
 * amount, and returns its tag: "4" after a paid order, "5" after a failed one. assertCancelled
 * checks that a failed purchase left the order at status 0 with its payment closed.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.galtatra.lehuijiayou.module.home.ui.CertificaActivity;
import com.galtatra.lehuijiayou.module.home.ui.ServiceInfoActivity;
import com.galtatra.lehuijiayou.module.home.ui.TipsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServiceTest extends ShopTest {

    /**
     * The account whose latest order id the tests look up after each purchase.
     */
    private static final String MOBILE = "13800000002";
    private ServiceInfoActivity page;
    private RecyclerView types, goods;

    private void openService() {
        page = open(ServiceInfoActivity.class, new Intent(app, ServiceInfoActivity.class).putExtra("id", "1"));
        types = page.findViewById(R.id.rv_list_yw);
        goods = page.findViewById(R.id.rv_list);
        await("service", () -> types.getAdapter().getItemCount() == 2 && goods.getAdapter().getItemCount() == 3);
    }

    private void buy() {
        page.findViewById(R.id.btn_login_sure).performClick();
        // Both outcomes end the wait: a certification gate shown as an AlertDialog, or the latest
        // dialog no longer showing once the pay request is done.
        await("pay request", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The started result screen's tag, after checking it names the latest order. */
    private String result(String money) {
        Intent[] started = new Intent[1];
        // nextStarted can return null while the purchase is still running. The one-element array
        // lets the lambda hand the intent it found back to this method.
        await("result screen", () -> (started[0] = nextStarted()) != null);
        Intent tips = started[0];
        assertEquals(TipsActivity.class.getName(), tips.getComponent().getClassName());
        assertEquals(server.latestOrderId(MOBILE), tips.getStringExtra("order_id"));
        assertEquals(money, tips.getStringExtra("order_money"));
        return tips.getStringExtra("tag");
    }

    private void assertCancelled(String orderId) throws Exception {
        assertEquals(0, api("orderDetail", "id", orderId).getJSONObject("data").getIntValue("order_status"));
        // notifyPaid must throw IllegalStateException, showing the order's payment is closed. If
        // it returns normally, the test fails.
        try {
            server.notifyPaid(orderId);
            fail("payment still open");
        } catch (IllegalStateException closed) {
            // cancelPay closed it
        }
    }

    @Test
    public void buysWithAlipayToTheResultScreenAndCancelsWhenUnpaid() throws Exception {
        signIn();
        openService();
        assertTrue(texts(types).contains("汽油加油券"));
        assertTrue(texts(goods).containsAll(java.util.Arrays.asList("100元加油券", "95.00 元", "500元加油券")));
        // Only the row at index 2 is checked for the visible ic_issq icon.
        assertEquals(View.VISIBLE, rows(goods).get(2).findViewById(R.id.ic_issq).getVisibility());
        assertTrue(((RadioButton) page.findViewById(R.id.rb_service_info_zfb)).isChecked());

        // Buying before the protocol is ticked is refused with a toast.
        page.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请阅读并确认平台协议", toast());
        page.findViewById(R.id.ll_login_protocol).performClick();
        assertTrue(((CheckBox) page.findViewById(R.id.cb_login_protocol)).isChecked());

        // With the Alipay stub's default answer, the purchase gets the cancel toast, result tag 5
        // and a cancelled order. With status 9000 set, the 188.00 good ends on tag 4.
        click(goods, 2);
        buy();
        assertEquals("用户中途取消", toast());
        assertEquals("5", result("95.00"));
        assertCancelled(server.latestOrderId(MOBILE));

        PayTask.setTestResultStatus("9000");
        click(goods, 1);
        buy();
        assertEquals("4", result("188.00"));
    }

    @Test
    public void buysWithWeChatThroughThePayEntryScreen() throws Exception {
        signIn();
        openService();
        page.findViewById(R.id.ll_login_protocol).performClick();
        // Choosing WeChat unchecks Alipay. weChatAnswers(0) yields tag 4, while -2 yields the 支付失败
        // toast, tag 5 and a cancelled order. Reopening the page shows WeChat still selected.
        page.findViewById(R.id.ll_service_info_wx).performClick();
        assertFalse(((RadioButton) page.findViewById(R.id.rb_service_info_zfb)).isChecked());
        buy();
        weChatAnswers(0);
        assertEquals("4", result("95.00"));

        buy();
        weChatAnswers(-2);
        assertEquals("支付失败", toast());
        assertEquals("5", result("95.00"));
        assertCancelled(server.latestOrderId(MOBILE));

        openService();
        assertTrue(((RadioButton) page.findViewById(R.id.rb_service_info_wx)).isChecked());
    }

    @Test
    public void aServiceWithNoTypesAsksForAGoodOnBuy() throws Exception {
        ((JSONObject) field(server, "data")).getJSONArray("services").getJSONObject(0).put("types", new JSONArray());
        signIn();
        page = open(ServiceInfoActivity.class, new Intent(app, ServiceInfoActivity.class).putExtra("id", "1"));
        settle();
        page.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请选择需要购买的服务内容", toast());
    }

    @Test
    public void certificationGatesTypeSwitchAndPurchase() throws Exception {
        signIn();
        openService();
        // Switching to type 1 depends on the user's approve value. The seeded value shows the gate
        // dialog, whose positive button starts CertificaActivity. At 3 the gate opens again as a
        // new dialog, at 1 a review toast shows and the goods stay, and at 2 the type switches to
        // goods led by a 460.00 row.
        click(types, 1);
        AlertDialog gate = alert();
        assertEquals("该服务需要认证后才可加油", shadowOf(gate).getMessage().toString());
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(CertificaActivity.class.getName(), nextStarted().getComponent().getClassName());
        user().setApprove(3);
        click(types, 1);
        assertTrue(alert() != gate && alert().isShowing());
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        user().setApprove(1);
        click(types, 1);
        assertEquals("认证正在审核中！", toast());
        assertEquals(3, goods.getAdapter().getItemCount());

        user().setApprove(2);
        click(types, 1);
        assertEquals("[460.00 元, 立省40元]", texts(rows(goods).get(0)).toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_login_protocol1).getVisibility());
        page.findViewById(R.id.ll_login_protocol).performClick();

        // Buy re-checks approval on the client: 1 gives the review toast and 0 shows the gate
        // dialog again.
        user().setApprove(1);
        page.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("认证正在审核中！", toast());
        user().setApprove(0);
        page.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("该服务需要认证后才可加油", shadowOf(alert()).getMessage().toString());
        alert().dismiss();

        // Approving only the local user still gets a server-side refusal dialog. After
        // server.setApprove, the purchase goes through to a tag 5 result for 460.00.
        user().setApprove(2);
        buy();
        assertEquals("该服务需要认证后才可购买", shadowOf(alert()).getMessage().toString());
        server.setApprove(MOBILE, 2);
        buy();
        assertEquals("5", result("460.00"));
    }
}
