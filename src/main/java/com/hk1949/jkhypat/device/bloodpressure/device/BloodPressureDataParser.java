/*
 * Translates between the app and a Bluetooth blood pressure meter: it supplies the text and byte
 * commands to send, classifies incoming hex strings by their first two characters, and pulls
 * pressure and pulse values out of them. Live measurement strings are read character by character,
 * with the pressures as decimal digits and the pulse as a hex pair. Stored records arrive as a
 * short array of byte values whose nibbles hold decimal digits and a packed date and time. Every
 * method is static and keeps no state apart from one shared compiled pattern, so calls can come in
 * any order.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.util.Log;

import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import java.util.Calendar;
import java.util.regex.Pattern;

class BloodPressureDataParser {

    //接收到此条数据后，将蓝牙血压计的屏幕打开
    private static final String COMMAND_PREPARE = "BT:9";
    //接收到此条数据后，血压计才会开始测量
    private static final byte COMMAND_START = (byte) 0xA0;
    //血压计收到此命令后，血压计会强行将血压仪气囊内的气体排空
    private static final byte COMMAND_STOP = (byte) 0xA3;
    //接收到此条数据后，血压计会发送所有血压记录
    private static final String COMMAND_GET_ALL_DATA = "BT:0";
    //血压计返回的表示测量结束的数据的首字符标志
    private static final String HEX_PREFIX_FINISH = "55";
    //血压计返回的表示电量耗尽的数据的首字符标志
    private static final String HEX_PREFIX_LOW_POWER = "67";
    //血压计返回的表示开始测量的数据的首字符标志
    private static final String HEX_PREFIX_START = "50";
    //血压计返回的表示停止测量的数据的首字符标志
    private static final String HEX_PREFIX_STOP = "53";
    //血压计返回的表示正常测量结果的数据的首字符标志
    private static final String HEX_PREFIX_MEASURE_DATA = "54";
    //血压计返回的表示测量错误的数据的首字符标志
    private static final String HEX_PREFIX_ERROR = "56";
    /**
     * 血压计返回的一些“状态数据”的首字符标志，出现此类标志，说明一次血压测量已经结束了
     */
    public static final String[] HEX_PREFIX_SESSION_FINISH = {"f5", "a5"};
    /**
     * 血压计返回的一些无意义的数据的首字符标志
     */
    public static final String[] HEX_PREFIX_IGNORE = {"fa", "5a"};
    //血压计返回的错误数据第2字符为0时，表示测量结果为低血压或脉搏微弱
    private static final byte ERROR_LOW_PRESSURE_OR_LOW_HEART_RATE = 0x00;
    //血压计返回的错误数据第2字符为1时，表示测量时间过长
    private static final byte ERROR_LONG_TIME_INFLATE = 0x01;
    //血压计返回的错误数据第2字符为2时，表示测量值超过300或测量压力超过我们的设定值
    private static final byte ERROR_HIGH_PRESSURE = 0x02;
    //血压计返回的错误数据第2字符为3时，表示信号太弱，不能判别收缩压或舒张压
    private static final byte ERROR_CANNOT_CHECK_DP_OR_SP_RATE = 0x03;

    /**
     * Matches only strings made entirely of digits, via matches(); a compiled Pattern is
     * thread-safe, so one static instance serves every call.
     */
    private static Pattern numberPattern = Pattern.compile("[0-9]+");

    /**
     * Private so the class cannot be instantiated; it is used only through its static methods.
     */
    private BloodPressureDataParser() {
    }


    /**
     * 获得血压计开启屏幕的命令
     */
    public static String getPrepareCommand() {
        return COMMAND_PREPARE;
    }

    /**
     * 获得血压计测量的命令
     */
    public static byte[] getStartCommand() {
        // Builds a new one-byte array on each call, so a caller that changes the returned array
        // does not affect later commands.
        return new byte[]{COMMAND_START};
    }

    /**
     * 获得血压计停止测量的命令
     */
    public static byte[] getStopCommand() {
        return new byte[]{COMMAND_STOP};
    }

    /**
     * 获得血压计读取所有血压记录的命令
     */
    public static String getQueryAllDataCommand() {
        return COMMAND_GET_ALL_DATA;
    }

    /**
     * 根据16进制字符串判断血压计是否发生了错误
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isError(String hexDataString) {
        // Each prefix test is case-sensitive and looks only at the start of the string, so an
        // empty string matches nothing and a null argument throws NullPointerException.
        return hexDataString.startsWith(HEX_PREFIX_ERROR);
    }

    /**
     * 根据字节数据判断是否是因为血压太低测不了，或者脉搏太微弱测不了而出现了错误
     *
     * @param byteValue 字节数据
     */
    public static boolean isLowPressureOrLowHeartRate(byte byteValue) {
        // These four checks compare the raw error code byte exactly, so a value outside 0 to 3
        // matches none of them.
        return byteValue == ERROR_LOW_PRESSURE_OR_LOW_HEART_RATE;
    }

    /**
     * 根据字节数据判断是否因为充气时间过长而出现了错误
     *
     * @param byteValue 字节数据
     */
    public static boolean isLongTimeInflate(byte byteValue) {
        return byteValue == ERROR_LONG_TIME_INFLATE;
    }

    /**
     * 根据字节数据判断是否因为此次测量的血压值超出了我们的测量范围而出现了错误
     *
     * @param byteValue 字节数据
     */
    public static boolean isHighPressure(byte byteValue) {
        return byteValue == ERROR_HIGH_PRESSURE;
    }

    /**
     * 根据字节数据判断是否因为微弱信号噪音大而出现了错误
     *
     * @param byteValue 字节数据
     */
    public static boolean isCannotCheckDpOrSpRate(byte byteValue) {
        return byteValue == ERROR_CANNOT_CHECK_DP_OR_SP_RATE;
    }

    /**
     * 根据16进制字符串判断血压计是否测量完成
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isFinish(String hexDataString) {
        return hexDataString.startsWith(HEX_PREFIX_FINISH);
    }

    /**
     * 根据16进制字符串判断血压计是否低电量
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isLowPower(String hexDataString) {
        return hexDataString.startsWith(HEX_PREFIX_LOW_POWER);
    }

    /**
     * 根据16进制字符串判断血压计是否启动成功
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isStart(String hexDataString) {
        return hexDataString.startsWith(HEX_PREFIX_START);
    }

    /**
     * 根据16进制字符串判断血压计测量是否停止
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isStop(String hexDataString) {
        return hexDataString.startsWith(HEX_PREFIX_STOP);
    }

    /**
     * 根据16进制字符串判断此次测量结果是否是一条正确的血压数据
     *
     * @param hexDataString 16进制字符串
     */
    public static boolean isNormalMeasureResult(String hexDataString) {
        return hexDataString.startsWith(HEX_PREFIX_MEASURE_DATA);
    }

    /**
     * 根据16进制字符串获得血压值<br/>
     *
     * @param hexDataString 16进制字符串
     */
    public static int getBloodPressure(String hexDataString) {
        int bloodPressure = 0;
        // Drops the two-character prefix: a one-character string throws
        // StringIndexOutOfBoundsException, and a two-character string leaves an empty remainder.
        String valueStr = hexDataString.substring(HEX_PREFIX_MEASURE_DATA.length());

        // Example: "54123" leaves "123" and returns 123, while "54" or "5412a" fail the digit
        // pattern and return 0; a digit run beyond int range still throws NumberFormatException.
        if (numberPattern.matcher(valueStr).matches()) {
            bloodPressure = Integer.valueOf(valueStr);
        }

        return bloodPressure;
    }

    /**
     * 从16进制字符串中找到收缩压值
     * */
    public static int getHighValue(String hexDataString) {
        StringBuilder highValueString = new StringBuilder();
        // Systolic digits are characters 4, 6 and 7, read as decimal; if characters 4 to 11 are
        // 1,0,2,0,8,0,4,8 this builds "120" = 120. The string needs at least 8 characters, or
        // charAt throws.
        highValueString.append(hexDataString.charAt(4));
        highValueString.append(hexDataString.charAt(6));
        highValueString.append(hexDataString.charAt(7));
        int highValue = 0;
        try {
            highValue = Integer.valueOf(highValueString.toString());
        } catch (NumberFormatException e) {
            Log.e("NumberFormatException", e.getMessage());
        }
        return highValue;
    }

    /**
     * 从16进制字符串中找到舒张压值
     * */
    public static int getLowValue(String hexDataString) {
        StringBuilder lowValueString = new StringBuilder();
        // Diastolic digits are characters 5, 8 and 9; the same example builds "080" = 80. The
        // string needs at least 10 characters.
        lowValueString.append(hexDataString.charAt(5));
        lowValueString.append(hexDataString.charAt(8));
        lowValueString.append(hexDataString.charAt(9));
        int lowValue = 0;
        try {
            lowValue = Integer.valueOf(lowValueString.toString());
        } catch (NumberFormatException e) {
            Log.e("NumberFormatException", e.getMessage());
        }
        return lowValue;
    }

    /**
     * 从16进制字符串中找到脉率值
     * */
    public static int getHeartRate(String hexDataString) {
        String pulseRateString = "" + hexDataString.charAt(10) + hexDataString.charAt(11);
        // Unlike the two pressure readers, the pulse pair is parsed as hexadecimal, so "48" gives
        // 72, and a bad pair throws NumberFormatException instead of returning 0.
        return Integer.valueOf(pulseRateString, 16);
    }


    /**
     * Decodes one stored record. The array needs at least 8 elements (indices 0 to 7), each
     * holding a byte value from 0 to 255, because the digit math relies on non-negative values.
     * Each field is decoded on its own, so the order of the setters does not matter.
     */
    public static BloodPressure getBloodPressureForAllDataFormat(short[] unsignValue) {
        BloodPressure bloodPressure = new BloodPressure();
        bloodPressure.setDbp(getDbpForAllDataFormat(unsignValue));
        bloodPressure.setSbp(getSbpForAllDataFormat(unsignValue));
        bloodPressure.setMeasureDatetime(getMeasureDateTimeForAllDataFormat(unsignValue));
        bloodPressure.setPulseRate(getPulseRateForAllDataFormat(unsignValue));

        return bloodPressure;
    }


    /**
     * 获得收缩压值
     */
    private static int getSbpForAllDataFormat(short[] unsignValue) {
        int dbp;
        // The high nibble of element 4 gives the hundreds and the two nibbles of element 5 give
        // the tens and units; for [4]=0x10 and [5]=0x20 this is 1*100+2*10+0 = 120, which goes to
        // setSbp.
        int units = unsignValue[5] % 16;//余数
        int tens = unsignValue[5] / 16;//商
        int hundreds = unsignValue[4] / 16;
        dbp = hundreds * 100 + tens * 10 + units;
        return dbp;
    }

    /**
     * 获得舒张压值
     */
    private static int getDbpForAllDataFormat(short[] unsignValue) {
        int sbp;
        // The low nibble of element 4 gives the hundreds and the nibbles of element 6 give the
        // tens and units; for [4]=0x10 and [6]=0x80 this is 0*100+8*10+0 = 80, which goes to
        // setDbp.
        int units = unsignValue[6] % 16;//余数
        int tens = unsignValue[6] / 16;//商
        int hundreds = unsignValue[4] % 16;
        sbp = hundreds * 100 + tens * 10 + units;
        return sbp;
    }


    /**
     * 获得脉率值
     */
    private static int getPulseRateForAllDataFormat(short[] unsignValue) {
        int pul=0;
        // Element 7 is taken as it is, not digit-coded like the pressures.
        pul=unsignValue[7];
        return pul;
    }


    /**
     * 获得测量日期时间
     */
    private static long getMeasureDateTimeForAllDataFormat(short[] unsignValue) {
        // Element 0 holds the year offset from 2015 in its high nibble and the month in its low
        // nibble; for example, 0x2A gives year 2017 and month 10.
        int YEAR = (unsignValue[0] >>> 4) + 2015;
        int month = unsignValue[0] & 0x0F;
        int day = unsignValue[1];
        // Element 2 holds the AM/PM flag in bit 7 and a 12-hour hour in bits 0 to 3, and bits 4 to
        // 6 are dropped; for example, 0x83 gives PM and hour 3, which is 15 o'clock.
        int AM_PM = unsignValue[2] >>> 7;
        int HOUR = unsignValue[2] & 0x0F;
        int MINUTE = unsignValue[3];

        // Starts from the current time in the default time zone, and every date and time field is
        // overwritten below. A lenient Calendar rolls out-of-range values, such as day 0, into
        // neighbouring dates instead of throwing.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, YEAR);
        // Calendar months count from 0, so month 10 is stored as 9.
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        // AM_PM and HOUR are set after getInstance, so they are the hour fields set most recently
        // and Calendar resolves the hour from them; HOUR runs from 0 to 11.
        calendar.set(Calendar.AM_PM, AM_PM > 0 ? Calendar.PM : Calendar.AM);
        calendar.set(Calendar.HOUR, HOUR);
        calendar.set(Calendar.MINUTE, MINUTE);
        // Seconds and milliseconds are not stored in the record, so they are set to 0.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
