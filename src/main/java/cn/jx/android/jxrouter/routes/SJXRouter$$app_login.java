/*
 * Builds a new single-entry map from the user provider interface's class name to its
 * implementation's class name.
 */
package cn.jx.android.jxrouter.routes;

import java.util.HashMap;
import java.util.Map;

public class SJXRouter$$app_login {
    public Map inject() {
        Map routes = new HashMap<>();
        routes.put("cn.qhkj.lehuijiayou.api.user.IUserProvider","com.galtatra.lehuijiayou.module.user.UserProvider");
        return routes;
    }
}
