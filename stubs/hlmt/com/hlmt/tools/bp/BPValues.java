/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.tools.bp;

import java.util.ArrayList;
import java.util.List;

public class BPValues {
    private final List<BPRecord> recordList = new ArrayList<>();

    public void addRecord(BPRecord record) {
        recordList.add(record);
    }

    public List<BPRecord> getRecordList() {
        return recordList;
    }
}
