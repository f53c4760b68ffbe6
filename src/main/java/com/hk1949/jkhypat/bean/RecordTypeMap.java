package com.hk1949.jkhypat.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * The report (archive) types last read from the server: typeId -> typeName.
 */
public class RecordTypeMap {

    public static Map<String, String> recordTypeMap = new HashMap<String, String>();
}
