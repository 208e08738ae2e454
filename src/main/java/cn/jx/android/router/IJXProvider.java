package cn.jx.android.router;

/**
 * Base of every provider interface that JXRouter hands out.
 */
public interface IJXProvider {
}
