/*
 * Turns exam reports not yet bound into ReportBinder entries and checks that every report has a
 * relation set. The binders are built independently of the checks, so callers decide whether to
 * call a check first.
 */
package com.hk1949.jkhypat.physicalexam.business.process;

import com.hk1949.jkhypat.familymember.data.model.Relation;
import com.hk1949.jkhypat.physicalexam.data.model.ReportBinder;
import com.hk1949.jkhypat.physicalexam.data.model.UnBindExamReport;

import java.util.ArrayList;
import java.util.List;

public class BindReportProcessor {
    /**
     * 根据unBindExamReports绑定没有关联的报告
     *
     * @param unBindExamReports
     * @return List<ReportBinder>
     * */
    public static List<ReportBinder> getNoRelationsReportBinds(List<UnBindExamReport> unBindExamReports) {
        List<ReportBinder> reportBinders = new ArrayList<>();
        // One binder per report, in list order; a null list throws.
        for (int i = 0; i < unBindExamReports.size(); i++) {
            UnBindExamReport unBindExamReport = unBindExamReports.get(i);
            ReportBinder reportBinder = new ReportBinder();
            reportBinder.setVisitIdNo(String.valueOf(unBindExamReport.getVisitIdNo()));
            reportBinder.setPersonName(unBindExamReport.getPersonName());
            reportBinder.setSex(unBindExamReport.getSex());
            Relation relation = unBindExamReport.getRelation();
            // Without a relation the binder's relation is left unset.
            if (relation != null) {
                reportBinder.setRelation(relation.getValue());
            }
            reportBinders.add(reportBinder);
        }
        return reportBinders;
    }

    /**
     * 检查必填项是否已经录入完全
     *
     * @param unBindExamReports
     * @return  == -1 代表已经录入
     * */
    public static int checkNecessaryInputData(List<UnBindExamReport> unBindExamReports) {
        int i;
        for (i = 0; i < unBindExamReports.size(); i++) {
            if (unBindExamReports.get(i).getRelation() == null) {
                // Returns the index of the first report lacking a relation: for [a, b without, c
                // without] it returns 1; an empty list returns -1.
                return i;
            }
        }
        return -1;
    }

    /**
     * Interprets the index from checkNecessaryInputData.
     */
    public static boolean alreadyInputNecessaryData(int checkIndex) {
        return checkIndex == -1;
    }

    /**
     * Same test as checkNecessaryInputData without the index; an empty list gives true.
     */
    public static boolean alreadyInputNecessaryData(List<UnBindExamReport> unBindExamReports) {
        for (int i = 0; i < unBindExamReports.size(); i++) {
            if (unBindExamReports.get(i).getRelation() == null) {
                return false;
            }
        }
        return true;
    }

}
