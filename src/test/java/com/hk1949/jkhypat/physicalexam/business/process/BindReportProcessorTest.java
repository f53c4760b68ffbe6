/*
 * Builds unbound reports from JSON with Gson and checks how BindReportProcessor finds the first
 * report still lacking a relation. It also checks how the processor turns reports into binder
 * objects for sending. checkNecessaryInputData returns the index of the first report without a
 * relation, or -1 when none is left. alreadyInputNecessaryData answers the same question, either
 * from such an index or from the list itself.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Binding hospital reports: every report needs its examinee's relation before binding, and each
 * becomes a binder of its visit, name, sex and relation value.
 */
public class BindReportProcessorTest {

    /**
     * The report is parsed from JSON text, so visitIdNo arrives as a number. The second test can
     * then show that the binder turns it into text.
     */
    private static UnBindExamReport report(int visitIdNo, String name, String sex) {
        return new Gson().fromJson("{\"visitIdNo\":" + visitIdNo + ",\"personName\":\"" + name + "\",\"sex\":\"" + sex + "\"}", UnBindExamReport.class);
    }

    private static Relation relation(String value) {
        Relation relation = new Relation();
        relation.setValue(value);
        // The label is fixed, and only the value is carried into a binder.
        relation.setLabel("配偶");
        return relation;
    }

    @Test
    public void reportsWithoutARelationAreFoundFirstToLast() {
        List<UnBindExamReport> reports = Arrays.asList(report(1, "张明", "男"), report(2, "李芳", "女"));
        // Neither report has a relation, so index 0 comes back. After the first is set the result
        // is 1, and after both it is -1.
        assertEquals(0, BindReportProcessor.checkNecessaryInputData(reports));
        assertFalse(BindReportProcessor.alreadyInputNecessaryData(reports));
        reports.get(0).setRelation(relation("3"));
        assertEquals(1, BindReportProcessor.checkNecessaryInputData(reports));
        reports.get(1).setRelation(relation("4"));
        assertEquals(-1, BindReportProcessor.checkNecessaryInputData(reports));
        assertTrue(BindReportProcessor.alreadyInputNecessaryData(-1));
        assertTrue(BindReportProcessor.alreadyInputNecessaryData(reports));
        // An empty list has no report lacking a relation, so it counts as complete.
        assertTrue(BindReportProcessor.alreadyInputNecessaryData(Collections.<UnBindExamReport>emptyList()));
    }

    @Test
    public void bindersCarryTheVisitAsTextAndTheRelationValue() {
        List<UnBindExamReport> reports = Arrays.asList(report(9001, "张明", "男"), report(9002, "李芳", "女"));
        reports.get(0).setRelation(relation("3"));
        // Serialising the binders with Gson shows the JSON as it would be sent, including each
        // field's type and whether it is present at all.
        JsonArray sent = new Gson().toJsonTree(BindReportProcessor.getNoRelationsReportBinds(reports)).getAsJsonArray();
        JsonObject first = sent.get(0).getAsJsonObject();
        assertEquals("9001", first.get("visitIdNo").getAsString());
        assertTrue(first.get("visitIdNo").getAsJsonPrimitive().isString());
        assertEquals("张明", first.get("personName").getAsString());
        assertEquals("男", first.get("sex").getAsString());
        assertEquals("3", first.get("relation").getAsString());
        // A report without a relation still yields a binder. Its relation field is absent from the
        // JSON, as Gson leaves out null fields by default.
        assertFalse(sent.get(1).getAsJsonObject().has("relation"));
    }
}
