/*
 * Builds a new single-entry map from the station provider interface's class name to its
 * implementing class's name, each call.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$lhjy_station {
    public Map inject() {
        Map routes = new HashMap<>();
        routes.put("cn.qhkj.lehuijiayou.api.station.IStationProvider","com.galtatra.lehuijiayou.module.station.StationProvider");
        return routes;
    }
}
