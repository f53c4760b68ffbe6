/*
 * Turns the ECG algorithm's output into stored section and record objects, and reads number series
 * back out of them. createEcgSectionDataFromECGJNIData copies fixed slots of the result array and
 * the per-node values into a section, packing each series as a "|"-separated string.
 * createEcgMeasureRecord then gathers the sections of one measurement under a new record id and
 * takes its summary values from one chosen section. getRR, getHeartRate and getStHeight go the
 * other way: they sort a record's sections by serial number and split those strings back into
 * lists, while getSituation turns a bit-flag int into comma-separated labels. All methods are
 * static and keep no state between calls.
 */
package com.hk1949.jkhypat.device.electrocardio.business.process;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.data.Node;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgSectionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class EcgDataProcessor {

    /***************************************************************************************
     *
     *     该类包含了测量数据的处理
     *
     *     1.将从ecg算法后的数据转换成EcgSectionData对象
     *     2.将多个EcgSectionData对象转换成EcgMeasureRecord对象
     *
     ****************************************************************************************/

    /***************************************************************************************
     *  从ECGJNIData对象中"提取"数据，并重新组织，保存成EcgSectionData对象
     *  @param res ECGJNIData对象
     *  @return EcgSectionData对象
     ***************************************************************************************/
    public static EcgSectionData createEcgSectionDataFromECGJNIData(ECGJNIData res) {
        // Each call makes a fresh section with a random UUID part id; its ecg id and person id
        // number are not set here but later, by createEcgMeasureRecord.
        EcgSectionData mEcgSectionData = new EcgSectionData();
        mEcgSectionData.setPartId(UUID.randomUUID().toString());
        mEcgSectionData.setHeartRate(res.getRes()[10]);
        mEcgSectionData.setPrInterval(res.getRes()[11]);
        mEcgSectionData.setQrsWidth(res.getRes()[12]);
        mEcgSectionData.setQtInterval(res.getRes()[13]);
        // The raw value in slot 8 is multiplied by 33.0, divided by 12288 and cut to three
        // decimals; for example 1000 gives 33000 / 12288 = 2.685546875, stored as 2.685.
        mEcgSectionData.setStHeight(scale(res.getRes()[8] * 33.0 / 12288d, 3));
        mEcgSectionData.setInfo(res.getRes()[100]);

        //RR数据
        int[] rr = new int[res.getRes()[15]];
        // Slot 15 holds the RR count and the values follow from slot 16, so a count of 3 reads
        // slots 16, 17 and 18; the array must reach index 15 plus the count.
        for (int i = 0; i < res.getRes()[15]; i++) {
            rr[i] = res.getRes()[16 + i];
        }
        StringBuilder rrsb = new StringBuilder();
        for (int aRr : rr) {
            rrsb.append(aRr);
            rrsb.append("|");
        }
        // Drops the trailing "|", so [800, 820] becomes "800|820"; with a count of zero the
        // builder stays empty and the stored string is "".
        if (rrsb.length() != 0)
            rrsb.deleteCharAt(rrsb.length() - 1);
        mEcgSectionData.setRrData(rrsb.toString());

        //ST数据和心率数据
        StringBuilder stsb = new StringBuilder();
        StringBuilder heartRateSb = new StringBuilder();
        for (int i = 0; i < res.getNodes().size(); i++) {
            double st = ((Node) res.getNodes().get(i)).ST_height;
            // Only ST values from -3 to 3 inclusive are kept, cut to two decimals, while a heart
            // rate is appended for every node, so the ST string can hold fewer entries than the
            // heart-rate string and their positions need not line up.
            if (st >= -3 && st <= 3) {
                stsb.append(scale(st, 2));
                stsb.append("|");
            }
            heartRateSb.append(((Node) res.getNodes().get(i)).heart_rate);
            heartRateSb.append("|");
        }
        if (stsb.length() != 0)
            stsb.deleteCharAt(stsb.length() - 1);
        if (heartRateSb.length() != 0)
            heartRateSb.deleteCharAt(heartRateSb.length() - 1);
        mEcgSectionData.setStData(stsb.toString());
        mEcgSectionData.setHeartData(heartRateSb.toString());

        // One clock reading feeds both times, so a new section starts with measure and modify
        // times equal.
        long datetime = System.currentTimeMillis();
        mEcgSectionData.setMeasureDatetime(datetime);
        mEcgSectionData.setModifyDatetime(datetime);

        return mEcgSectionData;
    }

    /***************************************************************************************
     *  double类型的数字保留位数
     *  @param srcValue 原数
     *  @return 保留后的数字
     ***************************************************************************************/
    private static double scale(double srcValue, int scale) {
        // Truncates toward zero instead of rounding: with scale 2 the factor is 100, 1.239 becomes
        // 123.9, the int cast gives 123, and dividing by 1d and then 100 returns 1.23; -1.239
        // likewise gives -1.23.
        int factor = (int) Math.pow(10, scale);
        return (int) (srcValue * factor) / 1d / factor;
    }

    /***************************************************************************************
     *  创建EcgMeasureRecord对象
     *  @param ecgSectionDatas 心电片段数据，当测量停止后，所有的片段数据一起提交，
     *                              用该参数接收
     *  @param rawData 原始数据
     *  @param person 测量报告人
     *  @param measureDuration 测量时长
     *  @param measureMode 测量模式
     *  @param ecgFileUrl 上传的心电文件url
     *  @return EcgMeasureRecord对象 测量记录
     ***************************************************************************************/
    @SuppressWarnings("all")
    public static EcgMeasureRecord createEcgMeasureRecord(List<EcgSectionData> ecgSectionDatas, byte[] rawData, Person person, long measureDuration, int measureMode, String ecgFileUrl) {
        EcgMeasureRecord ecgMeasureRecord = new EcgMeasureRecord();
        ecgMeasureRecord.setEcgId(UUID.randomUUID().toString());

        // The caller's section objects are changed in place to carry the new record id and the
        // person's id number.
        for (int i = 0; i < ecgSectionDatas.size(); i++) {
            ecgSectionDatas.get(i).setEcgId(ecgMeasureRecord.getEcgId());
            ecgSectionDatas.get(i).setPersonIdNo(person.getPersonIdNo());
        }

        ecgMeasureRecord.setPersonIdNo(person.getPersonIdNo());
        ecgMeasureRecord.setPersonInfo(person);

        // Summary fields are copied from a single section; with an empty list they are not set
        // here at all.
        if (!ecgSectionDatas.isEmpty()) {
            EcgSectionData ecgSectionData = findValidSection(ecgSectionDatas);

            if (ecgSectionData != null) {
                ecgMeasureRecord.setHeartRate(ecgSectionData.getHeartRate());
                ecgMeasureRecord.setPrInterval(ecgSectionData.getPrInterval());
                ecgMeasureRecord.setQrsWidth(ecgSectionData.getQrsWidth());
                ecgMeasureRecord.setQtInterval(ecgSectionData.getQtInterval());
                ecgMeasureRecord.setStHeight(ecgSectionData.getStHeight());
                ecgMeasureRecord.setInfo(ecgSectionData.getInfo());
            }
        }

        long datetime = System.currentTimeMillis();
        ecgMeasureRecord.setMeasureDatetime(datetime);
        ecgMeasureRecord.setModifyDatetime(datetime);

        ecgMeasureRecord.setMeasureDuration(measureDuration);
        ecgMeasureRecord.setMeasureMode(measureMode);
        ecgMeasureRecord.setEcgFileUrl(ecgFileUrl);
        ecgMeasureRecord.setEcgParts(ecgSectionDatas);
        ecgMeasureRecord.setRawData(rawData);
        // The raw-data path is derived from the freshly generated ecg id, so it differs on every
        // call.
        ecgMeasureRecord.setRawDataFilePath(EcgFileHelper.getEcgRawDataFilePath(ecgMeasureRecord.getEcgId()));
        // Every new record starts with sync state 0; EcgLocalInflater sets 1 on a record once its
        // file has been downloaded.
        ecgMeasureRecord.setSync(0);
        return ecgMeasureRecord;
    }

    /**
     * Walks from the last section back to the first and returns the latest one with any nonzero
     * heart rate, QRS width, PR interval, QT interval or ST height. If all are zero it falls back
     * to the first section, so null comes back only for a null or empty list. For sections [valid,
     * valid, all zero] it returns the second.
     */
    @Nullable
    private static EcgSectionData findValidSection(List<EcgSectionData> ecgSectionDatas) {
        if (ecgSectionDatas == null || ecgSectionDatas.isEmpty()) {
            return null;
        }
        for (int i = ecgSectionDatas.size() - 1; i >= 0; i--) {
            EcgSectionData data = ecgSectionDatas.get(i);
            //根据部分字段来判断是否是有效数据
            if (   data.getHeartRate() != 0
                || data.getQrsWidth() != 0
                || data.getPrInterval() != 0
                || data.getQtInterval() != 0
                || data.getStHeight() != 0
                    ) {
                return data;
            }
        }
        return ecgSectionDatas.get(0);
    }

    /***************************************************************************************
     *  通过int表示的javaIndex查找出字符串
     *  可以通过每一位是否为1，来判断异常的状况。
     *  手机端通过取出每个位判断是否为1,便可得出有哪些状况，同时将该状况对应的状况描述放入集合。
     *  @param javaIndex int类型值，该值根据规则标示了心电的各种状况
     *  @return 状况描述，如果有多个状况，按逗号','隔开，如果没有，则返回""
     ***************************************************************************************/
    public static String getSituation(int javaIndex) {
        // Each mask below has one bit, so checkBit tests that bit alone, and bits not tested add
        // nothing. Labels are added in bit order: javaIndex 33 (bits 0 and 5) gives "心动过缓,室性早搏",
        // and 0 gives "".
        ArrayList<String> situationStrs = new ArrayList<>();

        if (checkBit(javaIndex, 0b0000_0000_0000_0001))
            situationStrs.add("心动过缓");
        if (checkBit(javaIndex, 0b0000_0000_0000_0010))
            situationStrs.add("心动过速");
        if (checkBit(javaIndex, 0b0000_0000_0000_0100))
            situationStrs.add("窦性停搏");
        if (checkBit(javaIndex, 0b0000_0000_0000_1000))
            situationStrs.add("漏搏");
        if (checkBit(javaIndex, 0b0000_0000_0001_0000))
            situationStrs.add("房性早搏");
        if (checkBit(javaIndex, 0b0000_0000_0010_0000))
            situationStrs.add("室性早搏");
        if (checkBit(javaIndex, 0b0000_0000_0100_0000))
            situationStrs.add("室速");
        if (checkBit(javaIndex, 0b0000_0000_1000_0000))
            situationStrs.add("RonT");
        if (checkBit(javaIndex, 0b0000_0001_0000_0000))
            situationStrs.add("室性扑动");
        if (checkBit(javaIndex, 0b0000_0100_0000_0000))
            situationStrs.add("窦性心律不齐");
        if (checkBit(javaIndex, 0b0000_1000_0000_0000))
            situationStrs.add("QRS宽度异常");
        if (checkBit(javaIndex, 0b0001_0000_0000_0000))
            situationStrs.add("QRS连续增宽");
        if (checkBit(javaIndex, 0b0010_0000_0000_0000))
            situationStrs.add("波形幅度过小或其他异常,自动检测失败");
        StringBuffer buffer = new StringBuffer();
        // A comma goes between labels but never after the last one.
        for (int i = 0; i < situationStrs.size(); i++) {
            buffer.append(situationStrs.get(i));
            if (i != (situationStrs.size() - 1)) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

    /***************************************************************************************
     *  判断value中bitValue所对应的位是否都为1
     *  @param value int值
     *  @param bitValue 位掩码
     *  @return true/false
     ***************************************************************************************/
    private static boolean checkBit(int value, int bitValue) {
        // True only when every bit set in bitValue is also set in value; value 0b0110 passes mask
        // 0b0100 but fails mask 0b1001.
        if ((value & bitValue) == bitValue) {
            return true;
        }
        return false;
    }

    /***************************************************************************************
     *  从EcgMeasureRecord对象中的EcgSectionData中取出RR数据
     *  @param ecgMeasureRecord EcgMeasureRecord对象
     *  @return RR数据
     ***************************************************************************************/
    public static List<Integer> getRR(EcgMeasureRecord ecgMeasureRecord) {
        List<Integer> rrList = new ArrayList<>();
        // Sorts the record's own section list in place by ascending serial number, so the result
        // follows serial order and the record's list stays reordered afterwards.
        Collections.sort(ecgMeasureRecord.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData lhs, EcgSectionData rhs) {
                return lhs.getSerialNo() - rhs.getSerialNo();
            }
        });
        for (int i = 0; i < ecgMeasureRecord.getEcgParts().size(); i++) {
            String rrData = ecgMeasureRecord.getEcgParts().get(i).getRrData();
            // A null string is treated as empty; "".split yields one empty token, which the
            // isEmpty check skips, so that section adds nothing.
            if (rrData == null) {
                rrData = "";
            }
            // The "|" is escaped because split takes a regular expression, where a bare "|" means
            // alternation; "800|820" yields 800 then 820. A non-numeric token makes
            // Integer.valueOf throw NumberFormatException.
            String[] rrs = rrData.split("\\|");//按分割符号进行分割
            if (rrs != null && rrs.length != 0) {
                for (int j = 0; j < rrs.length; j++) {
                    if (!TextUtils.isEmpty(rrs[j]))
                        rrList.add(Integer.valueOf(rrs[j]));
                }
            }
        }
        return rrList;
    }

    /***************************************************************************************
     *  从EcgMeasureRecord对象中的EcgSectionData中取出Heart rate数据
     *  @param ecgMeasureRecord EcgMeasureRecord对象
     *  @return Heart rate数据
     ***************************************************************************************/
    public static List<Integer> getHeartRate(EcgMeasureRecord ecgMeasureRecord) {
        List<Integer> heartRateList = new ArrayList<>();
        if (ecgMeasureRecord == null) {
            return heartRateList;
        }
        // Same in-place serial-number sort as in getRR.
        Collections.sort(ecgMeasureRecord.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData lhs, EcgSectionData rhs) {
                return lhs.getSerialNo() - rhs.getSerialNo();
            }
        });
        for (int i = 0; i < ecgMeasureRecord.getEcgParts().size(); i++) {
            String heartData = ecgMeasureRecord.getEcgParts().get(i).getHeartData();
            if (heartData == null) {
                heartData = "";
            }
            String[] rrs = heartData.split("\\|");//按分割符号进行分割
            if (rrs != null && rrs.length != 0) {
                for (int j = 0; j < rrs.length; j++) {
                    String rrStr = rrs[j];
                    if (!TextUtils.isEmpty(rrStr)) {
                        // Exact "0" entries are dropped, so "72|0|75" contributes 72 and 75, and
                        // the list can be shorter than the number of nodes recorded.
                        if (!"0".equals(rrStr)) {
                            heartRateList.add(Integer.valueOf(rrStr));
                        }
                    }
                }
            }
        }
        return heartRateList;
    }

    /***************************************************************************************
     *  从EcgMeasureRecord对象中的EcgSectionData中取出ST数据
     *  @param ecgMeasureRecord EcgMeasureRecord对象
     *  @return ST数据
     ***************************************************************************************/
    public static List<Double> getStHeight(EcgMeasureRecord ecgMeasureRecord) {
        List<Double> stHeightList = new ArrayList<>();
        if (ecgMeasureRecord == null) {
            return stHeightList;
        }
        Collections.sort(ecgMeasureRecord.getEcgParts(), new Comparator<EcgSectionData>() {
            @Override
            public int compare(EcgSectionData lhs, EcgSectionData rhs) {
                return lhs.getSerialNo() - rhs.getSerialNo();
            }
        });
        for (int i = 0; i < ecgMeasureRecord.getEcgParts().size(); i++) {
            String stData = ecgMeasureRecord.getEcgParts().get(i).getStData();
            if (stData == null) {
                stData = "";
            }
            // Tokens parse as doubles, so "0.12|-0.05" gives 0.12 and -0.05; because only values
            // from -3 to 3 were stored, this list can be shorter than the heart-rate list of the
            // same record.
            String[] rrs = stData.split("\\|");//按分割符号进行分割
            if (rrs != null && rrs.length != 0) {
                for (int j = 0; j < rrs.length; j++) {
                    String rrStr = rrs[j];
                    if (!TextUtils.isEmpty(rrStr))
                        stHeightList.add(Double.valueOf(rrStr));
                }
            }
        }

        return stHeightList;
    }
}
