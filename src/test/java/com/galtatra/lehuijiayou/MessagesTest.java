/*
 * Signs in, opens the messages screen and waits for its list to hold three items. It then lays the
 * list out at phone size so the first two rows exist as views, and compares each row's type,
 * content and time texts and the toolbar title.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.lehuijiayou.module.me.ui.MassegActivity;

import org.junit.Test;

public class MessagesTest extends AppTest {

    @Test
    public void messagesListShowsTypeContentAndTime() throws Exception {
        signIn();
        MassegActivity activity = open(MassegActivity.class);
        RecyclerView rv = activity.findViewById(R.id.rv_list);
        await("messages", () -> rv.getAdapter().getItemCount() == 3);
        // RecyclerView creates no child views until it is measured and laid out, so without these
        // two calls getChildAt would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        assertEquals("[系统消息, 完善资料后即可购买加油优惠券。, 2024-01-10 08:00:00]", texts(rv.getChildAt(0)).toString().replace("\n", ""));
        assertEquals("[活动消息, 邀请好友购买服务即可获得业绩奖励。, 2024-02-20 12:00:00]", texts(rv.getChildAt(1)).toString().replace("\n", ""));
        assertEquals("消息", texts(activity.findViewById(R.id.tv_toolbar_title)).get(0));
    }
}
