/*
 * Item and category helpers. One keeps only categories whose code is two characters long, each
 * holding the children whose codes extend the parent code. Others choose the items an order should
 * carry, sum item promote prices, and list the items not flagged as recommended.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectCategory;
import com.hk1949.jkhypat.physicalexam.data.model.ExamProjectChild;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;

import java.util.ArrayList;
import java.util.List;

public class PhysicalItemProcessor {

    /**
     * Used both as a code length, meaning a top-level category code has exactly two characters,
     * and as the minimum a child code must exceed.
     */
    public static final Integer TYPE_NORMAL = 2;

    public static boolean isNormal(int type) {
        return type == TYPE_NORMAL;
    }

    /**
     * 处理分类
     */
    public static List<ExamProjectCategory> getClassName(List<ExamProjectCategory> categories) {
        List<ExamProjectCategory> categoryList = new ArrayList<>();
        for(ExamProjectCategory category : categories){
            // Builds a new bean instead of reusing the input category, so the input's child lists
            // stay unchanged. Beans for codes that are not two characters long are filled but then
            // dropped.
            ExamProjectCategory bean = new ExamProjectCategory();
            bean.setClassCode(category.getClassCode());
            bean.setClassName(category.getClassName());
            if(isNormal(category.getClassCode().length())){
                categoryList.add(bean);
            }
            for(ExamProjectChild child : category.getChildList()){
                // Example: under parent "01", child "0101" is kept; "0201" does not start with
                // "01", and "01" is not longer than two characters.
                if(child.getClassCode().startsWith(category.getClassCode()) && child.getClassCode().length() > TYPE_NORMAL){
                    bean.getChildList().add(child);
                }
            }
        }
        return categoryList;
    }

    public static List<PhysicalItem> getPhysicalItemsForOrder(List<PhysicalItem> allItems){
        List<PhysicalItem> physicalItems = new ArrayList<>();
        if(allItems != null) {
            for (int i = 0; i < allItems.size(); i++) {
                PhysicalItem item = allItems.get(i);
                // Net effect: the only items dropped are recommended, non-present items that are
                // not selected. Present items and plain items are always kept, and input order is
                // preserved.
                if (item.isPresentSign() || item.isRecommendSign()) {
                    if (item.isPresentSign()) {
                        physicalItems.add(item);
                    } else {
                        if (item.isSelected())
                            physicalItems.add(item);
                    }
                } else {
                    physicalItems.add(item);
                }
            }
        }
        return physicalItems;
    }

    public static double getPriceOfItems(List<PhysicalItem> items) {
        double price;
        if (items == null) {
            price = 0;
        } else {
            price = 0;
            for (int i = 0; i < items.size(); i++) {
                // Sums promote prices, not origin or sale prices. A null list gives 0.
                price += items.get(i).getPricePromote();
            }
        }
        return price;
    }

    /**
     * 得到 套餐中不标记为建议项目的项目
     */
    public static List<PhysicalItem> getNonRecommentItems(PhysicalExamService phyExamService) {
        // The complement of the recommended-item filter: together the two lists cover the whole
        // item list.
        List<PhysicalItem> nonRecommendItems = new ArrayList<>();
        if (phyExamService != null
                && phyExamService.getPhysicalPackageGroupList() != null) {
            List<PhysicalItem> items = phyExamService
                    .getPhysicalPackageGroupList();
            for (PhysicalItem item : items) {
                if (!item.isRecommendSign()) {
                    nonRecommendItems.add(item);
                }
            }
        }
        return nonRecommendItems;
    }
}
