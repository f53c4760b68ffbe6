/*
 * Bean for an item group whose identity is its itemGroupCode alone. Both equals and hashCode read
 * only that field, so hash sets and maps treat groups with the same code as one, even when their
 * names or local items differ.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.utils.StringUtil;
import java.util.ArrayList;

/**
 * An item group of the exam item dictionary (a report paper's section). localItems and
 * hasException are filled on the phone from a report's items.
 */
public class DictPhysicalGroup extends DataModel {
    /**
     * Public field with no accessor; it is false until assigned.
     */
    public boolean hasException;
    private int groupIdNo;
    private String itemGroupCode;
    private String itemGroupName;
    private String clinicalName;
    private String clinicalType;
    /**
     * Null until setLocalItems is called; the getter returns this same list, so changes made to it
     * show in the group.
     */
    private ArrayList<DictPhysicalItem> localItems;

    public int getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(int groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        this.itemGroupCode = itemGroupCode;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public String getClinicalName() {
        return clinicalName;
    }

    public void setClinicalName(String clinicalName) {
        this.clinicalName = clinicalName;
    }

    public String getClinicalType() {
        return clinicalType;
    }

    public void setClinicalType(String clinicalType) {
        this.clinicalType = clinicalType;
    }

    public ArrayList<DictPhysicalItem> getLocalItems() {
        return localItems;
    }

    public void setLocalItems(ArrayList<DictPhysicalItem> localItems) {
        this.localItems = localItems;
    }

    /**
     * A group is known by its item group code (InputProcessor merges the groups of items by it).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and a null argument returns false here.
        if (!(o instanceof DictPhysicalGroup)) {
            return false;
        }
        // For example, two groups coded A01 with different names are equal.
        return StringUtil.equals(itemGroupCode, ((DictPhysicalGroup) o).itemGroupCode);
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, using 0 for a null code, so groups with the
        // same code hash alike.
        return itemGroupCode == null ? 0 : itemGroupCode.hashCode();
    }
}
