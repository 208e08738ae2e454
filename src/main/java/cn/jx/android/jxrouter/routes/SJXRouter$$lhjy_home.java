/*
 * Builds a new single-entry map from the home provider interface's class name to its
 * implementation's class name.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$lhjy_home {
    public Map inject() {
        Map routes = new HashMap<>();
        routes.put("cn.qhkj.lehuijiayou.api.home.IHomeProvider","com.galtatra.lehuijiayou.module.home.HomeProvider");
        return routes;
    }
}
