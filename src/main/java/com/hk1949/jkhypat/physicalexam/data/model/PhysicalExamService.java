/*
 * Holds one exam package as a DataModel bean whose every setter stores and every getter returns
 * its field unchanged, with no checks or conversion. One object serves two roles: a package record
 * with prices, hospital and item groups, and a search request whose searchName, pageNo and
 * pageCount carry the query. selected is a plain flag that starts false.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.global.data.model.Hospital;
import java.util.List;

/**
 * An exam package of a hospital: its prices, type, crowd, notes and item groups. searchName,
 * pageNo and pageCount carry the text and page of a package search.
 */
public class PhysicalExamService extends DataModel {
    /**
     * A primitive int, so a package whose id was never set reads 0 rather than null.
     */
    private int serviceIdNo;
    private String packageCode;
    private String packageName;
    private String packageDetail;
    private String packagePic;
    private String physicalType;
    private String physicalTypeLabel;
    private String appropriateCrowd;
    private String appropriateCrowdLabel;
    /**
     * priceOrigin and priceSale are primitive doubles, so an unset price reads 0.0 and cannot be
     * told apart from a real price of zero.
     */
    private double priceOrigin;
    private double priceSale;
    /**
     * A boxed Double, unlike the two prices above, so it stays null when no promotion price was
     * set. Unboxing it without a null check throws NullPointerException.
     */
    private Double pricePromote;
    /**
     * hospitalIdNo and hospitalBasicInfo are set separately, and nothing in this class keeps the
     * id matching the Hospital object.
     */
    private int hospitalIdNo;
    private Hospital hospitalBasicInfo;
    private String attention;
    private String physicalFlow;
    /**
     * Null until set. The list is stored by reference, with no copy made.
     */
    private List<PhysicalItem> physicalPackageGroupList;
    private String searchName;
    /**
     * pageNo and pageCount default to 0 when a search object is built without them.
     */
    private int pageNo;
    private int pageCount;
    private boolean selected;

    public int getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(int serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageDetail() {
        return packageDetail;
    }

    public void setPackageDetail(String packageDetail) {
        this.packageDetail = packageDetail;
    }

    public String getPackagePic() {
        return packagePic;
    }

    public void setPackagePic(String packagePic) {
        this.packagePic = packagePic;
    }

    public String getPhysicalType() {
        return physicalType;
    }

    public void setPhysicalType(String physicalType) {
        this.physicalType = physicalType;
    }

    public String getPhysicalTypeLabel() {
        return physicalTypeLabel;
    }

    public void setPhysicalTypeLabel(String physicalTypeLabel) {
        this.physicalTypeLabel = physicalTypeLabel;
    }

    public String getAppropriateCrowd() {
        return appropriateCrowd;
    }

    public void setAppropriateCrowd(String appropriateCrowd) {
        this.appropriateCrowd = appropriateCrowd;
    }

    public String getAppropriateCrowdLabel() {
        return appropriateCrowdLabel;
    }

    public void setAppropriateCrowdLabel(String appropriateCrowdLabel) {
        this.appropriateCrowdLabel = appropriateCrowdLabel;
    }

    public double getPriceOrigin() {
        return priceOrigin;
    }

    public void setPriceOrigin(double priceOrigin) {
        this.priceOrigin = priceOrigin;
    }

    public double getPriceSale() {
        return priceSale;
    }

    public void setPriceSale(double priceSale) {
        this.priceSale = priceSale;
    }

    /**
     * Returns null when no promotion price exists. Test for null before using it in arithmetic or
     * comparing it with priceSale.
     */
    public Double getPricePromote() {
        return pricePromote;
    }

    public void setPricePromote(Double pricePromote) {
        this.pricePromote = pricePromote;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public Hospital getHospitalBasicInfo() {
        return hospitalBasicInfo;
    }

    public void setHospitalBasicInfo(Hospital hospitalBasicInfo) {
        this.hospitalBasicInfo = hospitalBasicInfo;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    public String getPhysicalFlow() {
        return physicalFlow;
    }

    public void setPhysicalFlow(String physicalFlow) {
        this.physicalFlow = physicalFlow;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes groups changes this
     * package's list.
     */
    public List<PhysicalItem> getPhysicalPackageGroupList() {
        return physicalPackageGroupList;
    }

    public void setPhysicalPackageGroupList(List<PhysicalItem> physicalPackageGroupList) {
        this.physicalPackageGroupList = physicalPackageGroupList;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
