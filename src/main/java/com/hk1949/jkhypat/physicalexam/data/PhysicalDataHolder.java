package com.hk1949.jkhypat.physicalexam.data;

import com.hk1949.jkhypat.bean.DictPhysicalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the exam items entered so far while a paper report is typed in, group after group, until
 * it is saved or given up. An item entered again replaces its earlier entry.
 */
public class PhysicalDataHolder {

    private static final UpdateHashSet<DictPhysicalItem> items = new UpdateHashSet<>(new ArrayList<DictPhysicalItem>());

    public static synchronized void addAll(List<DictPhysicalItem> newItems) {
        if (newItems != null) {
            items.addAll(newItems);
        }
    }

    public static synchronized List<DictPhysicalItem> getAll() {
        return new ArrayList<>(items);
    }

    public static synchronized void clear() {
        items.clear();
    }
}
