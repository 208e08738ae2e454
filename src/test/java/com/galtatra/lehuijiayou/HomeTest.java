/*
 * Checks the home tab of MainActivity against data from the test server. Before signing in, the
 * test adds a fifth service copied from the fourth, so the screen must show only the first four.
 * It also checks that the user profile is refreshed while the token is kept, that exactly one
 * banner page is clickable, and that notices rotate every five seconds on the main looper, with
 * pull-to-refresh starting again from the first notice. Last come the service-menu and notice-list
 * entries.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galtatra.lehuijiayou.module.home.ui.NoticeActivity;
import com.galtatra.lehuijiayou.module.home.ui.ServiceInfoActivity;
import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.time.Duration;
import java.util.List;

import org.junit.Test;

public class HomeTest extends ShopTest {

    @Test
    public void homeShowsBannersFourServicesRotatingNoticesAndRefreshesUser() throws Exception {
        // field() reads the server's private "data" by reflection; the change must come before
        // open() so the first home request already sees five services.
        JSONArray services = ((JSONObject) field(server, "data")).getJSONArray("services");
        JSONObject fifth = (JSONObject) services.getJSONObject(3).clone();
        fifth.put("id", "5");
        fifth.put("title", "第五项服务");
        services.add(fifth);
        signIn();
        String token = user().getToken();
        // The await below needs the server's nickname in place of this one, which shows that the
        // home screen refreshed the stored profile.
        user().setNickname("旧昵称");

        Activity main = open(MainActivity.class);
        View home = main.findViewById(R.id.srl_refresh);
        TextView notice = main.findViewById(R.id.tv_home_notice_content);
        await("home", () -> main.findViewById(R.id.ic_home_menu_s4).getVisibility() == View.VISIBLE
                && notice.getText().length() > 0 && "李车主".equals(user().getNickname()));
        List<String> texts = texts(home);
        for (String title : new String[]{"加油优惠", "洗车服务", "保养服务", "道路救援"}) assertTrue(title, texts.contains(title));
        assertFalse(texts.contains("第五项服务"));
        assertEquals(token, user().getToken());
        ViewPager banners = main.findViewById(R.id.vp_home_banner);
        assertEquals(2, banners.getAdapter().getCount());
        // Only one banner page may have a click listener; finding a second one fails the assertion
        // inside the loop.
        View linked = null;
        for (int i = 0; i < banners.getChildCount(); i++) {
            if (banners.getChildAt(i).hasOnClickListeners()) {
                assertEquals(null, linked);
                linked = banners.getChildAt(i);
            }
        }
        linked.performClick();
        // The banner's link is resolved against the server's base URL and passed on in the
        // "web_url" extra.
        assertEquals(server.baseUrl() + "files/activity-1.html", nextStarted().getStringExtra("web_url"));

        assertEquals("春节期间合作加油站正常营业。", notice.getText().toString().trim());
        // Five seconds of looper time moves the rotation on by exactly one notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("新增红谷滩合作加油站，欢迎使用。", notice.getText().toString().trim());
        ((OnRefreshListener) field(home, "mRefreshListener")).onRefresh((RefreshLayout) home);
        await("refreshed notices", () -> notice.getText().toString().startsWith("春节"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("新增红谷滩合作加油站，欢迎使用。", notice.getText().toString().trim());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("春节期间合作加油站正常营业。", notice.getText().toString().trim());

        main.findViewById(R.id.ic_home_menu_s3).performClick();
        Intent service = nextStarted();
        assertEquals(ServiceInfoActivity.class.getName(), service.getComponent().getClassName());
        // The third menu icon opens ServiceInfoActivity with that service's id, here "3".
        assertEquals("3", service.getStringExtra("id"));

        main.findViewById(R.id.ll_home_notice_group).performClick();
        Activity notices = openStarted(nextStarted());
        assertTrue(notices instanceof NoticeActivity);
        RecyclerView list = notices.findViewById(R.id.rv_list);
        await("notices", () -> list.getAdapter().getItemCount() == 2);
        // The second notice row shows both its title and its timestamp.
        List<String> rows = texts(rows(list).get(1));
        assertTrue(rows.contains("新站上线"));
        assertTrue(rows.contains("2024-03-15 10:30:00"));
    }
}
