/*
 * Compares two lists of assessment factors by their factor content string, in order to split or
 * combine them. getFinishedQuestions keeps the local entries whose content also appears in the
 * request list. getUnfinishedFactors keeps the request entries that have no match in the local
 * list. mergeFactors puts the request entries first, then the local entries whose content is not
 * in the request list. Each method builds a new list and leaves both input lists unchanged.
 */
package com.hk1949.jkhypat.assessment.business.process;

import com.hk1949.jkhypat.assessment.data.model.AssessFactor;

import java.util.ArrayList;
import java.util.List;

public class AssessFactorProcess {

    public static List<AssessFactor> getFinishedQuestions(List<AssessFactor> localFactors, List<AssessFactor> reqFactors) {
        List<AssessFactor> others = new ArrayList<>();
        for (AssessFactor localFactor : localFactors) {
            for (AssessFactor reqFactor : reqFactors) {
                if (reqFactor.getFactorContent().equals(localFactor.getFactorContent())) {
                    // A local factor is added once for every request entry with equal content, so
                    // duplicate contents in reqFactors give duplicates in the result.
                    others.add(localFactor);
                }
            }
        }
        return others;
    }

    public static List<AssessFactor> mergeFactors(List<AssessFactor> localFactors, List<AssessFactor> reqFactors) {
        List<AssessFactor> factors = new ArrayList<>(localFactors);
        for (AssessFactor af1 : localFactors) {
            for (AssessFactor af2 : reqFactors) {
                if (af1.getFactorContent().equals(af2.getFactorContent())) {
                    // remove(Object) drops the first element equal to af1 under
                    // AssessFactor.equals, working on the copy rather than on localFactors.
                    factors.remove(af1);
                }
            }
        }
        List<AssessFactor> tempFactors = new ArrayList<>();
        tempFactors.addAll(reqFactors);
        // Example: local [A, B] and request [B', C], where B' has B's content, give [B', C, A].
        tempFactors.addAll(factors);
        factors.clear();
        factors.addAll(tempFactors);
        return tempFactors;
    }

    public static List<AssessFactor> getUnfinishedFactors(List<AssessFactor> localFactors, List<AssessFactor> reqFactors) {
        List<AssessFactor> unFinishedFactors = new ArrayList<>(reqFactors);
        for (AssessFactor reqFactor : reqFactors) {
            for (AssessFactor localFactor : localFactors) {
                if (reqFactor.getFactorContent().equals(localFactor.getFactorContent())) {
                    // Each matched request entry is removed from the copy, so only request entries
                    // with no local match remain.
                    unFinishedFactors.remove(reqFactor);
                }
            }
        }
        return unFinishedFactors;
    }

}
