/*
 * Waits for InviteActivity to show its share button and the served banner image, which differs
 * from the placeholder by width, checks the banner title, and expects a "WeChat is not installed"
 * toast when share is clicked.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galtatra.lehuijiayou.module.me.ui.InviteActivity;

import org.junit.Test;

public class InviteTest extends AppTest {

    @Test
    public void inviteShowsBannerThenShareAnswersTheStandInsError() throws Exception {
        signIn();
        InviteActivity activity = open(InviteActivity.class);
        View share = activity.findViewById(R.id.btn_share_sure);
        ImageView poster = activity.findViewById(R.id.iv_img);
        await("share shown", () -> share.getVisibility() == View.VISIBLE);
        // the served banner (ad-6) is 160 px wide, the placeholder 48
        await("banner", () -> poster.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals("邀请好友一起省油钱", activity.getBanner().getTitle());

        share.performClick();
        await("share answer", () -> "没有安装微信".equals(toast()));
    }
}
