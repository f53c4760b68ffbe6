/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.android.bt.handler;

import android.os.Message;

import com.hlmt.android.DeviceType;
import com.hlmt.android.bt.BTInfo;
import com.hlmt.tools.FirmwareVersion;
import com.hlmt.tools.bg.BGHeader;
import com.hlmt.tools.bg.BGRecord;
import com.hlmt.tools.bg.BGValues;
import com.hlmt.tools.bp.BPHeader;
import com.hlmt.tools.bp.BPRecord;
import com.hlmt.tools.bp.BPValues;
import com.hlmt.tools.bp.ReservationInfo;

/** Answers to the commands sent to a meter; subclasses override the ones they need. */
public class BlueToothCommandCallbackHandler {
    public void CommandDeleteRecords(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandDeleteRecordsTimeout(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandDeleteReservation(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandDeleteReservationTimeout(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandDetectDevice(BTInfo aBTInfo, DeviceType aDeviceType) {
    }

    public void CommandDetectDeviceTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetDeviceAllRecords(BTInfo aBTInfo, BPHeader aBPHeader, BPValues aBPValues) {
    }

    public void CommandGetDeviceAllRecordsTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BGRecord aBGRecord) {
    }

    public void CommandGetDeviceLatestRecord(BTInfo aBTInfo, BPValues aBPValues) {
    }

    public void CommandGetDeviceLatestRecordNoData(BTInfo aBTInfo) {
    }

    public void CommandGetDeviceLatestRecordTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetDeviceRecords(BTInfo aBTInfo, BGHeader aBGHeader, BGValues aBGValues) {
    }

    public void CommandGetDeviceRecords(BTInfo aBTInfo, BPHeader aBPHeader, BPValues aBPValues) {
    }

    public void CommandGetDeviceRecordsTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BGHeader aBGHeader, BGRecord aBGRecord) {
    }

    public void CommandGetDeviceUserLatestRecord(BTInfo aBTInfo, BPHeader aBPHeader, BPRecord aBPRecord) {
    }

    public void CommandGetDeviceUserLatestRecordTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetReservationInfo(BTInfo aBTInfo, ReservationInfo aReservationInfo) {
    }

    public void CommandGetReservationInfoTimeout(BTInfo aBTInfo) {
    }

    public void CommandGetVersion(FirmwareVersion aFirmwareVersion) {
    }

    public void CommandGetVersionTimeout() {
    }

    public void CommandRemoteStartingAppStop(BTInfo aBTInfo) {
    }

    public void CommandRemoteStartingFail(BTInfo aBTInfo, int iErrorCode) {
    }

    public void CommandRemoteStartingFinalData(BTInfo aBTInfo, BPRecord aBPRecord) {
    }

    public void CommandRemoteStartingLowBattery(BTInfo aBTInfo) {
    }

    public void CommandRemoteStartingPhysicalStop(BTInfo aBTInfo) {
    }

    public void CommandRemoteStartingRealtimeMeasurementData(BTInfo aBTInfo, int iCurrentMeasurementData) {
    }

    public void CommandRemoteStartingTimeout(BTInfo aBTInfo) {
    }

    public void CommandSetDeviceCurrentUser(BTInfo aBTInfo, int iCurrentUser) {
    }

    public void CommandSetDeviceCurrentUserTimeout(BTInfo aBTInfo, int iCurrentUser) {
    }

    public void CommandTimeReservation(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandTimeReservationTimeout(BTInfo aBTInfo, int iStatus) {
    }

    public void CommandUpdateDeviceTimestamp(BTInfo aBTInfo) {
    }

    public void CommandUpdateDeviceTimestampTimeout(BTInfo aBTInfo) {
    }

    public void DataFormatException(String sErrorMessage) {
    }

    public void handleOtherMessage(Message msg) {
    }
}
