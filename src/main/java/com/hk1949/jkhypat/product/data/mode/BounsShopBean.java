/*
 * Holds one bonus record together with the list of order lines it was applied to. The outer object
 * keeps just two references, bonus and orderDetails, and both stay null until set. BonusBean and
 * OrderDetailsBean are static nested classes, so each can be created on its own without an
 * enclosing BounsShopBean. Apart from plain getters and setters, the only logic here is
 * BonusBean's local selection flag, which starts true.
 */
package com.hk1949.jkhypat.product.data.mode;

import com.hk1949.jkhypat.global.data.model.DataModel;

import java.util.List;

public class BounsShopBean extends DataModel{

    private BonusBean bonus;//优惠券记录
    private List<OrderDetailsBean> orderDetails;//使用优惠券的订单

    /**
     * One order line; all five fields are primitives, so a value never set reads as 0 or false,
     * never null.
     */
    public static class OrderDetailsBean {

        private int productIdNo;           //商品id
        private int productClass;          //商品类型
        /**
         * Held as a whole int, so this field cannot store a fractional price.
         */
        private int pricePromote;          //商品促销价

        private int buyNum;                //购买数量
        /**
         * Defaults to false when never set.
         */
        private boolean adminSys;          //是否是系统购买

        public int getProductIdNo() {
            return productIdNo;
        }

        public void setProductIdNo(int productIdNo) {
            this.productIdNo = productIdNo;
        }

        public int getProductClass() {
            return productClass;
        }

        public void setProductClass(int productClass) {
            this.productClass = productClass;
        }


        public int getPricePromote() {
            return pricePromote;
        }

        public void setPricePromote(int pricePromote) {
            this.pricePromote = pricePromote;
        }
        public int getBuyNum() {
            return buyNum;
        }

        public void setBuyNum(int buyNum) {
            this.buyNum = buyNum;
        }

        public boolean isAdminSys() {
            return adminSys;
        }

        public void setAdminSys(boolean adminSys) {
            this.adminSys = adminSys;
        }


    }

    /**
     * Returns the stored reference directly; null until setBonus is called.
     */
    public BonusBean getBonus() {
        return bonus;
    }

    public void setBonus(BonusBean bonus) {
        this.bonus = bonus;
    }

    /**
     * Returns the list held in the field itself, not a copy, and null when never set.
     */
    public List<OrderDetailsBean> getOrderDetails() {
        return orderDetails;
    }

    /**
     * Stores the given list as is, so later changes made through that list show up through
     * getOrderDetails.
     */
    public void setOrderDetails(List<OrderDetailsBean> orderDetails) {
        this.orderDetails = orderDetails;
    }

    /**
     * One bonus record: amounts as doubles, dates and type or status values as plain strings, plus
     * a local selection flag.
     */
    public static class BonusBean {

        private int bonusIdNo;
        private int personIdNo;
        private int activityIdNo;
        private String bonusName;
        private double bonusMoney;
        /**
         * Date and time values are kept as strings; nothing in this class parses or checks them.
         */
        private String createDateTime;
        private String useStartDate;
        private String useEndDate;
        /**
         * useBonusType and currentStatus accept any string; this class does not restrict their
         * values.
         */
        private String useBonusType;
        private double minGoodsAmount;
        private String remark;
        private String currentStatus;
        private String personName;
        private String bonusTitle;
        private String bonusDetail;

        //本地选中状态，默认选中
        public boolean isLocSelected() {
            // Only the field initializer and setLocSelected write this flag; nothing else in the
            // class resets it.
            return isLocSelected;
        }

        public void setLocSelected(boolean locSelected) {
            isLocSelected = locSelected;
        }

        /**
         * Initialized to true, so a newly constructed record counts as selected until
         * setLocSelected(false) is called.
         */
        private boolean isLocSelected = true;

        public int getBonusIdNo() {
            return bonusIdNo;
        }

        public int getPersonIdNo() {
            return personIdNo;
        }

        public void setPersonIdNo(int personIdNo) {
            this.personIdNo = personIdNo;
        }

        public int getActivityIdNo() {
            return activityIdNo;
        }

        public void setActivityIdNo(int activityIdNo) {
            this.activityIdNo = activityIdNo;
        }

        public String getBonusName() {
            return bonusName;
        }

        public void setBonusName(String bonusName) {
            this.bonusName = bonusName;
        }

        public double getBonusMoney() {
            return bonusMoney;
        }

        public void setBonusMoney(double bonusMoney) {
            this.bonusMoney = bonusMoney;
        }

        public String getCreateDateTime() {
            return createDateTime;
        }

        public void setCreateDateTime(String createDateTime) {
            this.createDateTime = createDateTime;
        }

        public String getUseStartDate() {
            return useStartDate;
        }

        public void setUseStartDate(String useStartDate) {
            this.useStartDate = useStartDate;
        }

        public String getUseEndDate() {
            return useEndDate;
        }

        public void setUseEndDate(String useEndDate) {
            this.useEndDate = useEndDate;
        }

        public String getUseBonusType() {
            return useBonusType;
        }

        public void setUseBonusType(String useBonusType) {
            this.useBonusType = useBonusType;
        }

        public double getMinGoodsAmount() {
            return minGoodsAmount;
        }

        public void setMinGoodsAmount(double minGoodsAmount) {
            this.minGoodsAmount = minGoodsAmount;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public String getCurrentStatus() {
            return currentStatus;
        }

        public void setCurrentStatus(String currentStatus) {
            this.currentStatus = currentStatus;
        }

        public String getPersonName() {
            return personName;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public String getBonusTitle() {
            return bonusTitle;
        }

        public void setBonusTitle(String bonusTitle) {
            this.bonusTitle = bonusTitle;
        }

        public String getBonusDetail() {
            return bonusDetail;
        }

        public void setBonusDetail(String bonusDetail) {
            this.bonusDetail = bonusDetail;
        }
    }
}
