/*
 * Holds one measurement reminder for a person: its time as hour and minus plus a text remindTime,
 * an id, text, cycle key, name, state and a selection flag. A fresh instance has hour 8, minus 0,
 * remindIdNo -1, remindState 1 and selected false. clone makes an independent copy by writing the
 * object to a byte array with Java serialization and reading it back, so changes made to the copy
 * never reach the original.
 */
package com.hk1949.jkhypat.bean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class MeasureRemindBean implements Serializable {

	private static final long serialVersionUID = 1L;

	// 是否选中
	public boolean selected = false;
	// 小时
	public int hour = 8;
	// 分钟
	public int minus = 0;
	// 提醒时间
	public String remindTime;
	// 提醒编号
	public int remindIdNo = -1;
	// 提醒内容
	public String remindText;
	// 当前提醒项目key
	public String remindCycle;
	// 当前提醒项目名字
	public String remindName;
	// 提醒状态
	public int remindState = 1;
	// 个人编号
	public int personId;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * hour and minus are not range-checked and are not kept in step with remindTime; setting one
	 * leaves the others unchanged.
	 */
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

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public int getRemindIdNo() {
		return remindIdNo;
	}

	public void setRemindIdNo(int remindIdNo) {
		this.remindIdNo = remindIdNo;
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

	public String getRemindName() {
		return remindName;
	}

	public void setRemindName(String remindName) {
		this.remindName = remindName;
	}

	public String getRemindCycle() {
		return remindCycle;
	}

	public void setRemindCycle(String remindCycle) {
		this.remindCycle = remindCycle;
	}

	public int getPersonId() {
		return personId;
	}

	public void setPersonId(int personId) {
		this.personId = personId;
	}

	// 通过序列化实现深拷贝
	@Override
	public MeasureRemindBean clone() {
		// The streams are declared outside the try block so that the finally block can close
		// whichever ones were created.
		ObjectOutputStream oos = null;
		ObjectInputStream ois = null;
		MeasureRemindBean copy = null;
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			// Every field is a primitive or a String, so serialization carries all of them, and
			// the object read back shares no mutable state with this one.
			oos.writeObject(this);
			ByteArrayInputStream bis = new ByteArrayInputStream(
					bos.toByteArray());
			ois = new ObjectInputStream(bis);
			// The cast holds because these bytes were just written from this same object.
			copy = (MeasureRemindBean) ois.readObject();
		} catch (IOException e) {
			// Checked exceptions are wrapped in RuntimeException, so callers of clone need no
			// try/catch but can still receive an unchecked failure.
			throw new RuntimeException("Clone Object failed in IO.", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Class not found.", e);
		} finally {
			// Closing oos also closes the underlying ByteArrayOutputStream, which has no effect.
			// An IOException at this point is ignored, because either the copy is already built or
			// an earlier exception is already propagating.
			try {
				if (oos != null) {
					oos.close();
				}
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
				// do nothing
			}
		}
		return copy;
	}
}
