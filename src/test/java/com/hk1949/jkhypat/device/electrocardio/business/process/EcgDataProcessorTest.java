/*
 * Checks EcgDataProcessor at three levels under Robolectric. The first two tests run the native
 * analyser EcgJniNew over synthetic FakeEcgRecorder samples and convert its output. The third
 * fills an ECGJNIData by hand, so the conversion is checked without the analyser. The last two
 * assemble an EcgMeasureRecord from sections and read its series back through getRR and
 * getHeartRate.
 */
package com.hk1949.jkhypat.device.electrocardio.business.process;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.anycare.device.electrocardio.data.Node;
import com.hk1949.anycare.device.electrocardio.jni.EcgJniNew;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.device.electrocardio.bl.FakeEcgRecorder;
import com.hk1949.jkhypat.device.electrocardio.data.file.EcgFileHelper;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgMeasureRecord;
import com.hk1949.jkhypat.device.electrocardio.data.model.EcgSectionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the ECG jobs rest on: a piece analysed by EcgJniNew becomes a section (summary values,
 * R-R, ST and heart-rate series), sections become a record, and the series are read back in
 * section order.
 */
@RunWith(RobolectricTestRunner.class)
public class EcgDataProcessorTest {

    @Test
    public void anAnalysedPieceGivesHeartRateAndRRSeries() {
        EcgJniNew jni = new EcgJniNew();
        // The analyser is started before analyse, and stopped only after the section has been
        // built from its result.
        jni.start();
        EcgSectionData section = EcgDataProcessor.createEcgSectionDataFromECGJNIData(
                jni.analyse(FakeEcgRecorder.samples(10000, 800)));
        jni.stop();

        // Every R-R entry is 800, and 60000 / 800 = 75 beats a minute, the rate expected here.
        assertEquals(75, section.getHeartRate());
        String[] rr = section.getRrData().split("\\|");
        // 49 intervals mean 50 detected beats, since no interval comes before the first beat.
        assertEquals(49, rr.length);
        for (String interval : rr) {
            assertEquals("800", interval);
        }
        // the first beat has no interval before it: its rate is 0 and is dropped when read back
        assertTrue(section.getHeartData().startsWith("0|75|75"));
        assertEquals(0, section.getInfo());
        assertTrue(section.getQrsWidth() > 0 && section.getQrsWidth() < 120);
    }

    @Test
    public void slowIrregularBeatsAreReported() {
        EcgJniNew jni = new EcgJniNew();
        jni.start();
        EcgSectionData section = EcgDataProcessor.createEcgSectionDataFromECGJNIData(
                jni.analyse(FakeEcgRecorder.samples(10000, 1200, 1000)));

        assertEquals(54, section.getHeartRate());
        // getSituation turns the info value into the expected text: bradycardia, then sinus
        // arrhythmia, joined by a comma.
        assertEquals("心动过缓,窦性心律不齐", EcgDataProcessor.getSituation(section.getInfo()));
    }

    @Test
    public void sectionKeepsSTWithinThreeMillivoltsAndTruncatesHeight() {
        ECGJNIData data = new ECGJNIData();
        int[] res = new int[101];
        res[10] = 70;
        res[8] = 372;
        // res[15] holds 3, and the R-R series expected below is exactly res[16] to res[18]; every
        // other result slot stays 0.
        res[15] = 3;
        res[16] = 850;
        res[17] = 860;
        res[18] = 870;
        data.setRes(res);
        data.setNodes(Arrays.asList(node(70, 0.129), node(71, 3.5), node(72, -1.239)));

        EcgSectionData section = EcgDataProcessor.createEcgSectionDataFromECGJNIData(data);

        assertEquals(0.999, section.getStHeight(), 1e-9);
        assertEquals("850|860|870", section.getRrData());
        // 3.5 is dropped, and the other values are cut rather than rounded to two decimals: 0.129
        // becomes 0.12 and -1.239 becomes -1.23.
        assertEquals("0.12|-1.23", section.getStData());
        // The heart-rate series keeps all three nodes, including the one whose ST was dropped.
        assertEquals("70|71|72", section.getHeartData());
    }

    @Test
    public void recordTakesTheLatestValidSectionAndSeriesFollowSerialOrder() {
        Person person = new Person();
        person.setPersonIdNo(42);
        List<EcgSectionData> sections = new ArrayList<>();
        sections.add(section(1, 80, "900|910", "0|66"));
        sections.add(section(0, 70, "800", "75"));
        sections.add(section(2, 0, "", ""));

        // The record's heart rate comes from the sections, not from the 60 passed here.
        EcgMeasureRecord record = EcgDataProcessor.createEcgMeasureRecord(sections, new byte[8], person, 60, 2, null);

        // the list is scanned from its end, so the last section with a value wins, whatever its serialNo
        assertEquals(70, record.getHeartRate());
        // Even the empty third section is stamped with the person's id.
        assertEquals(42, sections.get(2).getPersonIdNo());
        assertEquals(record.getEcgId(), sections.get(0).getEcgId());
        assertEquals(EcgFileHelper.getEcgRawDataFilePath(record.getEcgId()), record.getRawDataFilePath());
        assertEquals(0, record.getSync());
        // getRR orders by serialNo, not by list position: serial 0 gives 800, serial 1 gives 900
        // and 910, and serial 2's empty string adds nothing.
        assertEquals(Arrays.asList(800, 900, 910), EcgDataProcessor.getRR(record));
        // Serial 0's 75 comes first; serial 1's "0|66" loses its leading 0, which leaves 66.
        assertEquals(Arrays.asList(75, 66), EcgDataProcessor.getHeartRate(record));
    }

    @Test
    public void allZeroSectionsFallBackToTheFirst() {
        Person person = new Person();
        List<EcgSectionData> sections = new ArrayList<>();
        EcgSectionData first = section(0, 0, "", "");
        first.setInfo(0x2000);
        sections.add(first);
        sections.add(section(1, 0, "", ""));

        EcgMeasureRecord record = EcgDataProcessor.createEcgMeasureRecord(sections, new byte[0], person, 5, 1, null);

        // No section holds a heart rate, so the record falls back to the first section, and that
        // section's 0x2000 info becomes the record's.
        assertEquals(0x2000, record.getInfo());
        // The expected text says the waveform amplitude is too small or otherwise abnormal, and
        // automatic detection failed.
        assertEquals("波形幅度过小或其他异常,自动检测失败", EcgDataProcessor.getSituation(record.getInfo()));
        // Empty R-R strings read back as an empty list, not as a zero entry.
        assertTrue(EcgDataProcessor.getRR(record).isEmpty());
    }

    private static Node node(int heartRate, double st) {
        Node node = new Node();
        node.heart_rate = heartRate;
        node.ST_height = st;
        return node;
    }

    private static EcgSectionData section(int serialNo, int heartRate, String rr, String heart) {
        EcgSectionData section = new EcgSectionData();
        section.setSerialNo(serialNo);
        section.setHeartRate(heartRate);
        section.setRrData(rr);
        section.setHeartData(heart);
        return section;
    }
}
