/*
 * Holds one blood sugar record: the glucose reading, measuring condition, time, person and
 * free-text notes, carried with the fields inherited from LightDeviceData. It also derives a
 * period of the day from the measure time and a label from the condition code.
 */
package com.hk1949.jkhypat.device.bloodsugar.data.model;

import com.hk1949.jkhypat.device.data.model.LightDeviceData;

import java.util.Calendar;

public class BloodSugar extends LightDeviceData {

    private static final long serialVersionUID = 1L;

    private String medicineUsed;
    private String insulineUsed;
    private String sportAmount;
    private String foodEat;
    private String symptom;
    private float bloodGlucose;
    private int measureCondition;
    private float calories;
    private boolean exceptionSign;
    /**
     * Boxed, so it can be null when no id is set, unlike personIdNo which defaults to 0.
     */
    private Integer bsIdNo;
    /**
     * Epoch milliseconds; getDayRangeByTime reads it through Calendar in the default time zone.
     */
    private long measureDatetime;
    private int personIdNo;

    public Integer getBsIdNo() {
        return bsIdNo;
    }

    public void setBsIdNo(Integer bsIdNo) {
        this.bsIdNo = bsIdNo;
    }

    /**
     * Stored as a float and widened to double on return, while the setter takes a float.
     */
    public double getCalories() {
        return calories;
    }

    public float getBloodGlucose() {
        return bloodGlucose;
    }

    public void setBloodGlucose(float bloodGlucose) {
        this.bloodGlucose = bloodGlucose;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public String getInsulineUsed() {
        return insulineUsed;
    }

    public void setInsulineUsed(String insulineUsed) {
        this.insulineUsed = insulineUsed;
    }

    public String getSportAmount() {
        return sportAmount;
    }

    public void setSportAmount(String sportAmount) {
        this.sportAmount = sportAmount;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getFoodEat() {
        return foodEat;
    }

    public void setFoodEat(String foodEat) {
        this.foodEat = foodEat;
    }

    public boolean isExceptionSign() {
        return exceptionSign;
    }

    public void setExceptionSign(boolean exceptionSign) {
        this.exceptionSign = exceptionSign;
    }

    // 按测量时刻划分时段：18点及以后为3，12点之后为2，其余为1
    public int getDayRangeByTime() {
        // The boundaries differ: hour 12 is not above 12, so 12:30 gives 1, while 13:00 gives 2
        // and 18:00 gives 3; 00:00 to 12:59 all give 1.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(measureDatetime);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        if (hourOfDay >= 18) {
            return 3;
        } else if (hourOfDay > 12 && hourOfDay < 18) {
            return 2;
        } else {
            return 1;
        }

    }

    public int getMeasureCondition() {
        return measureCondition;
    }

    /**
     * Codes 0 to 3 map to fasting, before meal, after meal and bedtime; any other value, negative
     * ones included, gives "其他".
     */
    public String getConditionDes() {
        String des = "";
        switch (measureCondition) {
            case 0:
                des = "空腹";
                break;
            case 1:
                des = "餐前";
                break;
            case 2:
                des = "餐后";
                break;
            case 3:
                des = "睡前";
                break;
            default:
                des = "其他";
                break;
        }
        return des;
    }

    public void setMeasureCondition(int measureCondition) {
        this.measureCondition = measureCondition;
    }

    public String getMedicineUsed() {
        return medicineUsed;
    }

    public void setMedicineUsed(String medicineUsed) {
        this.medicineUsed = medicineUsed;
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
}
