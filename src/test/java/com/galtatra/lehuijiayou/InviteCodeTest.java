/*
 * Checks the invite-poster pager: once the share button and pages appear, every page's QR image
 * must decode to the register URL carrying the user's invite code. Jumping straight to position 8
 * leaves fewer than nine page views, because ViewPager only keeps pages near the current one.
 * Sharing from there reports that WeChat is not installed. Opening again with a "tag" extra makes
 * the QR encode the URL that was given instead.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.galtatra.lehuijiayou.module.home.ui.InvitCodeActivity;

import java.time.Duration;

import org.junit.Test;

public class InviteCodeTest extends ShopTest {

    @Test
    public void posterPagesCarryTheInviteQrCodeAndSharingTheNinthReportsNoWeChat() throws Exception {
        signIn();
        InvitCodeActivity page = open(InvitCodeActivity.class);
        ViewPager pages = page.findViewById(R.id.vp);
        View share = page.findViewById(R.id.tv_toolbar_right);
        await("posters", () -> share.getVisibility() == View.VISIBLE && pages.getChildCount() > 1);
        assertEquals(2, page.getBanners().size());
        String url = "http://www.app.example/register.html?code=LH0002";
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView code = pages.getChildAt(i).findViewById(R.id.imgCodeView);
            // The QR images may not be there when the pages first appear, so each page gets its
            // own await.
            await("qr " + i, () -> url.equals(qr(code)));
        }
        pages.setCurrentItem(8, false);
        assertTrue(pages.getChildCount() < 9);
        // A short idle lets the pager finish the jump before share is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        share.performClick();
        await("share", () -> "没有安装微信".equals(toast()));

        page = open(InvitCodeActivity.class, new Intent(app, InvitCodeActivity.class).putExtra("tag", "http://x.example/i"));
        ViewPager other = page.findViewById(R.id.vp);
        await("given url", () -> other.getChildCount() > 0 && "http://x.example/i".equals(qr(other.getChildAt(0).findViewById(R.id.imgCodeView))));
        assertTrue(texts(page.getWindow().getDecorView()).contains("我的邀请码"));
    }
}
