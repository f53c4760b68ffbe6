/*
 * One piece of a record, read and written by Gson inside the record's JSON. It holds ids tying it
 * to the record and the person, its position, the same summary values the record carries, and
 * three series kept as strings. There is no behaviour here: splitting the series strings into
 * numbers is left to whoever reads them.
 */
package com.hk1949.jkhypat.device.electrocardio.data.model;

import java.io.Serializable;

/**
 * One analysed piece of a measurement (10000 samples): its summary values and the '|'-joined
 * R-R (ms), ST (mV) and heart-rate series. serialNo orders the pieces of a record.
 */
public class EcgSectionData implements Serializable {

    private String partId;
    /**
     * Matches the ecgId of the EcgMeasureRecord that contains this piece.
     */
    private String ecgId;
    /**
     * Matches the personIdNo of the EcgMeasureRecord that contains this piece.
     */
    private int personIdNo;
    private int serialNo;
    private int heartRate;
    private int prInterval;
    private int qrsWidth;
    private int qtInterval;
    private double stHeight;
    private int info;
    /**
     * For example, "812|790|805" holds three R-R intervals of 812, 790 and 805 ms.
     */
    private String rrData;
    /**
     * Joined the same way as rrData; for example, "0.05|0.04" holds two ST values in mV.
     */
    private String stData;
    /**
     * Joined the same way as rrData; for example, "74|76" holds two heart-rate values.
     */
    private String heartData;
    private long measureDatetime;
    private long modifyDatetime;

    public String getPartId() {
        return partId;
    }

    public void setPartId(String partId) {
        this.partId = partId;
    }

    public String getEcgId() {
        return ecgId;
    }

    public void setEcgId(String ecgId) {
        this.ecgId = ecgId;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public int getPrInterval() {
        return prInterval;
    }

    public void setPrInterval(int prInterval) {
        this.prInterval = prInterval;
    }

    public int getQrsWidth() {
        return qrsWidth;
    }

    public void setQrsWidth(int qrsWidth) {
        this.qrsWidth = qrsWidth;
    }

    public int getQtInterval() {
        return qtInterval;
    }

    public void setQtInterval(int qtInterval) {
        this.qtInterval = qtInterval;
    }

    public double getStHeight() {
        return stHeight;
    }

    public void setStHeight(double stHeight) {
        this.stHeight = stHeight;
    }

    public int getInfo() {
        return info;
    }

    public void setInfo(int info) {
        this.info = info;
    }

    public String getRrData() {
        return rrData;
    }

    public void setRrData(String rrData) {
        this.rrData = rrData;
    }

    public String getStData() {
        return stData;
    }

    public void setStData(String stData) {
        this.stData = stData;
    }

    public String getHeartData() {
        return heartData;
    }

    public void setHeartData(String heartData) {
        this.heartData = heartData;
    }

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }


}
