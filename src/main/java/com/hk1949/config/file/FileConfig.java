package com.hk1949.config.file;

import com.hk1949.jkhypat.base.AppConfig;

/**
 * Folders of the app's files under its root folder (AppConfig.getRootPath()).
 */
public class FileConfig {

    /**
     * Cached objects; ends with "/" so a file name can be appended.
     */
    public static final String PATH_CACHE = AppConfig.getRootPath() + "/cache/";

    /**
     * Camera pictures; callers append "/" and the file name.
     */
    public static final String PATH_TAKE_PICTURE = AppConfig.getRootPath() + "/picture";
}
