/*
 * Checks the "me" tab for a regular user and then for an agent account. The profile, banner and
 * menu entries are read from the MeFragment found after the tab is clicked, and the helpers click
 * a view and report the activity it starts. After signing in as the agent, a pause and resume
 * makes the tab reload, which swaps the visible agent entry and unlocks the agent order list.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.me.ui.InviteActivity;
import com.galtatra.lehuijiayou.module.me.ui.MassegActivity;
import com.galtatra.lehuijiayou.module.me.ui.MeFragment;
import com.galtatra.lehuijiayou.module.me.ui.SettingActivity;
import com.galtatra.lehuijiayou.module.me.ui.UserInfoActivity;
import com.galtatra.lehuijiayou.module.me.ui.broker.ShowActivity;
import com.galtatra.lehuijiayou.module.me.ui.broker.StatisticalActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.OrderListActivity;
import com.galtatra.lehuijiayou.module.me.ui.order.UsOrderActivity;
import com.galtatra.lehuijiayou.module.station.ui.CollectStationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MeTest extends AppTest {

    /**
     * Root view of the MeFragment; the test sets it before any helper is used.
     */
    private View me;

    private String started(int id) {
        me.findViewById(id).performClick();
        return startedName();
    }

    /**
     * Settles first so that starts triggered after the click have run; returns the started class
     * name, or null if nothing was started.
     */
    private String startedName() {
        settle();
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Clicks the menu row at that adapter position.
     */
    private String menu(int position) {
        row(me.findViewById(R.id.rv_me_menu), position).performClick();
        return startedName();
    }

    @Test
    public void meShowsProfileMenuInviteCodeAndEntries() throws Exception {
        signIn();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_main_me).performClick();
        Fragment fragment = null;
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) fragment = f;
        }
        me = fragment.requireView();
        TextView name = me.findViewById(R.id.tv_me_name);
        await("profile", () -> "李车主".equals(name.getText().toString()));
        assertEquals("13800000002", ((TextView) me.findViewById(R.id.tv_me_phone)).getText().toString());
        // For a regular user fl_dl shows and fl_yj is hidden; the agent account reverses this.
        assertEquals(View.VISIBLE, me.findViewById(R.id.fl_dl).getVisibility());
        assertEquals(View.GONE, me.findViewById(R.id.fl_yj).getVisibility());
        // the served banner image is 160 px wide, the default background 234
        await("banner", () -> me.findViewById(R.id.tv_me_invite).getBackground() instanceof BitmapDrawable
                && ((BitmapDrawable) me.findViewById(R.id.tv_me_invite).getBackground()).getBitmap().getWidth() == 160);

        assertEquals(CollectStationActivity.class.getName(), menu(0));
        assertEquals(InviteActivity.class.getName(), menu(1));
        assertEquals(MassegActivity.class.getName(), menu(3));
        assertEquals(SettingActivity.class.getName(), menu(4));
        // Menu row 2 starts no activity but opens a hotline dialog; its positive button starts a
        // dial intent for the number shown.
        assertEquals(null, menu(2));
        await("hotline", () -> alert() != null && alert().isShowing());
        TextView message = alert().findViewById(android.R.id.message);
        assertEquals("客服热线：400-800-1234", message.getText().toString());
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());

        me.findViewById(R.id.iv_me_qrcode).performClick();
        AlertDialog invite = alert();
        TextView code = invite.findViewById(R.id.tv_qrcode);
        await("invite code", () -> "LH0002".equals(code.getText().toString()));
        ImageView qr = invite.findViewById(R.id.iv_qrcode);
        await("qr code", () -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null);
        // The invite QR decodes to the register page on the server's base URL, carrying the user's
        // invite code.
        assertEquals(server.baseUrl() + "files/register.html?code=LH0002", qr(qr));
        invite.findViewById(R.id.iv_close).performClick();

        assertEquals(OrderListActivity.class.getName(), started(R.id.ll_me_order));
        // For a non-agent user this entry starts nothing and shows a toast instead.
        assertEquals(null, started(R.id.ll_us_order));
        assertEquals("您还未申请成为代理商!", toast());
        assertEquals(ShowActivity.class.getName(), started(R.id.fl_dl));
        assertEquals(UserInfoActivity.class.getName(), started(R.id.cl_head));
        assertEquals(InviteActivity.class.getName(), started(R.id.tv_me_invite));
        assertEquals(SettingActivity.class.getName(), started(R.id.iv_me_setting));

        signIn("13800000001");
        // The pause and resume make the fragment load the newly signed-in agent's profile.
        main.pause().resume();
        await("agent", () -> me.findViewById(R.id.fl_yj).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, me.findViewById(R.id.fl_dl).getVisibility());
        assertEquals(StatisticalActivity.class.getName(), started(R.id.fl_yj));
        assertEquals(UsOrderActivity.class.getName(), started(R.id.ll_us_order));
    }
}
