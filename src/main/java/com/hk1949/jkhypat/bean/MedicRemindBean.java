/*
 * Holds one medication reminder: a reminder time kept as hour and minus, a reminder text and
 * state, the owning person, and the drug name, number, cycle and unit read from the database.
 * Getters and setters cover most fields, but every field is also public, so other code can change
 * state directly. clone makes an independent deep copy by serializing the whole object to an
 * in-memory byte array and reading it back. That means every field added later must stay
 * serializable, or clone fails at runtime.
 */
package com.hk1949.jkhypat.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 添加提醒实体类
 */
public class MedicRemindBean implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * hour and minus start at 8 and 0, so a bean whose time is never set still has that time.
     */
    public int hour = 8;
    public int minus = 0;
    public String remindText;
    /**
     * remindState starts at 1; nothing in this class reads or interprets its value.
     */
    public int remindState = 1;
    public String remindTime;
    public int personId;

    /**
     * 根据数据库的信息 只包含药名 药号 周期 单位
     */
    public String medicName;
    public String medicNum;
    public String medicCycle;
    public String medicUnite;
    /**
     * Starts at -1, so a bean whose drug id was never assigned can be told apart from one given an
     * id of 0 or above.
     */
    public int medicIdNo = -1;
    /**
     * selected has no getter or setter and is reached only as a public field.
     */
    public boolean selected = false;

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(int personId) {
        this.personId = personId;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinus() {
        return minus;
    }

    public void setMinus(int minus) {
        this.minus = minus;
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public int getMedicIdNo() {
        return medicIdNo;
    }

    public void setMedicIdNo(int medicIdNo) {
        this.medicIdNo = medicIdNo;
    }

    public String getMedicName() {
        return medicName;
    }

    public void setMedicName(String medicName) {
        this.medicName = medicName;
    }

    public String getMedicNum() {
        return medicNum;
    }

    public void setMedicNum(String medicNum) {
        this.medicNum = medicNum;
    }

    public String getMedicCycle() {
        return medicCycle;
    }

    public void setMedicCycle(String medicCycle) {
        this.medicCycle = medicCycle;
    }

    public String getMedicUnite() {
        return medicUnite;
    }

    public void setMedicUnite(String medicUnite) {
        this.medicUnite = medicUnite;
    }

    /**
     * Returns a deep copy built by a serialization round trip rather than Object.clone, so the
     * class needs no Cloneable. Checked IOException and ClassNotFoundException are wrapped in
     * RuntimeException, so callers handle nothing; a non-serializable field would surface here as
     * a NotSerializableException inside the IO wrapper.
     */
    @Override
    public MedicRemindBean clone() {
        ByteArrayOutputStream bao = null;
        ObjectOutputStream oos = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        try {
            bao = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(bao);
            // Writes this object and everything reachable from it into the byte buffer; the bytes
            // are complete once writeObject returns.
            oos.writeObject(this);
            bais = new ByteArrayInputStream(bao.toByteArray());
            ois = new ObjectInputStream(bais);
            return (MedicRemindBean) ois.readObject();
        } catch (IOException e) {
            throw new RuntimeException("Clone Object failed in IO.", e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("Class not found.", e);
        } finally {
            // Closing happens in finally whether the copy succeeded or threw. A close failure is
            // ignored, because by then the copy has been returned or an exception is already on
            // its way out.
            try {
                if (oos != null) {
                    oos.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
