/*
 * Typed read and write helpers over a single private SharedPreferences file, which is looked up by
 * name on every call. The primitive getters and setters pass straight through. setObject and
 * setEntity both encode their value to a string and store it through setString, so all three share
 * one key space, and a key must be read back with the method pair that wrote it. For both
 * encoders, a null value removes the key through the same editor path.
 */
package cn.jx.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Values kept in one SharedPreferences file. Objects are stored as Base64 of their Java
 * serialization (so they must be Serializable); entities are stored as fastjson JSON.
 */
public class PreferenceUtil {

    /**
     * Every method resolves this one file name, so keys from anywhere in the app share a single
     * namespace.
     */
    private static final String PREF_NAME = "jx_preference";

    private static SharedPreferences getPref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPref(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the value even before the write finishes.
        getPref(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPref(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).apply();
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPref(context).getFloat(key, defValue);
    }

    public static void setFloat(Context context, String key, float value) {
        getPref(context).edit().putFloat(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPref(context).getLong(key, defValue);
    }

    public static void setLong(Context context, String key, long value) {
        getPref(context).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPref(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getPref(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Stores a Serializable value; null removes the key.
     */
    public static void setObject(Context context, String key, Object value) {
        if (value == null) {
            getPref(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Closing the stream flushes its buffered block data into bos, which is why close
            // comes before toByteArray.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            // NO_WRAP keeps the Base64 text on one line; getObject decodes with the same flag.
            setString(context, key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            // Serialization errors, such as a field that is not Serializable, are rethrown
            // unchecked, so unlike getObject this method does not hide failures.
            throw new RuntimeException("setObject failed: " + e.getMessage(), e);
        }
    }

    /**
     * The value stored by setObject, or null when absent or unreadable.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        String str = getString(context, key, null);
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
            Object obj = ois.readObject();
            ois.close();
            // clazz.cast throws when the stored object has another type; the catch below turns
            // that, bad Base64 and unknown-class errors into null.
            return clazz.cast(obj);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores obj as JSON; null removes the key.
     */
    public static void setEntity(Context context, String key, Object obj) {
        if (obj == null) {
            getPref(context).edit().remove(key).apply();
        } else {
            setString(context, key, JSON.toJSONString(obj));
        }
    }

    /**
     * The entity stored by setEntity, or null when absent.
     */
    public static <T> T getEntity(Context context, String key, Class<T> clazz) {
        String str = getString(context, key, null);
        if (str == null || str.length() == 0) {
            return null;
        }
        // Unlike getObject, fastjson parse errors are not caught here and reach the caller.
        return JSON.parseObject(str, clazz);
    }
}
