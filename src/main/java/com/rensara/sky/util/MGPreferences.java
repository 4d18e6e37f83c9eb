/*
 * Binds the generic preference helpers to one fixed file and defines the key strings for the user,
 * password, video and version values kept there. Callers pass only a key, so all of these settings
 * share that one file.
 */
package com.rensara.sky.util;

import android.content.Context;

/**
 * 应用的偏好设置
 *
 */

public class MGPreferences extends CommonPreferences {

    /**
     * Each of the four methods below passes this file name to the base helpers.
     */
    private static final String PREFERENCES_NAME = "mingou";

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_PWD = "user_pwd";

    // setting
    public static final String CUR_PWD = "current_pwd";
    public static final String OPERATOR_PWD = "operator_pwd";


    //video
    public static final String VIDEO_PWD="video_pwd";
    public static final String VIDEO_USER="video_user";
    public static final String VIDEO_PORT="video_port";
    public static final String VIDEO_CHANNEL="video_channel";
    public static final String VIDEO_QUALITY="video_quality";
    public static final String VIDEO_UID="video_uid";
    public static final String VIDEO_ISMIRROR="video_ismirror";
    public static final String VIDEO_ISOPEN="video_isopen";

    public static final String VIDEO_CAMERA_INFO_CameraId="video_camerainfo_CameraId";
    public static final String VIDEO_CAMERA_INFO_DeviceSerial="video_camerainfo_DeviceSerial";
    public static final String VIDEO_CAMERA_INFO_OnlineStatus="video_camerainfo_OnlineStatus";

    public static final String VERSION_NAME = "version_name";


    public static boolean saveData(Context context, String key, final Object val) {
        // The runtime type of val decides the storage type, so later reads must use a default of
        // that same type.
        return saveData(context, PREFERENCES_NAME, key, val);
    }

    public static Object getData(Context context, String key, final Object defVal) {
        if (context == null) {
            // Unlike the base getData, a null context returns the caller's default rather than an
            // empty string, so casting the result to the default's type still works.
            return defVal;
        }
        return getData(context, PREFERENCES_NAME, key, defVal);
    }

    public static void removeKey(Context context, String key) {
        remove(context, PREFERENCES_NAME, key);
    }

    public static void clear(Context context) {
        clear(context, PREFERENCES_NAME);
    }

}
