/*
 * Saves and reads preference values by matching a boxed wrapper class to the typed PreferenceUtil
 * call, with any other class going through the object methods.
 */
package cn.jx.android.util;

import android.content.Context;

public class PrefTypeUtil {

    /**
     * type must be the wrapper class: int.class matches no branch and falls through to setObject.
     * A null value is stored as the type's default ("", 0, 0f, 0L or false).
     */
    public static void setTypeValue(Context context, Class type, String key, Object value) {
        if (type == String.class) {
            String _value = value == null ? "" : (String) value;
            PreferenceUtil.setString(context, key, _value);
        } else if (type == Integer.class) {
            int _value = (int) (value == null ? 0 : value);
            PreferenceUtil.setInt(context, key, _value);
        } else if (type == Float.class) {
            float _value = (float) (value == null ? 0f : value);
            PreferenceUtil.setFloat(context, key, _value);
        } else if (type == Long.class) {
            long _value = (long) (value == null ? 0L : value);
            PreferenceUtil.setLong(context, key, _value);
        } else if (type == Boolean.class) {
            boolean _value = (boolean) (value == null ? false : value);
            PreferenceUtil.setBoolean(context, key, _value);
        } else {
            PreferenceUtil.setObject(context, key, value);
        }
    }

    /**
     * Absent keys read back as null for String and as 0 or false for the other listed types; the
     * result is always boxed.
     */
    public static Object getTypeValue(Context context, Class type, String key) {
        if (type == String.class) {
            return PreferenceUtil.getString(context, key, null);
        } else if (type == Integer.class) {
            return PreferenceUtil.getInt(context, key, 0);
        } else if (type == Float.class) {
            return PreferenceUtil.getFloat(context, key, 0);
        } else if (type == Long.class) {
            return PreferenceUtil.getLong(context, key, 0);
        } else if (type == Boolean.class) {
            return PreferenceUtil.getBoolean(context, key, false);
        } else {
            return PreferenceUtil.getObject(context, key, Object.class);
        }
    }
}
