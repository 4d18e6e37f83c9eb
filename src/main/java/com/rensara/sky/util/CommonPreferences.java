/*
 * Stores and reads single values in a named SharedPreferences file and clears or removes entries,
 * each with a synchronous commit. saveData picks the typed put call from the runtime type of val,
 * and getData picks the typed get call from the type of defVal. A value therefore reads back
 * correctly only when the same Java type is used on both sides.
 */
package com.rensara.sky.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 各个module 的 偏好设置类的基类
 *
 */

public class CommonPreferences {
    /**
     * 将大部分类型的数据保存到偏好设置
     *
     * @param context
     * @param preName
     * @param key
     * @param val
     * @return commit
     */
    public static boolean saveData(Context context, String preName,
                                          String key, final Object val) {
        // Mode 0 is Context.MODE_PRIVATE; each call opens a fresh editor, so nothing stays staged
        // between calls.
        SharedPreferences.Editor editor = context.getSharedPreferences(preName, 0).edit();

        if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean) val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer) val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long) val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float) val);
        } else if (val instanceof Set) {
            editor.putStringSet(key, (Set) val);
        } else if (val == null) {
            // Null is stored as an empty string, so a later read with a String default returns ""
            // rather than that default.
            editor.putString(key, "");
        } else {
            // Any other type, such as Double, is stored as its string form: 2.5 becomes "2.5".
            editor.putString(key, String.valueOf(val));
        }
        return editor.commit();//同步的
    }

    /**
     * 得到偏好设置中的数据
     *
     * @param context
     * @param preName
     * @param key
     * @param defVal
     * @return
     */
    public static Object getData(Context context, String preName, String key, final Object defVal) {
        // Returns an empty string here whatever the type of defVal.
        if (context == null || preName == null)
            return "";
        SharedPreferences sp = context.getSharedPreferences(preName, 0);
        // The branch follows defVal's type, so it must match the type that was stored; with a
        // Double default of 0.0 the stored "2.5" comes back as the String "2.5", not as a Double.
        if (defVal instanceof Boolean)
            return sp.getBoolean(key, (Boolean) defVal);
        else if (defVal instanceof Integer)
            return sp.getInt(key, (Integer) defVal);
        else if (defVal instanceof Long)
            return sp.getLong(key, (Long) defVal);
        else if (defVal instanceof Float)
            return sp.getFloat(key, (Float) defVal);
        else if (defVal instanceof Set)
            return sp.getStringSet(key, (Set) defVal);
        else if (defVal == null)
            return sp.getString(key, "");
        else
            return sp.getString(key, String.valueOf(defVal));
    }

    /**
     * 清除所有数据
     *
     * @param context
     * @param preName
     */
    public static void clear(Context context, String preName) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preName, 0).edit();
        editor.clear();

        editor.commit();
    }

    /**
     * 清除一个数据
     * 
     * @param context
     * @param preName
     * @param key
     */
    public static void remove(Context context, String preName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preName, 0).edit();
        editor.remove(key);
        editor.commit();
    }
}
