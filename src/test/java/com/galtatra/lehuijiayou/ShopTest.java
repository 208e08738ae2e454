package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.lehuijiayou.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.modelpay.PayResp;

/** Shared steps of the shop tests: orders, the WeChat pay answer, a row click. */
public abstract class ShopTest extends AppTest {

    /** Places an unpaid order for the good (pay type 1 WeChat, 2 Alipay); its id. */
    protected String order(String goodsId, String money, String payType) throws Exception {
        // A new unpaid order; the money must equal the good's pay_price in value, or the backend
        // answers 订单金额有误.
        return api("pay", "goods_id", goodsId, "order_money", money, "pay_type", payType)
                .getJSONObject("data").getString("order_id");
    }

    /** WeChat hands the pay result to WXPayEntryActivity with what the SDK's handleIntent checks (token, package, checksum). */
    protected void weChatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        Intent intent = new Intent(app, WXPayEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", b.a(null, 1, "com.tencent.mm"));
        // The pay entry screen must finish as soon as it has handled the answer.
        assertTrue(open(WXPayEntryActivity.class, intent).isFinishing());
        settle();
    }

    protected static void click(RecyclerView rv, int row) {
        // The row index counts the rows as rows(rv) returns them, with no bounds check.
        rows(rv).get(row).performClick();
    }
}
