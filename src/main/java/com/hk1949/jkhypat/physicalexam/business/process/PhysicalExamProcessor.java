/*
 * Static helpers over physical exam packages. One group reads a package's item list: it finds
 * items flagged as recommended, auto-selects level-1 recommendations, and adds the prices of
 * selected recommended items to the package's origin, sale or promote price. A second group turns
 * value/label lists into lookup maps. A third groups a flat package list by physical type into one
 * flattened list, where each type's first package acts as a header followed by every package of
 * that type, and computes where those headers sit. The helpers keep no shared state.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.physicalexam.data.model.CrowdType;
import com.hk1949.jkhypat.physicalexam.data.model.HospitalLevel;
import com.hk1949.jkhypat.physicalexam.data.model.HospitalType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PhysicalExamProcessor {

    /**
     * Stops at the first item with the recommend sign set. Returns false for a null service or a
     * null item list.
     */
    public static boolean haveRecommend(PhysicalExamService phyExamService) {
        boolean haveRecommend = false;
        if (phyExamService != null
                && phyExamService.getPhysicalPackageGroupList() != null) {
            List<PhysicalItem> items = phyExamService
                    .getPhysicalPackageGroupList();
            for (PhysicalItem item : items) {
                if (item.isRecommendSign()) {
                    haveRecommend = true;
                    break;
                }
            }
        }
        return haveRecommend;
    }

    /**
     * 得到套餐中列为建议项目的项目
     */
    public static List<PhysicalItem> getRecommendItems(PhysicalExamService phyExamService) {
        // Always returns a list, empty when the service or its item list is null, so callers can
        // iterate without checks.
        List<PhysicalItem> recommendItems = new ArrayList<>();
        if (phyExamService != null
                && phyExamService.getPhysicalPackageGroupList() != null) {
            List<PhysicalItem> items = phyExamService
                    .getPhysicalPackageGroupList();
            for (PhysicalItem item : items) {
                if (item.isRecommendSign()) {
                    recommendItems.add(item);
                }
            }
        }
        return recommendItems;
    }

    // 得到原价（套餐原价加上选中的建议项目原价）
    public static double getOriginPrice(PhysicalExamService phyExamService) {
        // The service must not be null here, unlike in the helpers above; a null item list just
        // adds nothing. Example: package origin 300, selected recommended items at 50 and 80, and
        // an unselected one at 40, gives 430.
        double price = phyExamService.getPriceOrigin();
        double recommendItemPrice = 0;
        List<PhysicalItem> items = phyExamService.getPhysicalPackageGroupList();
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isRecommendSign() && items.get(i).isSelected())
                    recommendItemPrice += items.get(i).getPriceOrigin();
            }
        return price + recommendItemPrice;
    }

    // 得到售价（套餐售价加上选中的建议项目售价）
    public static double getSalePrice(PhysicalExamService phyExamService) {
        // Same rule as the origin price but using sale prices: only items that are both
        // recommended and selected are added.
        double price = phyExamService.getPriceSale();
        double recommendItemPrice = 0;
        List<PhysicalItem> items = phyExamService.getPhysicalPackageGroupList();
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isRecommendSign() && items.get(i).isSelected())
                    recommendItemPrice += items.get(i).getPriceSale();
            }
        return price + recommendItemPrice;
    }

    // 得到促销价（套餐促销价加上选中的建议项目促销价）
    public static double getPromotePrice(PhysicalExamService phyExamService) {
        // Same rule again with promote prices.
        double price = phyExamService.getPricePromote();
        double recommendItemPrice = 0;
        List<PhysicalItem> items = phyExamService.getPhysicalPackageGroupList();
        if (items != null)
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isRecommendSign() && items.get(i).isSelected())
                    recommendItemPrice += items.get(i).getPricePromote();
            }
        return price + recommendItemPrice;
    }

    /**
     * Only ever sets the selected flag to true, never clears it, so earlier user choices survive.
     * Running it before the price methods makes level-1 recommendations count in their totals.
     */
    public static void autoCheckRecommendItem(PhysicalExamService phyExamService) {
        if (phyExamService != null
                && phyExamService.getPhysicalPackageGroupList() != null) {
            List<PhysicalItem> items = phyExamService
                    .getPhysicalPackageGroupList();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).isRecommendSign()
                        && items.get(i).getRecommendLevel() == 1)
                    items.get(i).setSelected(true);
            }
        }
    }

    /**
     * 是否青少年体检包（体检类型为 "05"）
     */
    public static boolean isYoungPhysical(PhysicalExamService phyExamService) {
        // Comparing from the literal side returns false for a null type instead of throwing, but
        // the service itself must be non-null.
        return "05".equals(phyExamService.getPhysicalType());
    }

    public  static Map getTypes(List<HospitalType> typeLists){
        // 获取医院类别集合
        Map<String, String> types = new HashMap<>();
        // A duplicate value keeps the label of its last occurrence. A null list throws.
        for (HospitalType type : typeLists){
            types.put(type.getValue(),type.getLabel());
        }
        return types;
    }

    public static Map getLevels(List<HospitalLevel> levelLists){
        // 获取医院级别
        Map<String, String> levels = new HashMap<>();
        // Same value-to-label mapping as the hospital types, with the last label winning on
        // duplicate values.
        for (HospitalLevel level : levelLists){
            levels.put(level.getValue(), level.getLabel());
        }
        return levels;
    }

    /**
     * 获取人群类别
     */
    public static Map<String,String> getCrowdType(List<CrowdType> crowdLists) {
        Map<String, String> crowdTypes = new HashMap<>();
        // Same value-to-label mapping, with the last label winning on duplicate values.
        for(CrowdType crowdType : crowdLists){
            crowdTypes.put(crowdType.getValue(),crowdType.getLabel());
        }
        return crowdTypes;
    }

    /**
     * 获取体检分类
     * @return 体检分类列表
     */
    public static List<PhysicalExamService> getPhysicalTypes(List<PhysicalExamService> physicalExamServices) {
        List<PhysicalExamService> types = new ArrayList<PhysicalExamService>();
        if (physicalExamServices != null) {
            // Tracks the type strings already seen, so only the first package of each distinct
            // type is kept, in order of first appearance. The returned entries are whole packages
            // that stand in as type representatives.
            List<String> typeValues = new ArrayList<String>();
            for (int i = 0; i < physicalExamServices.size(); i++) {
                if (!typeValues.contains(physicalExamServices.get(i).getPhysicalType())) {
                    types.add(physicalExamServices.get(i));
                    typeValues.add(physicalExamServices.get(i).getPhysicalType());
                }
            }
            typeValues.clear();
        }
        return types;
    }

    public static List<PhysicalExamService> getPhysicalPackagesByType(List<PhysicalExamService> physicalExamServices, String physicalTypeValue) {
        List<PhysicalExamService> packagesOfType = new ArrayList<>();
        // A null list or a null type value yields an empty list rather than an exception.
        if (physicalExamServices != null && physicalTypeValue != null) {
            for (int i = 0; i < physicalExamServices.size(); i++) {
                if (physicalTypeValue.equals(physicalExamServices.get(i).getPhysicalType())) {
                    packagesOfType.add(physicalExamServices.get(i));
                }
            }
        }
        return packagesOfType;
    }

    public static List<PhysicalExamService> getClassifyPackages(List<PhysicalExamService> unclassifyPackages) {
        // Example: packages A(01), B(02), C(01) give the map A→[A, C] and B→[B], which flattens to
        // [A, A, C, B, B]. The header package also appears again among its own group.
        Map<PhysicalExamService,List<PhysicalExamService>> physicalExamMap = getPhysicalTypesAndPackages(unclassifyPackages);
        return getClassifyPhysicalPackages(physicalExamMap);
    }

    private static Map<PhysicalExamService, List<PhysicalExamService>> getPhysicalTypesAndPackages(List<PhysicalExamService> physicalExamServices) {
        // A LinkedHashMap keeps the types in first-appearance order. The flattened list and the
        // label indices both depend on that order matching.
        LinkedHashMap<PhysicalExamService,List<PhysicalExamService>> maps = new LinkedHashMap<>();
        List<PhysicalExamService> types = getPhysicalTypes(physicalExamServices);

        for(int i=0;i<types.size();i++){
            PhysicalExamService type = types.get(i);
            List<PhysicalExamService> packages = new ArrayList<> ();
            // Rescans the full input for each type, so cost grows with the number of types times
            // the number of packages.
            for(int j=0; j<physicalExamServices.size();j++){
                if(type.getPhysicalType().equals(physicalExamServices.get(j).getPhysicalType())){
                    packages.add(physicalExamServices.get(j));
                }
            }
            maps.put(type,packages);
        }
        return maps;
    }

    private static List<PhysicalExamService> getClassifyPhysicalPackages(Map<PhysicalExamService, List<PhysicalExamService>> maps) {
        List<PhysicalExamService> packages = new ArrayList<>();
        for(Map.Entry<PhysicalExamService, List<PhysicalExamService>> entry : maps.entrySet()){
            // The key goes in first as the header, followed by its group, producing the layout
            // that the label indices describe.
            packages.add(entry.getKey());
            packages.addAll(entry.getValue());
        }
        return packages;
    }

    public static List<Integer> getClassifyPhysicalPackagesLabelIndex(List<PhysicalExamService> unclassifyPackages) {
        Map<PhysicalExamService,List<PhysicalExamService>> classifyMaps= getPhysicalTypesAndPackages(unclassifyPackages);
        List<Integer> indices = new ArrayList<>();
        // Each group occupies its package count plus one header slot. With the example above, the
        // indices are 0 and 0+2+1=3, matching the positions of A and B in the flattened list.
        int currentLength = 0;
        for(Map.Entry<PhysicalExamService,List<PhysicalExamService>> entry : classifyMaps.entrySet()){
            indices.add(currentLength);
            currentLength = currentLength + entry.getValue().size() + 1;
        }
        return indices;
    }

    /**
     * Returns the first position whose type matches, which is the header slot in a flattened list;
     * for type 02 in the example this is 3. Returns -1 if no entry matches.
     */
    public static int getTypeIndexOfClassifyPackages(PhysicalExamService type, List<PhysicalExamService> classifyPackages) {
        int index = -1;
        for(int i=0; i<classifyPackages.size(); i++){
            if(type.getPhysicalType().equals(classifyPackages.get(i).getPhysicalType())){
                index = i;
                break;
            }
        }
        return index;
    }
}
