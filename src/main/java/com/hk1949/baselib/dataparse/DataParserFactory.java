package com.hk1949.baselib.dataparse;

/**
 * Hands out the app's one DataParser.
 */
public class DataParserFactory {

    private static final DataParser DATA_PARSER = new DataParser();

    public static DataParser getDataParser() {
        return DATA_PARSER;
    }
}
