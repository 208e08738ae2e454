/*
 * Builds a new single-entry map from the me provider interface's class name to its
 * implementation's class name.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$lhjy_me {
    public Map inject() {
        Map routes = new HashMap<>();
        routes.put("cn.qhkj.lehuijiayou.api.me.IMeProvider","com.galtatra.lehuijiayou.module.me.MeProvider");
        return routes;
    }
}
