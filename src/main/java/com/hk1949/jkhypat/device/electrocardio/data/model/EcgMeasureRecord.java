/*
 * Holds one measurement in the shape both the server and the local store use. Gson builds it from
 * server JSON and from stored rows, and EcgDBStorage and EcgDataRequester write it back the same
 * way. The header values sit beside the list of EcgSectionData pieces. The raw bytes exist only in
 * memory, after EcgDBStorage reads the file, and any JSON round trip drops them. sync decides
 * whether a delete has to go to the server.
 */
package com.hk1949.jkhypat.device.electrocardio.data.model;

import com.hk1949.jkhypat.bean.Person;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One ECG measurement: summary values of its latest valid piece, the pieces, who was measured and
 * how. The raw bytes travel as a file (ecgFileUrl on the server, rawDataFilePath here); they are
 * not part of the record's JSON or of a passed Serializable. sync is 1 once the server holds it.
 */
public class EcgMeasureRecord implements Serializable {

    /**
     * Serves both as the local table's key and as the name of the raw-data file.
     */
    private String ecgId;
    private int personIdNo;
    private Person personInfo;
    private int heartRate;
    private int prInterval;
    private int qrsWidth;
    private int qtInterval;
    private double stHeight;
    private int info;
    private long measureDatetime;
    private long modifyDatetime;
    private long measureDuration;
    private int measureMode;
    /**
     * EcgSynchronizeService sets this to the signed address of the uploaded file just before it
     * saves the record on the server.
     */
    private String ecgFileUrl;
    private List<EcgSectionData> ecgParts;
    /**
     * transient keeps these bytes out of the Gson JSON and out of Java serialisation alike.
     */
    private transient byte[] rawData;
    /**
     * The local file path; EcgDBStorage fills in the default path for the ecgId when this is null.
     */
    private String rawDataFilePath;
    /**
     * 0 (also the default for a new record) means the record exists only on the phone, and 1 means
     * the server holds it. EcgDataRequester.deleteMeasureRecord takes its local-only path on 0.
     */
    private int sync;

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

    public Person getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(Person personInfo) {
        this.personInfo = personInfo;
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

    public long getMeasureDuration() {
        return measureDuration;
    }

    public void setMeasureDuration(long measureDuration) {
        this.measureDuration = measureDuration;
    }

    public int getMeasureMode() {
        return measureMode;
    }

    public void setMeasureMode(int measureMode) {
        this.measureMode = measureMode;
    }

    public String getEcgFileUrl() {
        return ecgFileUrl;
    }

    public void setEcgFileUrl(String ecgFileUrl) {
        this.ecgFileUrl = ecgFileUrl;
    }

    public List<EcgSectionData> getEcgParts() {
        // Creates the list on first use, so a record parsed from JSON without parts still returns
        // a list. The list returned is the field itself, so adding to it changes the record.
        if (ecgParts == null) {
            ecgParts = new ArrayList<>();
        }
        return ecgParts;
    }

    public void setEcgParts(List<EcgSectionData> ecgParts) {
        this.ecgParts = ecgParts;
    }

    /**
     * Never null: no raw data gives an empty array.
     */
    public byte[] getRawData() {
        // When the field is unset, each call returns a new empty array.
        // EcgDBStorage.updateMeasureRecord treats length 0 as a reason to skip writing the file.
        return rawData == null ? new byte[0] : rawData;
    }

    public void setRawData(byte[] rawData) {
        // Stored exactly as given.
        this.rawData = rawData;
    }

    public String getRawDataFilePath() {
        return rawDataFilePath;
    }

    public void setRawDataFilePath(String rawDataFilePath) {
        this.rawDataFilePath = rawDataFilePath;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }


}
