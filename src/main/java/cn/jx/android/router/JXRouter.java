/*
 * Maps requested class names to provider classes and hands out one lazily created, cached provider
 * instance per provider class. init fills the name table from five generated route tables, then
 * initializes RouteCache with the context; it must run before getInstance, which throws until
 * then. navigation resolves the class name to a provider class, then reuses the cached instance or
 * builds one through its no-argument constructor and caches it.
 */
package cn.jx.android.router;

import android.content.Context;

import cn.jx.android.jxrouter.routes.*;

import java.util.Map;

/**
 * 路由
 */
public class JXRouter {
    private final String TAG = this.getClass().getSimpleName();
    private static JXRouter instance;

    /**
     * Set only after both init steps finish, so if initCache throws, the flag stays false and a
     * later init call retries.
     */
    private static volatile boolean hasInit = false;

    public static void init(Context context) {
        if (!hasInit) {
            initCache();
            RouteCache.getInstance().init(context);
            hasInit = true;
        }
    }

    public static JXRouter getInstance() {
        if (!hasInit) {
            throw new RuntimeException("JXRouter init" + hasInit + "::Invoke init(Content) first");
        } else {
            if (instance == null) {
                synchronized (JXRouter.class) {
                    instance = new JXRouter();
                }
            }

            return instance;
        }
    }

    private static void initCache() {
        // Each table maps a route name to a fully qualified provider class name string; a class
        // that cannot be loaded aborts init with a RuntimeException.
        Map[] tables = {new SJXRouter$$app().inject(), new SJXRouter$$app_login().inject(), new SJXRouter$$lhjy_home().inject(),
                new SJXRouter$$lhjy_me().inject(), new SJXRouter$$lhjy_station().inject()};
        for (Map table : tables) {
            for (Object name : table.keySet()) {
                try {
                    addNameRoute((String) name, (Class<? extends IJXProvider>) Class.forName((String) table.get(name)));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Route provider not found！" + e.getMessage());
                }
            }
        }
    }

    public static void addNameRoute(String nameRoute, Class<? extends IJXProvider> provide) {
        RouteCache.routePaternityProviderMap.put(nameRoute, provide);
    }

    public <T> T navigation(Class<? extends T> tClass) {
        // Keyed by the requested class's full name, so Foo.class looks up its qualified name; an
        // unregistered class yields null instead of an error.
        Class<? extends IJXProvider> provide = RouteCache.routePaternityProviderMap.get(tClass.getName());
        if (provide == null) {
            return null;
        }
        IJXProvider iJXProvider = RouteCache.routeProviderMap.get(provide);
        if (iJXProvider != null) {
            return (T) iJXProvider;
        }
        try {
            // The provider needs a public no-argument constructor; any reflection failure is
            // wrapped in a RuntimeException.
            IJXProvider newProvider = provide.getConstructor().newInstance();
            RouteCache.routeProviderMap.put(provide, newProvider);
            return (T) newProvider;

        } catch (Exception e) {
            throw new RuntimeException("Init provider failed！" + e.getMessage());
        }
    }
}
