/*
 * Checks that each agreement, policy, guide and banner entry opens the common web screen with the
 * right article or url. It also checks how that screen shows content: an article as rendered HTML
 * text with the WebView hidden, or a url in the WebView with the text area hidden. The entry and
 * banner helpers click, take the next started intent, assert its target and return what it
 * carries. The login screen opened first is clicked again at the end to open a real article.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.galtatra.lehuijiayou.module.base.ui.CommWebActivity;
import com.galtatra.lehuijiayou.module.home.ui.ServiceInfoActivity;
import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.me.ui.SettingActivity;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;
import com.galtatra.lehuijiayou.module.user.ui.RegistActivity;

import org.junit.Test;

public class WebPageTest extends AppTest {

    /** Clicks the entry and returns the article key (or url) of the web page it started. */
    private String entry(Activity a, int id) {
        a.findViewById(id).performClick();
        Intent web = nextStarted();
        assertEquals(CommWebActivity.class.getName(), web.getComponent().getClassName());
        // An entry carries either web_url or a title plus a key; for example web_title "用户协议" with
        // web_tag_key "1" gives "用户协议1".
        return web.hasExtra("web_url") ? web.getStringExtra("web_url") : web.getStringExtra("web_title") + web.getStringExtra("web_tag_key");
    }

    /** Lays the banner pager out and clicks its first page with a link. */
    private String banner(Activity a) {
        ViewGroup pager = a.findViewById(R.id.vp_home_banner);
        await("banner", () -> {
            // Measuring and laying out inside the check redoes the layout each time, at 1080 by
            // 400, so pages added once banner data arrives become children. The first child with a
            // click listener is then clicked.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 400);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).hasOnClickListeners()) {
                    pager.getChildAt(i).performClick();
                    return true;
                }
            }
            return false;
        });
        Intent web = nextStarted();
        assertEquals(CommWebActivity.class.getName(), web.getComponent().getClassName());
        return web.getStringExtra("web_url");
    }

    @Test
    public void entriesOpenArticlesAndWebPages() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        assertEquals("用户协议1", entry(login, R.id.tv_login_yhxy));
        assertEquals("隐私协议6", entry(login, R.id.tv_login_ysxy));
        assertEquals("用户协议1", entry(open(RegistActivity.class), R.id.tv_login_protocol));

        signIn();
        SettingActivity settings = open(SettingActivity.class);
        assertEquals("隐私政策6", entry(settings, R.id.fl_setting_ysxy));
        assertEquals("关于我们7", entry(settings, R.id.fl_setting_aboutUs));

        ServiceInfoActivity service = open(ServiceInfoActivity.class,
                new Intent(app, ServiceInfoActivity.class).putExtra("id", "1"));
        assertEquals("购买服务协议3", entry(service, R.id.tv_login_protocol));
        assertEquals("购买服务协议15", entry(service, R.id.tv_login_protocol1));
        String page = server.baseUrl() + "files/activity-1.html";
        // The first linked banner of that screen opens the activity-1 page served by the test
        // server.
        assertEquals(page, banner(service));

        MainActivity main = open(MainActivity.class);
        settle();
        assertEquals("新手指南2", entry(main, R.id.ic_home_jyyd_xszn));

        // Clicks the login entry again and opens the started web screen itself, to check how an
        // article is shown.
        login.findViewById(R.id.tv_login_yhxy).performClick();
        Activity article = openStarted(nextStarted());
        TextView content = article.findViewById(R.id.tv_web_content);
        await("article", () -> content.getText().length() > 0);
        assertEquals("用户协议", ((TextView) article.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // The text is Spanned and holds no raw <p>, so the article HTML was rendered rather than
        // shown as source.
        assertTrue(content.getText() instanceof Spanned);
        assertTrue(content.getText().toString().startsWith("欢迎使用乐惠加油。\n"));
        assertFalse(content.getText().toString().contains("<p>"));
        assertEquals(View.GONE, article.findViewById(R.id.wv_web).getVisibility());

        Activity web = open(CommWebActivity.class, new Intent(app, CommWebActivity.class).putExtra("web_url", page));
        WebView wv = web.findViewById(R.id.wv_web);
        // Url mode loads the url into the WebView and hides the container of the article text.
        assertEquals(page, shadowOf(wv).getLastLoadedUrl());
        assertEquals(View.GONE, ((View) web.findViewById(R.id.tv_web_content).getParent()).getVisibility());
    }
}
