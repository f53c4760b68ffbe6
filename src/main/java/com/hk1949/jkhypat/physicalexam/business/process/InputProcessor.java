/*
 * Helpers for entered physical-exam items, matched to a group only by item group code. An item
 * counts as entered when its qualitative result is not null-like or its quantity result is
 * non-null. hasInputed and removeAllNotInputedItem use that test, filterByGroup selects items of
 * one group, and classifyByGroup builds group objects from the items and buckets the items under
 * them. Methods return new lists and never change their inputs.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.bean.DictPhysicalItem;
import com.hk1949.jkhypat.physicalexam.data.model.DictPhysicalGroup;
import com.hk1949.jkhypat.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InputProcessor {

    /**
     * 判断是否录入
     *
     * @param physicalGroup physicalGroup == null || inputedItems == null return false
     * @param inputedItems  inputedItems 过滤掉了没有录入的项目，保存的是有录入的项目
     * @return 是否录入
     */
    public static boolean hasInputed(final DictPhysicalGroup physicalGroup, List<DictPhysicalItem> inputedItems) {

        boolean result = false;

        // A null group or list gives false rather than throwing.
        if (physicalGroup == null || inputedItems == null) {
            return result;
        }

        for (int i = 0; i < inputedItems.size(); i++) {
            DictPhysicalItem dictPhysicalItem = inputedItems.get(i);

            // Returns at the first item of this group that has a result; items of other groups are
            // ignored.
            if (isBelongGroup(dictPhysicalItem, physicalGroup)) {
                if (hasItemInputed(dictPhysicalItem)) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * 是否属于该DictPhysicalGroup
     */
    private static boolean isBelongGroup(DictPhysicalItem item, DictPhysicalGroup physicalGroup) {
        // A null item or group is never a member; codes are compared with StringUtil.equals.
        return item != null && physicalGroup != null && StringUtil.equals(item.getItemGroupCode(), physicalGroup.getItemGroupCode());
    }


    /**
     * 从包含了指定分组的DictPhysicalItem中，过滤出属于指定DictPhysicalGroup的DictPhysicalItem
     *
     * @param allInputedItems ItemGroupCode   须要过滤的数据
     * @param physicalGroup   须要出到的数据
     */
    public static List<DictPhysicalItem> filterByGroup(final List<DictPhysicalItem> allInputedItems, DictPhysicalGroup physicalGroup) {

        final List<DictPhysicalItem> itemsOfGroup = new ArrayList<>();
        // Keeps input order; a null list throws.
        for (int i = 0; i < allInputedItems.size(); i++) {
            DictPhysicalItem dictPhysicalItem = allInputedItems.get(i);

            if (isBelongGroup(dictPhysicalItem, physicalGroup)) {
                itemsOfGroup.add(dictPhysicalItem);
            }
        }

        return itemsOfGroup;
    }


    /**
     * 项目是否录入
     */
    private static boolean hasItemInputed(DictPhysicalItem inputedItems) {
        // Example: qualitative "null" and quantity null is not entered; qualitative "" with
        // quantity 0 is entered.
        return inputedItems != null && (!isNullString(inputedItems.getQualitativeResult()) || inputedItems.getQuantityResult() != null);
    }

    private static boolean isNullString(String str) {
        // "NULL" matches in any letter case, so "Null" counts as missing, but " " counts as a
        // value.
        return str == null || "".equals(str) || "NULL".equals(str.toUpperCase());
    }

    /**
     * 将全部的DictPhysicalItem按group分类
     */
    public static Map<DictPhysicalGroup, List<DictPhysicalItem>> classifyByGroup(List<DictPhysicalItem> dictPhysicalItems) {
        Map<DictPhysicalGroup, List<DictPhysicalItem>> maps = new HashMap<>();
        // Keys are new DictPhysicalGroup objects made from the items, so how many keys exist
        // depends on that class's equals and hashCode.
        List<DictPhysicalGroup> groups = getAllGroupsFromItems(dictPhysicalItems);
        for (int i = 0; i < groups.size(); i++) {
            DictPhysicalGroup group = groups.get(i);
            List<DictPhysicalItem> items = new ArrayList<>();
            for (int j = 0; j < dictPhysicalItems.size(); j++) {
                DictPhysicalItem item = dictPhysicalItems.get(j);
                // Items are bucketed by code alone, so an item lands under every key with its
                // code, whatever the group name.
                if (StringUtil.equals(item.getItemGroupCode(), group.getItemGroupCode())) {
                    items.add(item);
                }
            }
            // A null item list gives no groups, so an empty map is returned.
            maps.put(group, items);
        }
        return maps;
    }

    /**
     * @return 从全部的item中取出全部的group
     */
    private static List<DictPhysicalGroup> getAllGroupsFromItems(List<DictPhysicalItem> dictPhysicalItems) {
        // A HashSet, so the order of the returned groups is not fixed.
        Set<DictPhysicalGroup> groups = new HashSet<>();
        if (dictPhysicalItems == null) {
            return new ArrayList<>(groups);
        }
        for (int i = 0; i < dictPhysicalItems.size(); i++) {
            DictPhysicalItem item = dictPhysicalItems.get(i);
            DictPhysicalGroup group = new DictPhysicalGroup();
            group.setItemGroupCode(item.getItemGroupCode());
            group.setItemGroupName(item.getItemGroupName());
            group.setClinicalType(item.getClinicalType());
            group.setClinicalName(item.getClinicalName());
            groups.add(group);
        }
        return new ArrayList<>(groups);
    }

    /**
     * 去掉listItem全部没有录入的dictPhysicalItem
     */
    public static List<DictPhysicalItem> removeAllNotInputedItem(
            List<DictPhysicalItem> dictPhysicalItems) {
        // Null entries fail hasItemInputed and are dropped; the input list is unchanged.
        List<DictPhysicalItem> inputeditems = new ArrayList<>();
        for (int i = 0; i < dictPhysicalItems.size(); i++) {
            DictPhysicalItem item = dictPhysicalItems.get(i);
            if (hasItemInputed(item)) {
                inputeditems.add(item);
            }
        }
        return inputeditems;
    }


}
