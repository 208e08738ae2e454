/*
 * Exercises the order list screen against the stub backend, reusing one OrderListActivity kept in
 * page. thirteenOrders signs in, adds eleven orders and opens the page on the first call. tab,
 * list, loadMore and ended reach into a pager tab's fragment view to read its RecyclerView and
 * refresh layout. The tests cover paging from ten rows to thirteen, paying an unpaid row, the code
 * dialog, row and detail rendering for three order states, and refresh, load error and the
 * empty-list stub.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alipay.sdk.app.PayTask;
import com.galtatra.lehuijiayou.module.me.ui.order.OrderInfoActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.OrderListActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.galtatra.lehuijiayou.module.base.bean.UserBean;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import stubs.backend.BackendServer;

public class OrdersTest extends ShopTest {

    /**
     * Shared between calls so that a later thirteenOrders call keeps the activity already open
     * instead of opening a second one.
     */
    private OrderListActivity page;

    /** The seeded user's two orders (1 paid, 2 used) and eleven newer unpaid ones. */
    private void thirteenOrders() throws Exception {
        signIn();
        // Eleven new orders plus the user's two give thirteen, so the tests expect a first page of
        // ten rows and three more after one load-more (10 + 3).
        for (int i = 0; i < 11; i++) order("101", "95.00", "2");
        if (page == null) page = open(OrderListActivity.class);
    }

    private View tab(int index) {
        // Gets the tab's fragment through the pager adapter and returns its root view; the tests
        // use index 0 for all orders and 1 and 2 for the tabs opened by the tv_order_toDeliver and
        // tv_order_delivered headers.
        Fragment tab = ((FragmentPagerAdapter) ((ViewPager) page.findViewById(R.id.vp_orderlist)).getAdapter()).getItem(index);
        return tab.getView();
    }

    private RecyclerView list(int tab, int count) {
        RecyclerView rv = tab(tab).findViewById(R.id.rv_list);
        // Waits for exactly count rows, so callers also use it to assert that a page has finished
        // loading.
        await(count + " orders in tab " + tab, () -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static void loadMore(View tab) throws Exception {
        loadMore((SmartRefreshLayout) tab.findViewById(R.id.srl_refresh));
    }

    private static boolean ended(View tab) throws Exception {
        // Reads the refresh layout's private no-more-data flag by reflection. The tests expect it
        // false after the first page of ten and true after the three-row second page.
        return field(tab.findViewById(R.id.srl_refresh), "mFooterNoMoreData");
    }

    @Test
    public void listsOrdersByTabPagesPaysAndShowsTheCode() throws Exception {
        thirteenOrders();
        assertEquals("我的订单", ((TextView) page.findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView all = list(0, 10);
        assertFalse(ended(tab(0)));
        loadMore(tab(0));
        list(0, 13);
        assertTrue(ended(tab(0)));

        // Rows are newest first, so row 12 is the oldest: the seeded paid order id 1. Its action
        // button opens the code dialog rather than paying.
        View paidPay = rows(all).get(12).findViewById(R.id.tv_item_order_toDelive);
        paidPay.performClick();
        AlertDialog dialog = alert();
        // The expected code comes from the backend's detail reply rather than a fixed string. The
        // dialog must show it both as text and as a decodable QR image.
        String code = api("orderDetail", "id", "1").getJSONObject("data").getString("code");
        assertEquals("码商面额：100.00元", ((TextView) dialog.findViewById(R.id.tv_qrcode)).getText().toString());
        assertEquals(code, ((TextView) dialog.findViewById(R.id.iv_qrcode11)).getText().toString());
        await("code", () -> code.equals(qr(dialog.findViewById(R.id.iv_qrcode))));
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());

        // Row 0 is the newest unpaid order. The first click gets the Alipay stub's cancel answer
        // and its toast. After status 9000 is set, the second click pays, and the row must switch
        // to 已购买 with the order's effective_end.
        rows(all).get(0).findViewById(R.id.tv_item_order_toDelive).performClick();
        await("unpaid", () -> "用户中途取消".equals(toast()));
        PayTask.setTestResultStatus("9000");
        rows(all).get(0).findViewById(R.id.tv_item_order_toDelive).performClick();
        await("paid", () -> texts(row(all, 0)).contains("已购买"));
        JSONObject fresh = api("orderDetail", "id", server.latestOrderId("13800000002")).getJSONObject("data");
        assertTrue(texts(row(all, 0)).contains("有效时间：" + fresh.getString("effective_end")));
        // Once the order is paid, the same button opens the code dialog, and its QR must decode to
        // the freshly issued code.
        rows(all).get(0).findViewById(R.id.tv_item_order_toDelive).performClick();
        await("fresh code", () -> fresh.getString("code").equals(qr(alert().findViewById(R.id.iv_qrcode))));

        // Clicking the row itself, not its button, starts OrderInfoActivity with the order id in
        // the "id" extra.
        rows(all).get(0).performClick();
        Intent detail = nextStarted();
        assertEquals(OrderInfoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(server.latestOrderId("13800000002"), detail.getStringExtra("id"));

        // The header views switch the pager to the other two tabs. Each is checked for its
        // expected row count and for the state text of its first rows.
        page.findViewById(R.id.tv_order_toDeliver).performClick();
        RecyclerView unpaid = list(1, 10);
        assertTrue(texts(row(unpaid, 0)).contains("待支付"));
        page.findViewById(R.id.tv_order_delivered).performClick();
        RecyclerView paid = list(2, 2);
        assertTrue(texts(row(paid, 0)).contains("已核销") && texts(row(paid, 1)).contains("已购买"));
    }

    @Test
    public void listRowsAndDetailShowTheThreeOrderStates() throws Exception {
        thirteenOrders();
        RecyclerView all = list(0, 10);
        loadMore(tab(0));
        list(0, 13);
        List<View> rows = rows(all);
        // After paging, row 10 is the oldest of the new unpaid orders and rows 11 and 12 are the
        // seeded used and paid orders. The used row hides its action button.
        assertTrue(texts(rows.get(10)).containsAll(Arrays.asList("待支付", "应付：", "95.00元", "立即支付")));
        assertTrue(texts(rows.get(11)).containsAll(Arrays.asList("已核销", "实付：", "299.00元")));
        assertEquals(View.GONE, rows.get(11).findViewById(R.id.tv_item_order_toDelive).getVisibility());
        assertTrue(texts(rows.get(12)).containsAll(Arrays.asList("已购买", "实付：", "95.00元", "立即使用")));

        // Each entry is {order id, expected state title, expected pay-method label}. The newest
        // order supplies the unpaid state, and seeded orders 1 and 2 supply paid and used.
        String[][] states = {{server.latestOrderId("13800000002"), "待支付", "支付宝"}, {"1", "已购买", "支付宝"}, {"2", "已核销", "微信"}};
        for (String[] state : states) {
            Activity detail = open(OrderInfoActivity.class, new Intent(app, OrderInfoActivity.class).putExtra("id", state[0]));
            TextView title = detail.findViewById(R.id.tv_state);
            await("detail " + state[0], () -> state[1].equals(title.getText().toString()));
            assertEquals(state[2], ((TextView) detail.findViewById(R.id.tv_orderinfo_payTime)).getText().toString());
            boolean unpaid = state[1].equals("待支付"), paid = state[1].equals("已购买");
            // The pay bar shows only for unpaid orders and the code panel only for paid ones,
            // while the signed-time row shows in all three states.
            assertEquals(unpaid ? View.VISIBLE : View.GONE, detail.findViewById(R.id.ll_pay).getVisibility());
            assertEquals(paid ? View.VISIBLE : View.GONE, detail.findViewById(R.id.sl_code).getVisibility());
            assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_orderinfo_signedTime).getVisibility());
            if (paid) {
                // Only the 已购买 entry reaches here, and that entry is order 1, so its backend code
                // is what the detail QR must decode to.
                String code = api("orderDetail", "id", "1").getJSONObject("data").getString("code");
                await("detail code", () -> code.equals(qr(detail.findViewById(R.id.iv_qrcode))));
            }
        }
    }

    @Test
    public void pagingRefreshReplacesKeepsThePageOnErrorAndShowsTheEmptyStub() throws Exception {
        thirteenOrders();
        RecyclerView all = list(0, 10);
        // With the server stopped, loading the next page fails. The list must keep its ten rows,
        // and an error toast must appear.
        server.stop();
        loadMore(tab(0));
        await("error", () -> toast() != null);
        assertEquals(10, all.getAdapter().getItemCount());
        // A new server is started on the same port and thirteenOrders runs again. Because page is
        // not null, the already-open list is reused and paged to thirteen rows.
        server = BackendServer.start(18080);
        thirteenOrders();
        loadMore(tab(0));
        list(0, 13);

        // A new 188.00 order becomes the newest. Refreshing must replace the list with a fresh
        // first page of ten led by that row, and must clear the no-more-data flag set by the
        // earlier paging.
        String newest = order("102", "188.00", "2");
        ((SmartRefreshLayout) tab(0).findViewById(R.id.srl_refresh)).autoRefresh();
        await("refreshed", () -> all.getAdapter().getItemCount() == 10 && texts(row(all, 0)).contains("188.00元"));
        assertFalse(ended(tab(0)));
        assertEquals(newest, server.latestOrderId("13800000002"));

        // Swaps the signed-in user for a new wxLogin session whose account the test expects to
        // have no orders. The list is then reopened to check the 暂无订单 stub and the hidden refresh
        // layout.
        user(null);
        JSONObject session = api("wxLogin", "wx_openid", "orders-test").getJSONObject("data");
        user(session.getObject("user", UserBean.User.class));
        user().setToken(session.getString("token"));
        page.finish();
        page = open(OrderListActivity.class);
        await("empty", () -> tab(0).findViewWithTag("jx_status_empty") != null);
        assertEquals("暂无订单", ((TextView) tab(0).findViewWithTag("jx_status_empty")).getText().toString());
        assertEquals(View.INVISIBLE, tab(0).findViewById(R.id.srl_refresh).getVisibility());
    }
}
