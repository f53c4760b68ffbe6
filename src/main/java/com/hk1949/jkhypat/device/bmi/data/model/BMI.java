/*
 * Holds one body measurement as plain fields with getters and setters. The uuid, modification time
 * and sync flag that the add screen sets come from LightDeviceData, since they are not declared
 * here. compareTo orders records by measureDatetime alone, so two records taken at the same
 * millisecond compare as equal.
 */
package com.hk1949.jkhypat.device.bmi.data.model;

import com.hk1949.jkhypat.device.data.model.LightDeviceData;

/**
 * One weight/body-fat measurement of a person, as the body-fat screens, BmiDBManager and the
 * bmi/* endpoints hold it. bsIdNo is the server id (null until the server has the record).
 * Lists sort by measure time, oldest first.
 */
public class BMI extends LightDeviceData implements Comparable<BMI> {

    private static final long serialVersionUID = 1L;

    /**
     * An Integer rather than an int so that "no server id yet" can be null.
     */
    private Integer bsIdNo;
    private int personIdNo;
    private double weight;
    private double height;
    private double bmi;
    /**
     * A percentage, filled straight from the scale's fatPercentage value.
     */
    private double fatPrecentage;
    private double moisturePrecentage;
    /**
     * A weight, not a percentage: AddBFDataActivity derives it from the weight and the muscle
     * percentage.
     */
    private double muscleWeight;
    private double basicMetabolism;
    /**
     * AddBFDataActivity fills this from the scale's boneMass value.
     */
    private double skeletonWeight;
    private int bodyAge;
    private String symptom;
    /**
     * Milliseconds since the epoch. It is the only field that compareTo uses.
     */
    private long measureDatetime;

    public Integer getBsIdNo() {
        return bsIdNo;
    }

    public void setBsIdNo(Integer bsIdNo) {
        this.bsIdNo = bsIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getFatPrecentage() {
        return fatPrecentage;
    }

    public void setFatPrecentage(double fatPrecentage) {
        this.fatPrecentage = fatPrecentage;
    }

    public double getMoisturePrecentage() {
        return moisturePrecentage;
    }

    public void setMoisturePrecentage(double moisturePrecentage) {
        this.moisturePrecentage = moisturePrecentage;
    }

    public double getMuscleWeight() {
        return muscleWeight;
    }

    public void setMuscleWeight(double muscleWeight) {
        this.muscleWeight = muscleWeight;
    }

    public double getBasicMetabolism() {
        return basicMetabolism;
    }

    public void setBasicMetabolism(double basicMetabolism) {
        this.basicMetabolism = basicMetabolism;
    }

    public double getSkeletonWeight() {
        return skeletonWeight;
    }

    public void setSkeletonWeight(double skeletonWeight) {
        this.skeletonWeight = skeletonWeight;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public void setMeasureDatetime(long measureDatetime) {
        this.measureDatetime = measureDatetime;
    }

    @Override
    public int compareTo(BMI another) {
        // Compares explicitly instead of subtracting, because the difference of two longs cast to
        // int could overflow and flip the sign. For example, 1000 against 2000 gives -1 and equal
        // times give 0.
        return measureDatetime < another.measureDatetime ? -1 : (measureDatetime == another.measureDatetime ? 0 : 1);
    }
}
