/*
 * Process-wide holder of the route tables: the two static maps are shared by every caller, and
 * getInstance lazily creates a single RouteCache with double-checked locking.
 */
package cn.jx.android.router;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Route tables: provider interface name to provider class, and provider class to its instance.
 */
public class RouteCache {

    /**
     * Keyed by the provider interface's name as a String, not by its Class.
     */
    public static final Map<String, Class<? extends IJXProvider>> routePaternityProviderMap = new HashMap<>();
    /**
     * Holds one instance per provider class.
     */
    public static final Map<Class<? extends IJXProvider>, IJXProvider> routeProviderMap = new HashMap<>();

    private static RouteCache instance;

    public static RouteCache getInstance() {
        if (instance == null) {
            synchronized (RouteCache.class) {
                if (instance == null) {
                    instance = new RouteCache();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
    }
}
