/*
 * Carries the inputs of a physical-exam package query as a plain bean. These are paging numbers, a
 * Place, optional hospital and school ids, free-text search, filter strings, type and ordering
 * dictionary values, and a nested holder of four filter strings. Each setter stores its argument
 * without checks and each getter returns it unchanged, so the caller decides which fields to fill.
 * The nested FilterTypeDictValue is reached only through its own getter and setter on this object.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.global.data.model.Place;

public class PhysicalPackageQueryParam extends DataModel {
    /**
     * The paging values are primitives, so an instance that never had them set reports 0 rather
     * than null.
     */
    private int pageNo;
    private int pageCount;
    private Place location;
    /**
     * The two ids are boxed Integer, so null can stand for "not given" and stays distinct from an
     * id of 0, which the primitive paging fields cannot express.
     */
    private Integer hospitalIdNo;
    private Integer schoolIdNo;
    /**
     * The filter item type and selected value are kept as raw strings, and nothing here checks
     * that they agree with each other or with the dictionary values.
     */
    private String filterItemType;
    private String filterSelectedValue;
    private String search;
    /**
     * This stays null until setFilterTypeDictValue is called, so getFilterTypeDictValue can return
     * null.
     */
    private FilterTypeDictValue filterTypeDictValue;

    private String physicalTypeDictValue;
    private String orderbyTypeDictValue;

    public Integer getSchoolIdNo() {
        return schoolIdNo;
    }

    public void setSchoolIdNo(Integer schoolIdNo) {
        this.schoolIdNo = schoolIdNo;
    }

    public Place getLocation() {
        return location;
    }

    public void setLocation(Place location) {
        this.location = location;
    }

    public String getFilterItemType() {
        return filterItemType;
    }

    public void setFilterItemType(String filterItemType) {
        this.filterItemType = filterItemType;
    }

    public String getFilterSelectedValue() {
        return filterSelectedValue;
    }

    public void setFilterSelectedValue(String filterSelectedValue) {
        this.filterSelectedValue = filterSelectedValue;
    }

    public String getPhysicalTypeDictValue() {
        return physicalTypeDictValue;
    }

    public void setPhysicalTypeDictValue(String physicalTypeDictValue) {
        this.physicalTypeDictValue = physicalTypeDictValue;
    }

    public String getOrderbyTypeDictValue() {
        return orderbyTypeDictValue;
    }

    public void setOrderbyTypeDictValue(String orderbyTypeDictValue) {
        this.orderbyTypeDictValue = orderbyTypeDictValue;
    }

    public Integer getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(Integer hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public FilterTypeDictValue getFilterTypeDictValue() {
        return filterTypeDictValue;
    }

    public void setFilterTypeDictValue(FilterTypeDictValue filterTypeDictValue) {
        this.filterTypeDictValue = filterTypeDictValue;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Holds four string slots, one for each filter kind in its field names, which keep their
     * underscore form. Like the outer class it only stores and returns values, and every field is
     * null until set.
     */
    public static class FilterTypeDictValue extends DataModel {
        private String physical_filter_type_sex;
        private String physical_filter_type_hospital_type;
        private String physical_filter_type_price;
        private String physical_filter_type_hospital_level;

        public String getPhysical_filter_type_sex() {
            return physical_filter_type_sex;
        }

        public void setPhysical_filter_type_sex(String physical_filter_type_sex) {
            this.physical_filter_type_sex = physical_filter_type_sex;
        }

        public String getPhysical_filter_type_hospital_type() {
            return physical_filter_type_hospital_type;
        }

        public void setPhysical_filter_type_hospital_type(String physical_filter_type_hospital_type) {
            this.physical_filter_type_hospital_type = physical_filter_type_hospital_type;
        }

        public String getPhysical_filter_type_price() {
            return physical_filter_type_price;
        }

        public void setPhysical_filter_type_price(String physical_filter_type_price) {
            this.physical_filter_type_price = physical_filter_type_price;
        }

        public String getPhysical_filter_type_hospital_level() {
            return physical_filter_type_hospital_level;
        }

        public void setPhysical_filter_type_hospital_level(String physical_filter_type_hospital_level) {
            this.physical_filter_type_hospital_level = physical_filter_type_hospital_level;
        }
    }
}
