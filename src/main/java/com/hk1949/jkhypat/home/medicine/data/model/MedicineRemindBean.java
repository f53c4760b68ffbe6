/*
 * Holds one medication reminder as parsed from the server, with its reminder times and the drugs
 * to take at them. It is Serializable so a whole reminder can be passed between screens. Nothing
 * in the outer class sets its fields, so they keep whatever parsing or deserialization put there.
 * The nested drug entries also have setters.
 */
package com.hk1949.jkhypat.home.medicine.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用药提醒：提醒时间（"08:00|12:00|18:00"，分拆为第 1/2/3 次）与要服用的药品。
 */
public class MedicineRemindBean implements Serializable {
    /**
     * The reminder's id, which MedicineURL.getDeleteRemindURL takes as a long to build the delete
     * address.
     */
    private int adviceIdNo;
    private String remindTime;
    private String morningTime;
    private String afternoonTime;
    private String nightTime;
    /**
     * The drugs for this reminder; it stays null if the parsed data had no list, so check before
     * iterating.
     */
    private List<MonitorDrugUseBeansBean> monitorDrugUseBeans;

    public int getAdviceIdNo() {
        return adviceIdNo;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public String getMorningTime() {
        return morningTime;
    }

    public String getAfternoonTime() {
        return afternoonTime;
    }

    public String getNightTime() {
        return nightTime;
    }

    public List<MonitorDrugUseBeansBean> getMonitorDrugUseBeans() {
        return monitorDrugUseBeans;
    }

    /**
     * 一种药品及其每次服用量。
     */
    public static class MonitorDrugUseBeansBean implements Serializable {
        private int drugIdNo;
        private String drugName;
        /**
         * The amount and unit are kept as strings and are shown as given; nothing here does
         * arithmetic on a dose.
         */
        private String drugUseAmount;
        private String drugUseUnit;

        public int getDrugIdNo() {
            return drugIdNo;
        }

        public void setDrugIdNo(int drugIdNo) {
            this.drugIdNo = drugIdNo;
        }

        public String getDrugName() {
            return drugName;
        }

        public void setDrugName(String drugName) {
            this.drugName = drugName;
        }

        public String getDrugUseAmount() {
            return drugUseAmount;
        }

        public void setDrugUseAmount(String drugUseAmount) {
            this.drugUseAmount = drugUseAmount;
        }

        public String getDrugUseUnit() {
            return drugUseUnit;
        }

        public void setDrugUseUnit(String drugUseUnit) {
            this.drugUseUnit = drugUseUnit;
        }
    }
}
