/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.tools.bg;

import java.util.ArrayList;
import java.util.List;

public class BGValues {
    private final List<BGRecord> recordList = new ArrayList<>();

    public void addRecord(BGRecord record) {
        recordList.add(record);
    }

    public List<BGRecord> getRecordList() {
        return recordList;
    }
}
