/*
 * Holds the meter's command strings and chunk-marker prefixes, and decodes the lowercase hex text
 * collected from notifications. Config text gives the record count, the unit bit and a ring
 * offset. getRawDatas uses these to reorder the joined data stream and cut it into 12-character
 * records. parse decodes each record's packed date, time, mode and value bits, taking the unit
 * from the config.
 */
package com.hk1949.jkhypat.device.bloodsugar.device;

import android.support.annotation.NonNull;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;

import java.util.ArrayList;
import java.util.List;

// 将血糖仪的原始数据（十六进制字符串）转换成血糖数据
class BloodSugarDataParser {
    private static final String COMMAND_PREPARE = "BT:9";
    private static final String COMMAND_QUERY = "BT:0";
    private static final String HEX_PREFIX_FINISH = "f5a5";
    private static final String HEX_PREFIX_IGNORE = "fa5a";

    public static String getPrepareCommand() {
        return COMMAND_PREPARE;
    }

    public static String getQueryCommand() {
        return COMMAND_QUERY;
    }

    /**
     * The prefixes are lowercase, matching bytesToHexString output; uppercase hex would never
     * match.
     */
    public static boolean isFinish(@NonNull String dataHex) {
        return dataHex.startsWith(HEX_PREFIX_FINISH);
    }

    public static boolean isIgnore(@NonNull String dataHex) {
        return dataHex.startsWith(HEX_PREFIX_IGNORE);
    }

    /**
     * Record layout: byte 0 is the am/pm bit plus a 7-bit year, byte 1 is month and hour nibbles,
     * byte 2 is the day, byte 3 is a 2-bit mode plus a 6-bit minute, and bytes 4–5 are the value.
     * For example "8c5a0e8b0064" gives year 12, ampm 1, month 5, hour 10, day 14, mode 2, minute
     * 11 and value 100.
     */
    public static BloodSugarData parse(String configHexStr, String singleRawDataHexStr) {
        BloodSugarData data = new BloodSugarData();

        data.setYear(getYear(singleRawDataHexStr));
        data.setAmpm(getAmpm(singleRawDataHexStr));
        data.setMonth(getMonth(singleRawDataHexStr));
        data.setHour(getHour(singleRawDataHexStr));
        data.setDay(getDay(singleRawDataHexStr));
        data.setMode(getMode(singleRawDataHexStr));
        data.setMinute(getMinute(singleRawDataHexStr));
        data.setValue(getValue(singleRawDataHexStr));

        data.setUnit(getUnit(configHexStr));

        return data;
    }

    public static int getYear(String rawDataHexStr) {
        int year = Integer.valueOf(rawDataHexStr.substring(0, 2), 16) & 0x7F;
        return year;
    }

    public static int getAmpm(String rawDataHexStr) {
        int ampm = (Integer.valueOf(rawDataHexStr.substring(0, 2), 16) & 0x80) >> 7;
        return ampm;
    }

    public static int getMonth(String rawDataHexStr) {
        int month = (Integer.valueOf(rawDataHexStr.substring(2, 4), 16) & 0xF0) >> 4;
        return month;
    }

    public static int getHour(String rawDataHexStr) {
        int hour = Integer.valueOf(rawDataHexStr.substring(2, 4), 16) & 0x0F;
        return hour;
    }

    public static int getDay(String rawDataHexStr) {
        int day = Integer.valueOf(rawDataHexStr.substring(4, 6), 16);
        return day;
    }

    public static int getMode(String rawDataHexStr) {
        int mode = (Integer.valueOf(rawDataHexStr.substring(6, 8), 16) & 0xC0) >> 6;
        return mode;
    }

    public static int getMinute(String rawDataHexStr) {
        int minute = Integer.valueOf(rawDataHexStr.substring(6, 8), 16) & 0x3F;
        return minute;
    }

    public static int getValue(String rawDataHexStr) {
        // Two bytes read big-endian, so the value ranges from 0 to 65535.
        int value = Integer.valueOf(rawDataHexStr.substring(8, 12), 16);
        return value;
    }

    public static int getDataCount(String configHexStr) {
        // Config bytes 2–3, big-endian; getRawDatas caps it at the number of whole records
        // actually received.
        int count = Integer.valueOf(configHexStr.substring(4, 8), 16);
        return count;
    }

    public static int getUnit(String configHexStr) {
        // Only the lowest bit of config byte 7 counts, so the unit is always 0 or 1.
        int unit = Integer.valueOf(configHexStr.substring(14, 16), 16) & 0x01;
        return unit;
    }

    public static int getOffset(String configHexStr) {
        // Config bytes 11–12 taken modulo 120, so 0x00c8 (200) gives 80.
        int offset = Integer.valueOf(configHexStr.substring(22, 26), 16) % 120;
        return offset;
    }

    // 将原始的数据按时间顺序调整位置并每12个字符分割到一块
    public static List<String> getRawDatas(String configHexStr, String allRawDataHexStr) {
        List<String> rawDatas = new ArrayList<>();
        // getOffset reads up to index 26, so shorter config text yields no records instead of
        // throwing.
        if (configHexStr.length() < 26) {
            return rawDatas;
        }
        int offset = getOffset(configHexStr);
        int offsetIndex = offset * 12;
        // An offset beyond the received text falls back to no rotation: offset 5 with 48
        // characters gives index 60, which exceeds 48, so it becomes 0.
        if (offsetIndex > allRawDataHexStr.length()) {
            offsetIndex = 0;
        }

        StringBuilder stringBuilder = new StringBuilder(1440);
        // Rotates the ring so that reading starts at the offset: with records ABCD and offset 2,
        // index 24 gives "CD" followed by "AB".
        stringBuilder.append(allRawDataHexStr.substring(offsetIndex));
        stringBuilder.append(allRawDataHexStr.substring(0, offsetIndex));

        String fixPositionData = stringBuilder.toString();

        // Integer division drops any trailing partial record, so every substring below is a full
        // 12 characters.
        int count = Math.min(getDataCount(configHexStr), fixPositionData.length() / 12);

        for (int i = 0; i < count; i++) {
            rawDatas.add(fixPositionData.substring(i * 12, i * 12 + 12));
        }

        return rawDatas;
    }
}
