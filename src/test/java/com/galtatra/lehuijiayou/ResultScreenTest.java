/*
 * Checks TipsActivity, the result screen, for tags 1 to 3 (certification outcomes) and tag 5 (a
 * failed payment that can be paid again). tips starts it with the tag, order id, a fixed 95.00
 * amount and pay-type extras. assertShows checks the title in both the body and the toolbar, the
 * two button labels and the hidden back arrow. Button effects are judged by which activities
 * finish and which intent starts next.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galtatra.lehuijiayou.module.home.ui.CertificaActivity;
import com.galtatra.lehuijiayou.module.home.ui.ServiceInfoActivity;
import com.galtatra.lehuijiayou.module.home.ui.TipsActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.OrderInfoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ResultScreenTest extends ShopTest {

    private TipsActivity tips(String tag, String orderId, String payType) {
        return open(TipsActivity.class, new Intent(app, TipsActivity.class).putExtra("tag", tag)
                .putExtra("order_id", orderId).putExtra("order_money", "95.00").putExtra("pay_type", payType));
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static void assertShows(Activity page, String title, String button1, String button2) {
        assertEquals(title, text(page, R.id.iv_title));
        assertEquals(title, text(page, R.id.tv_toolbar_title));
        assertEquals(button1, text(page, R.id.tv_btn1));
        assertEquals(button2, text(page, R.id.tv_btn2));
        assertEquals(View.GONE, page.findViewById(R.id.tv_toolbar_left).getVisibility());
    }

    @Test
    public void certificationResultsShowTheirTextsAndButtons() throws Exception {
        signIn();
        // The certification form and a service page are opened beneath the result screen, so the
        // test can see which of them each button closes.
        Activity form = open(CertificaActivity.class);
        Activity service = open(ServiceInfoActivity.class, new Intent(app, ServiceInfoActivity.class).putExtra("id", "1"));
        TipsActivity page = tips("1", null, null);
        assertShows(page, "提交成功", "返回服务", "回到首页");
        assertEquals("您提交的申请我们已收到，我们会在5个工作日内审核", text(page, R.id.tv_tips_des));
        assertTrue(text(page, R.id.tv_tips_time).startsWith("提交时间："));
        // On tag 1, 回到首页 finishes the form, the service page and the result screen together.
        page.findViewById(R.id.tv_btn2).performClick();
        assertTrue(form.isFinishing() && service.isFinishing() && page.isFinishing());

        form = open(CertificaActivity.class);
        page = tips("2", null, null);
        assertShows(page, "认证成功", "查看服务", "回到首页");
        // On tag 2, 查看服务 finishes the form and the result screen, while 回到首页 again also finishes
        // the service page.
        page.findViewById(R.id.tv_btn1).performClick();
        assertTrue(form.isFinishing() && page.isFinishing());
        form = open(CertificaActivity.class);
        service = open(ServiceInfoActivity.class, new Intent(app, ServiceInfoActivity.class).putExtra("id", "1"));
        page = tips("2", null, null);
        page.findViewById(R.id.tv_btn2).performClick();
        assertTrue(form.isFinishing() && service.isFinishing() && page.isFinishing());

        page = tips("3", null, null);
        assertShows(page, "认证失败", "再次认证", "回到服务");
        // On tag 3, 再次认证 starts CertificaActivity again and closes the result screen.
        page.findViewById(R.id.tv_btn1).performClick();
        assertEquals(CertificaActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedPaymentPaysAgainToTheOrderCode() throws Exception {
        signIn();
        // The order is created and its payment cancelled, so the screen opens for an unpaid order.
        // The amount shown must be the order_money extra.
        String alipay = order("101", "95.00", "2");
        api("cancelPay", "order_id", alipay);
        TipsActivity page = tips("5", alipay, "2");
        assertShows(page, "支付失败", "查看订单", "重新支付");
        assertEquals("95.00", text(page, R.id.tv_tips_amount));
        // Retrying gets the Alipay stub's cancel answer. Afterwards notifyPaid must throw
        // IllegalStateException, showing that the payment opened by the retry was closed by the
        // failure.
        page.findViewById(R.id.tv_btn2).performClick();
        await("unpaid", () -> "用户中途取消".equals(toast()));
        settle();
        try {
            server.notifyPaid(alipay);
            fail("payment still open");
        } catch (IllegalStateException closed) {
            // pay again opened a payment, the failure closed it
        }

        // The pay-type 1 retry goes through the WeChat stub. weChatAnswers(0) makes it succeed,
        // and the same screen switches in place to 支付成功 with the order's code as a QR image.
        String weChat = order("101", "95.00", "1");
        api("cancelPay", "order_id", weChat);
        TipsActivity again = tips("5", weChat, "1");
        again.findViewById(R.id.tv_btn2).performClick();
        await("pay request", () -> !ShadowDialog.getLatestDialog().isShowing());
        weChatAnswers(0);
        assertShows(again, "支付成功", "完成", "查看订单");
        String code = api("orderDetail", "id", weChat).getJSONObject("data").getString("code");
        await("order code", () -> code.equals(qr(again.findViewById(R.id.iv_qrcode))));
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_qrcode).getVisibility());
        // After success, the second button opens the order's detail with its id and closes the
        // result screen.
        again.findViewById(R.id.tv_btn2).performClick();
        Intent detail = nextStarted();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(weChat, detail.getStringExtra("id"));
        assertTrue(again.isFinishing());
    }
}
