/*
 * SharedPreferences file names and key strings used when storing app settings. The two file names
 * are exposed only through static getters, and the nested Key class groups the key constants that
 * are stored in those files.
 */
package com.hk1949.jkhypat.global.data.sharedpreferences;

/**
 * SharedPreferences存储Key，<b>只能存基础类型</b>
 * */
public class SPStorageKey {

    /**
     * File name passed to getSharedPreferences for configuration values; callers get it through
     * getConfigSharedPreferencesName.
     */
    private static final String SP_NAME_CONFIG = "sp_config";
    /**
     * File name for global data values, kept separate from the config file so the two sets of keys
     * live in different preference files.
     */
    private static final String SP_NAME_GLOBAL_DATA = "sp_global_data";

    public static String getConfigSharedPreferencesName() {
        return SP_NAME_CONFIG;
    }

    public static String getGlobalDataSharedPreferencesName() {
        return SP_NAME_GLOBAL_DATA;
    }

    /**
     * Key constants only; the same key string can be used in either preference file, so the caller
     * picks the file.
     */
    public static final class Key {

        /**
         * 是否是全局调试状态
         * */
        public static final String IS_GLOBAL_DEBUG = "key_is_global_debug";
        /**
         * 是否是第一次安装
         * */
        public static final String IS_FIRST_INSTALL = "key_is_first_install";
        /**
         * token
         * */
        public static final String TOKEN = "key_token";

        /**
         * 上一次的应用版本号
         * */
        public static final String APP_VERSION = "key_app_version";

        /**
         * 用户是否开启摇一摇反馈提交功能
         * */
        public static final String SHAKE_FEEDBACK_ENABLE = "key_shake_feedback_enable";

        /**
         * 用户是否对摇一摇反馈功能有过选择操作
         */
        public static final String SHAKE_FEEDBACK_ENABLE_OPERATED = "key_shake_feedback_enable_operated";

        /**
         * 地址信息是否被手动修改过
         */
        public static final String LOCATION_MANUAL_CHANGED = "key_location_manual_changed";
    }
}
