/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt;

import android.os.Parcel;
import android.os.Parcelable;

/** Address, name and type of a meter found by a scan; passed between screens in an Intent. */
public class BTInfo implements Parcelable {
    private String deviceAddress;
    private String deviceName;
    private int type;

    public BTInfo() {
    }

    protected BTInfo(Parcel in) {
        deviceAddress = in.readString();
        deviceName = in.readString();
        type = in.readInt();
    }

    public String getDeviceAddress() {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress) {
        this.deviceAddress = deviceAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceAddress);
        dest.writeString(deviceName);
        dest.writeInt(type);
    }

    public static final Creator<BTInfo> CREATOR = new Creator<BTInfo>() {
        @Override
        public BTInfo createFromParcel(Parcel in) {
            return new BTInfo(in);
        }

        @Override
        public BTInfo[] newArray(int size) {
            return new BTInfo[size];
        }
    };
}
