/*
 * Builds a new single-entry map from the launch provider interface's class name to its
 * implementation's class name.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$app {
    public Map inject() {
        Map routes = new HashMap<>();
        routes.put("cn.qhkj.lehuijiayou.api.launch.ILaunchProvider","com.galtatra.lehuijiayou.module.launch.LaunchProvider");
        return routes;
    }
}
