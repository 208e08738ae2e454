/*
 * Checks MainActivity's three tabs and their radio buttons, double back-press sending the app to
 * the home screen, and the bind-mobile prompt shown to a user without a mobile number. Accepting
 * the prompt opens the bind screen and keeps the main screen; declining opens login and finishes
 * the main screen.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galtatra.lehuijiayou.module.base.bean.UserBean;
import com.galtatra.lehuijiayou.module.home.ui.HomeFragment;
import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.me.ui.BindModileActivity;
import com.galtatra.lehuijiayou.module.me.ui.MeFragment;
import com.galtatra.lehuijiayou.module.station.ui.StationFragment;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import org.junit.Test;

public class MainTest extends AppTest {

    /**
     * Stores a user that has only a token, so MainActivity shows the bind-mobile prompt when it
     * opens.
     */
    private MainActivity mainWithoutMobile(String token) {
        UserBean.User u = new UserBean.User();
        u.setToken(token);
        user(u);
        return open(MainActivity.class);
    }

    @Test
    public void tabsBindPromptAndBackTwiceToLeave() throws Exception {
        signIn();
        // Location permissions are granted before opening, so a fully signed-in user should see no
        // dialog at all.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = open(MainActivity.class);
        settle();
        assertNull(alert());
        ViewPager pager = main.findViewById(R.id.tvp_main);
        FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, tabs.getCount());
        assertTrue(tabs.getItem(0) instanceof HomeFragment);
        assertTrue(tabs.getItem(1) instanceof StationFragment);
        assertTrue(tabs.getItem(2) instanceof MeFragment);
        // Buttons and expected page indices pair up by position: message to 1, me to 2, home to 0.
        int[] buttons = {R.id.rb_main_message, R.id.rb_main_me, R.id.rb_main_home};
        int[] pages = {1, 2, 0};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }

        // The first back press starts nothing; the second starts a home-category intent without
        // finishing the activity.
        main.onBackPressed();
        assertNull(nextStarted());
        main.onBackPressed();
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        String token = user().getToken();
        MainActivity bind = mainWithoutMobile(token);
        AlertDialog prompt = alert();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertEquals(BindModileActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(bind.isFinishing());

        MainActivity leave = mainWithoutMobile(token);
        alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(leave.isFinishing());
    }
}
