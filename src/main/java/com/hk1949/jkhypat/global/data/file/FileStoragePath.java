package com.hk1949.jkhypat.global.data.file;

import com.hk1949.config.file.FileConfig;

/**
 * Files of the objects GlobalConfigRequester keeps across launches.
 */
public class FileStoragePath {

    public static final String PATH_MAIN_PERSON = FileConfig.PATH_CACHE + "MainPerson";

    public static final String PATH_CURRENT_LOCATION = FileConfig.PATH_CACHE + "CurrentLocation";
}
