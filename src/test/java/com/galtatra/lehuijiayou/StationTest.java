/*
 * Tests the station list and the collected-stations list against a simulated network location fix.
 * It covers sorting by distance, metre and kilometre labels, keyword search, and collecting and
 * uncollecting, where the icon changes at once and the backend follows. When the server is
 * stopped, the icon rolls back and an error toast appears. Each test signs in, grants location
 * permissions and enables the network provider before opening a screen, then feeds a fix once the
 * list view exists and waits for the list to fill. One test detaches the station view before a fix
 * arrives.
 */
package com.galtatra.lehuijiayou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galtatra.lehuijiayou.module.main.ui.MainActivity;
import com.galtatra.lehuijiayou.module.station.bean.Station;
import com.galtatra.lehuijiayou.module.station.ui.CollectStationActivity;
import com.galtatra.lehuijiayou.module.station.ui.StationFragment;

import cn.jx.android.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StationTest extends AppTest {

    /** 1000 m due north of station 1 (中石化八一广场加油站), the nearest. */
    private static final double LAT = 28.6766 + Math.toDegrees(1000.0 / 6371000), LNG = 115.9064;

    private void allowLocation() {
        // Both permissions are granted and the network provider enabled, since locate simulates
        // its fixes from that provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    private void locate() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(LAT);
        here.setLongitude(LNG);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    @SuppressWarnings("unchecked")
    private static List<Station> stations(RecyclerView rv) {
        // Unchecked cast: assumes the list's adapter is a BaseRecyclerAdapter of Station. The data
        // returned is what the adapter currently holds, and it is read repeatedly while awaiting.
        return ((BaseRecyclerAdapter<Station>) rv.getAdapter()).getData();
    }

    private static int icon(View row) {
        // Reads the resource id the collect icon's drawable was created from, so tests compare it
        // with the collect and uncollect mipmaps rather than with pixels.
        return shadowOf(((ImageView) row.findViewById(R.id.tv_item_station_collect)).getDrawable()).getCreatedFromResId();
    }

    private String collection() {
        // Asks the backend for the signed-in user's collection at the test position and returns
        // its data part as raw JSON text, which callers search for substrings.
        return api("collection?lat=" + LAT + "&lng=" + LNG).getString("data");
    }

    /** The station tab of a just opened main screen, shown. */
    private Fragment stationTab(MainActivity main) {
        // Clicking rb_main_message brings the station tab up; settle lets the fragment be added
        // before the manager is searched.
        main.findViewById(R.id.rb_main_message).performClick();
        settle();
        Fragment station = null;
        // Keeps the last StationFragment found. If there is none the result is null, which makes
        // the callers' requireView fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof StationFragment) station = f;
        }
        return station;
    }

    private RecyclerView stationList() {
        RecyclerView rv = stationTab(open(MainActivity.class)).requireView().findViewById(R.id.rv_list);
        // The fix is fed only after the list view exists; the detach test covers a fix that comes
        // earlier.
        locate();
        await("stations", () -> stations(rv).size() == 10);
        return rv;
    }

    private RecyclerView collectedList(int size) {
        RecyclerView rv = open(CollectStationActivity.class).findViewById(R.id.rv_list);
        locate();
        await("collected stations", () -> stations(rv).size() == size);
        return rv;
    }

    @Test
    public void stationsNearestFirstWithUnitsSearchCollectAndNavigate() throws Exception {
        signIn();
        allowLocation();
        RecyclerView rv = stationList();
        List<Station> list = stations(rv);
        // Each distance is no greater than the next, so the list runs nearest first.
        for (int i = 1; i < list.size(); i++) assertTrue(list.get(i - 1).getDistance() <= list.get(i).getDistance());
        View first = row(rv, 0);
        assertEquals("中石化八一广场加油站", text(first, R.id.tv_item_station_title));
        // Exactly 1000 m still shows in metres, with two decimals.
        assertEquals("1000.00", text(first, R.id.tv_item_station_distance));
        assertEquals("m", text(first, R.id.tv_item_station_distance2));
        float second = list.get(1).getDistance();
        assertTrue(second > 1000);
        // Above 1000 m the row shows kilometres rounded half up to two places: 2345.67 m gives
        // 2.34567, shown as "2.35". Going through Float.toString keeps the float's short decimal
        // form, so BigDecimal does not carry binary noise into the rounding.
        assertEquals(new java.math.BigDecimal(Float.toString(second / 1000f)).setScale(2, java.math.RoundingMode.HALF_UP).toPlainString(),
                text(row(rv, 1), R.id.tv_item_station_distance));
        assertEquals("km", text(row(rv, 1), R.id.tv_item_station_distance2));

        assertEquals(R.mipmap.ls_ic_station_uncollect, icon(row(rv, 0)));
        // The icon flips as soon as the click is handled, before the backend answers; the await
        // after it checks that the server recorded the collection.
        row(rv, 0).findViewById(R.id.tv_item_station_collect).performClick();
        assertEquals(R.mipmap.ls_ic_station_collect, icon(row(rv, 0)));
        await("collected", () -> collection().contains("中石化八一广场加油站"));

        row(rv, 0).findViewById(R.id.tv_item_station_dh).performClick();
        // The dh button in the navigation dialog is pressed, and the outcome expected here is this
        // toast rather than a started app.
        alert().findViewById(R.id.dh).performClick();
        assertEquals("高德地图未安装", toast());

        // The search box sits outside the list, so it is looked up from the root view. The search
        // runs on the IME search action, not on text change.
        EditText search = rv.getRootView().findViewById(R.id.edt_sreach);
        search.setText("机场");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the station matching 机场 remains.
        await("search", () -> stations(rv).size() == 1);
        assertEquals("壳牌昌北机场加油站", text(row(rv, 0), R.id.tv_item_station_title));
    }

    @Test
    public void aFixAfterTheStationViewIsGoneWaitsForTheNextView() throws Exception {
        signIn();
        allowLocation();
        MainActivity main = open(MainActivity.class);
        Fragment station = stationTab(main);
        // commitNow detaches at once, destroying the station view, so the next fix arrives with no
        // view.
        main.getSupportFragmentManager().beginTransaction().detach(station).commitNow();
        locate();
        // Runs the handling of that fix while the view is gone.
        idle();
        main.getSupportFragmentManager().beginTransaction().attach(station).commitNow();
        // The list is looked up again after attach because detaching destroyed the old view.
        RecyclerView rv = station.requireView().findViewById(R.id.rv_list);
        // A second fix follows, and the list is expected to fill once the new view exists.
        locate();
        await("stations", () -> stations(rv).size() == 10);
    }

    @Test
    public void collectedStationsListAndUncollect() throws Exception {
        signIn();
        allowLocation();
        // Collects station 4 straight through the API (type 1 collects, 2 uncollects), so the
        // collected list has one row.
        api("actCollect", "station_id", "4", "type", "1");
        RecyclerView rv = collectedList(1);
        assertEquals("壳牌昌北机场加油站", text(row(rv, 0), R.id.tv_item_station_title));
        assertEquals("km", text(row(rv, 0), R.id.tv_item_station_distance2));
        assertEquals(R.mipmap.ls_ic_station_collect, icon(row(rv, 0)));

        row(rv, 0).findViewById(R.id.tv_item_station_collect).performClick();
        assertEquals(R.mipmap.ls_ic_station_uncollect, icon(row(rv, 0)));
        // An empty data array in the reply means the server no longer holds the collection.
        await("uncollected", () -> collection().contains("\"data\":[]"));
    }

    @Test
    public void collectToggleRollsBackWhenTheBackendIsDown() throws Exception {
        signIn();
        allowLocation();
        api("actCollect", "station_id", "1", "type", "1");
        // The collected list is opened first and kept; its rows are used again after the station
        // list has been opened over it.
        RecyclerView collected = collectedList(1);
        RecyclerView rv = stationList();
        // collect_status 1 means collected and 2 not, as the later asserts show.
        assertEquals(1, (int) stations(rv).get(0).getCollect_status());
        // From here every call to the server fails.
        server.stop();

        row(rv, 1).findViewById(R.id.tv_item_station_collect).performClick();
        // The icon shows collected before the failing call returns.
        assertEquals(R.mipmap.ls_ic_station_collect, icon(row(rv, 1)));
        await("station list error", () -> "6004 网络连接异常".equals(toast()));
        // After the error, the row's status and icon return to uncollected.
        assertEquals(2, (int) stations(rv).get(1).getCollect_status());
        assertEquals(R.mipmap.ls_ic_station_uncollect, icon(row(rv, 1)));

        // Clears the earlier toast so the next await cannot match it.
        ShadowToast.reset();
        row(collected, 0).findViewById(R.id.tv_item_station_collect).performClick();
        assertEquals(R.mipmap.ls_ic_station_uncollect, icon(row(collected, 0)));
        await("collected list error", () -> "6004 网络连接异常".equals(toast()));
        assertEquals(1, (int) stations(collected).get(0).getCollect_status());
        assertEquals(R.mipmap.ls_ic_station_collect, icon(row(collected, 0)));
    }
}
