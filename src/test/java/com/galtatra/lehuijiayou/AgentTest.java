/*
 * Drives the agent screens end to end against the local backend: the apply form and its field
 * checks, the statistics screen's figures, per-category pies and today's grid, then the team list
 * with one member's orders and paging. Expected values are read from the backend's own replies
 * through api, so they follow the seeded data. The signed-in user decides which data each screen
 * receives.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galtatra.lehuijiayou.module.me.ui.broker.ApplyActivity;
import com.galtatra.lehuijiayou.module.me.ui.broker.ShowActivity;
import com.galtatra.lehuijiayou.module.me.ui.broker.StatisticalActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.UsInfoActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.UsOrderActivity;
import com.galtatra.lehuijiayou.module.me.weight.PieChart;
import com.galtatra.lehuijiayou.module.me.weight.PieData;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

public class AgentTest extends AppTest {

    @Test
    public void applyChecksNameThenPhoneSubmitsAndClosesBothScreens() throws Exception {
        // signIn() picks the seeded user who is not an agent, so the agent flag of 1 checked at
        // the end comes from this application.
        signIn();
        ShowActivity show = open(ShowActivity.class);
        show.findViewById(R.id.btn_login_sure).performClick();
        // Robolectric only records the started intent, so the apply screen is opened from it by
        // hand.
        Activity apply = openStarted(nextStarted());
        assertEquals(ApplyActivity.class, apply.getClass());

        apply.findViewById(R.id.btn_login_sure).performClick();
        // With both fields empty, the name is checked first, so only its toast shows.
        assertEquals("请输入姓名", toast());
        ((EditText) apply.findViewById(R.id.edt_login_name)).setText("李车主车行");
        apply.findViewById(R.id.btn_login_sure).performClick();
        assertEquals("请输入联系电话", toast());
        ((EditText) apply.findViewById(R.id.edt_login_account)).setText("13800000002");
        apply.findViewById(R.id.btn_login_sure).performClick();
        // The submit reply arrives asynchronously; awaiting the screen finishing also pumps the
        // main looper so the reply is handled.
        await("applied", apply::isFinishing);
        assertEquals("你的代理申请已提交！", toast());
        // A successful application closes the screen it was opened from as well.
        assertTrue(show.isFinishing());
        assertEquals(1, api("userInfo").getJSONObject("data").getIntValue("agent"));
    }

    @Test
    public void statisticsShowFiguresAchievementPiesAndTodaysGrid() throws Exception {
        // Signs in the seeded agent account, whose agentInfo the statistics screen shows.
        signIn("13800000001");
        // The figures are fetched directly from the backend, so the assertions track the seeded
        // data.
        JSONObject expected = api("agentInfo").getJSONObject("data");
        StatisticalActivity activity = open(StatisticalActivity.class);
        // This name appears only once agentInfo has reached the screen.
        await("figures", () -> "张代理".equals(text(activity.getWindow().getDecorView(), R.id.tv_name)));
        View root = activity.findViewById(R.id.vp_ytj).getRootView();
        assertEquals("1.00", text(root, R.id.tv_dds));
        assertEquals("95.00", text(root, R.id.tv_jyzs));
        assertEquals("1.00", text(root, R.id.tv_y_tdrs));
        // The screen shows the raw monthly count with ".00" appended, so a count of 1 reads
        // "1.00".
        assertEquals(expected.getJSONObject("team").getString("this_month_people") + ".00", text(root, R.id.tv_y_tdxz));

        ViewPager pages = activity.findViewById(R.id.vp_ytj);
        JSONArray achievement = expected.getJSONArray("achievement");
        assertEquals(achievement.size(), pages.getAdapter().getCount());
        // PieChart keeps its slices in a private field, so the field is read by reflection.
        Field data = PieChart.class.getDeclaredField("data");
        data.setAccessible(true);
        for (int i = 0; i < achievement.size(); i++) {
            JSONObject a = achievement.getJSONObject(i);
            // instantiateItem builds each page without scrolling the pager to it.
            View page = (View) pages.getAdapter().instantiateItem((ViewGroup) pages, i);
            assertEquals(a.getString("cate_name"), text(page, R.id.tv_tj));
            assertEquals(a.getString("achievement"), text(page, R.id.tv_mbje));
            assertEquals(a.getString("ratio"), text(page, R.id.tv_ratio));
            // A ratio such as "40%" becomes 40. The pie's first slice must be 40 and its second
            // the remainder, 60.
            float ratio = Float.parseFloat(a.getString("ratio").replace("%", ""));
            List<PieData> pie = (List<PieData>) data.get(page.findViewById(R.id.pc_percentage));
            assertEquals(ratio, pie.get(0).getValue(), 0.001);
            assertEquals(100 - ratio, pie.get(1).getValue(), 0.001);
        }

        RecyclerView grid = activity.findViewById(R.id.rv_tj);
        // Today's grid has four rows. Only the first two are checked, each reading amount then
        // category name.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("[95.00, 加油优惠]", texts(row(grid, 0)).toString());
        assertEquals("[0.00, 洗车服务]", texts(row(grid, 1)).toString());
    }

    @Test
    public void teamOrdersForAgentsOnlyAndAMembersOrders() throws Exception {
        signIn();
        open(UsOrderActivity.class);
        // A non-agent gets this refusal toast instead of a team list, and it is awaited because
        // the request runs in the background.
        await("refused", () -> "您还不是代理商，请先申请成为代理商".equals(toast()));

        signIn("13800000001");
        UsOrderActivity team = open(UsOrderActivity.class);
        RecyclerView members = team.findViewById(R.id.rv_list);
        // Before more users are registered, the agent's team has exactly one member.
        await("team", () -> members.getAdapter().getItemCount() == 1);
        // achievement arrives as a JSON string inside data, which is why it is parsed a second
        // time.
        JSONObject achievement = JSON.parseObject(api("teams").getJSONObject("data").getString("achievement"));
        assertEquals("张代理", text(team.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("1", text(team.getWindow().getDecorView(), R.id.tv_tdrs));
        assertEquals(achievement.getString("order_money"), text(team.getWindow().getDecorView(), R.id.tv_ljyj));
        assertEquals("李车主", text(row(members, 0), R.id.tv_item_name));

        row(members, 0).performClick();
        Intent member = nextStarted();
        // Clicking a member starts the detail screen with that member's id as a string extra.
        assertEquals("2", member.getStringExtra("id"));
        Activity info = openStarted(member);
        assertEquals(UsInfoActivity.class, info.getClass());
        RecyclerView orders = info.findViewById(R.id.rv_list);
        // The member has two orders, matching the count of 2 shown in the header.
        await("member orders", () -> orders.getAdapter().getItemCount() == 2);
        assertEquals("李车主", text(info.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("2", text(info.getWindow().getDecorView(), R.id.tv_jycs));
        assertEquals(achievement.getString("order_money"), text(info.getWindow().getDecorView(), R.id.tv_ljje));
        assertTrue(texts(row(orders, 1)).contains("已购买"));

        // Registers ten more users under the agent's invite code, each after requesting a type-1
        // code, which takes the team from one member to eleven.
        for (int i = 10; i < 20; i++) {
            String mobile = "139000000" + i;
            api("sendCode", "mobile", mobile, "type", "1");
            api("register", "mobile", mobile, "code", server.smsCode(mobile, 1), "invite_code", "LH0001",
                    "password", "123456", "repassword", "123456");
        }
        UsOrderActivity grown = open(UsOrderActivity.class);
        RecyclerView more = grown.findViewById(R.id.rv_list);
        // With eleven members and a first page of ten, load-more must be enabled and must fetch
        // the one remaining member.
        await("a full first page", () -> more.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = grown.findViewById(R.id.srl_refresh);
        assertTrue(field(refresh, "mEnableLoadMore"));
        loadMore(refresh);
        await("the second page", () -> more.getAdapter().getItemCount() == 11);
        // With the server stopped, the next load-more fails with a network toast, and the page
        // counter must still read 2 afterwards.
        server.stop();
        loadMore(refresh);
        await("load-more error", () -> "6004 网络连接异常".equals(toast()));
        assertEquals(2, (int) field(grown, "page"));
    }
}
