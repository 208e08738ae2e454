/*
 * Exercises shared helpers directly, without a full screen flow: the select popup, typed
 * preferences, UiUtil's input, HTML and bitmap helpers, a fragment's layout, and the router's
 * provider lookup.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.jx.android.router.JXRouter;
import cn.jx.android.util.PrefTypeUtil;
import cn.jx.android.util.UiUtil;
import cn.qhkj.lehuijiayou.api.home.IHomeProvider;
import cn.qhkj.lehuijiayou.api.launch.ILaunchProvider;
import cn.qhkj.lehuijiayou.api.me.IMeProvider;
import cn.qhkj.lehuijiayou.api.station.IStationProvider;
import cn.qhkj.lehuijiayou.api.user.IUserProvider;

import com.galtatra.lehuijiayou.module.base.comm.PopWindowHelper;
import com.galtatra.lehuijiayou.module.home.HomeProvider;
import com.galtatra.lehuijiayou.module.launch.LaunchProvider;
import com.galtatra.lehuijiayou.module.me.MeProvider;
import com.galtatra.lehuijiayou.module.me.ui.broker.StatisticalFragment;
import com.galtatra.lehuijiayou.module.me.weight.PieChart;
import com.galtatra.lehuijiayou.module.station.StationProvider;
import com.galtatra.lehuijiayou.module.user.UserProvider;
import com.galtatra.lehuijiayou.module.user.ui.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LibraryTest extends AppTest {

    /**
     * Measures at exact sizes, then lays out at the origin; without this a RecyclerView creates no
     * children and a view has zero size for getViewBitmap.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void selectWindowReportsItemAndDismisses() {
        LoginActivity a = open(LoginActivity.class);
        List<Integer> picked = new ArrayList<>();
        boolean[] dismissed = {false};
        // The item listener records the clicked position and the dismiss callback sets a flag, so
        // one click can be checked for both.
        PopupWindow window = PopWindowHelper.Companion.showSelectWindow(a.findViewById(R.id.btn_login_sure),
                new ArrayList<>(Arrays.asList("全部", "已支付", "已使用")),
                (parent, view, position, id) -> picked.add(position), () -> dismissed[0] = true);
        assertTrue(window.isShowing());
        RecyclerView rv = window.getContentView().findViewById(R.id.rc_selectwindow);
        layout(rv, 600, 1200);
        // With a 600 by 1200 layout, all three items are bound.
        assertEquals(3, rv.getChildCount());
        assertEquals(Arrays.asList("已使用"), texts(rv.getChildAt(2)));
        // The divider is hidden only under the last item.
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.view_item_selectwindow_line).getVisibility());
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.view_item_selectwindow_line).getVisibility());
        rv.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), picked);
        // A single item click both reports its position and closes the window.
        assertFalse(window.isShowing());
        assertTrue(dismissed[0]);
    }

    @Test
    public void typedPreferencesRoundTrip() {
        // Each row holds the type, the value to store, and the value expected before anything is
        // stored; the key is "k" plus the type's simple name, for example "kInteger".
        Object[][] cases = {{String.class, "粤B12345", null}, {Integer.class, 7, 0}, {Float.class, 1.5f, 0f},
                {Long.class, 1L << 40, 0L}, {Boolean.class, true, false},
                {HashMap.class, new HashMap<>(Collections.singletonMap("k", "v")), null}};
        for (Object[] c : cases) {
            Class<?> type = (Class<?>) c[0];
            assertEquals(c[2], PrefTypeUtil.getTypeValue(app, type, "k" + type.getSimpleName()));
            PrefTypeUtil.setTypeValue(app, type, "k" + type.getSimpleName(), c[1]);
            assertEquals(c[1], PrefTypeUtil.getTypeValue(app, type, "k" + type.getSimpleName()));
        }
        // Storing null reads back as "" for String and 0 for Integer, not null.
        PrefTypeUtil.setTypeValue(app, String.class, "kString", null);
        assertEquals("", PrefTypeUtil.getTypeValue(app, String.class, "kString"));
        PrefTypeUtil.setTypeValue(app, Integer.class, "kInteger", null);
        assertEquals(0, PrefTypeUtil.getTypeValue(app, Integer.class, "kInteger"));
    }

    @Test
    public void uiUtilFiltersLocksHtmlAndDrawsViews() {
        LoginActivity a = open(LoginActivity.class);
        EditText edt = a.findViewById(R.id.edt_login_pwd);
        // With a 5-character limit: text that contains an emoji is rejected whole, leaving "",
        // while "加油abcdef" is cut to its first 5 characters.
        UiUtil.edtNoEmoji(edt, 5);
        edt.setText("ab\uD83D\uDE00");
        assertEquals("", edt.getText().toString());
        edt.setText("加油abcdef");
        assertEquals("加油abc", edt.getText().toString());
        // false turns off focus, touch focus and clicks together; true turns all three back on.
        UiUtil.notEdit(edt, false);
        assertFalse(edt.isFocusable() || edt.isFocusableInTouchMode() || edt.isClickable());
        UiUtil.notEdit(edt, true);
        assertTrue(edt.isFocusable() && edt.isFocusableInTouchMode() && edt.isClickable());

        // The tags are stripped, and the bold part becomes exactly one StyleSpan.
        CharSequence html = UiUtil.loadHtmlL("<p>热线<b>400</b></p>");
        assertEquals("热线400", html.toString().trim());
        assertEquals(1, ((Spanned) html).getSpans(0, html.length(), StyleSpan.class).length);

        View box = new View(a);
        layout(box, 40, 30);
        // The bitmap takes the laid-out size, 40 by 30; a null view gives null.
        Bitmap bitmap = UiUtil.getViewBitmap(box);
        assertEquals(40, bitmap.getWidth());
        assertEquals(30, bitmap.getHeight());
        assertNull(UiUtil.getViewBitmap(null));
    }

    @Test
    public void statisticalFragmentInflatesItsLayout() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StatisticalFragment f = new StatisticalFragment();
        // commitNow attaches the fragment at once, so requireView() works right after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertTrue(f.requireView().findViewById(R.id.pc_percentage) instanceof PieChart);
        assertNotNull(f.requireView().findViewById(R.id.tv_byljje));
    }

    @Test
    public void routesFindEveryProviderOnceAndNullForUnknown() {
        // Each interface is paired with the class expected from the router; a second lookup must
        // return the same instance, and an interface with no provider gives null.
        Class<?>[][] routes = {{ILaunchProvider.class, LaunchProvider.class}, {IUserProvider.class, UserProvider.class},
                {IHomeProvider.class, HomeProvider.class}, {IMeProvider.class, MeProvider.class},
                {IStationProvider.class, StationProvider.class}};
        for (Class<?>[] r : routes) {
            Object provider = JXRouter.getInstance().navigation(r[0]);
            assertEquals(r[1], provider.getClass());
            assertSame(provider, JXRouter.getInstance().navigation(r[0]));
        }
        assertNull(JXRouter.getInstance().navigation(Runnable.class));
    }
}
