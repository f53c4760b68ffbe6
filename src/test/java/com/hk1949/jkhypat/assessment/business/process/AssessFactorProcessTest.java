/*
 * Unit-tests AssessFactorProcess's three list operations, which match factors only by
 * factorContent and ignore order. The finished list takes cached factors whose question is still
 * asked, the unfinished list takes asked factors with no cached match, and a merge puts committed
 * factors ahead of the cached ones they don't replace. Factors are built from JSON with Gson, just
 * as parsed data would be.
 */
package com.hk1949.jkhypat.assessment.business.process;

import com.google.gson.Gson;
import com.hk1949.jkhypat.assessment.data.model.AssessFactor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The merge of cached (answered) factors with the factors the server asks now: factors match by
 * their question text.
 */
public class AssessFactorProcessTest {

    /**
     * Builds the factor through Gson from JSON. A null answerId is written as JSON null, not as
     * the string "null".
     */
    private static AssessFactor factor(String content, String answerId) {
        return new Gson().fromJson("{\"factorContent\":\"" + content + "\",\"answerId\":" + (answerId == null ? "null" : "\"" + answerId + "\"") + "}", AssessFactor.class);
    }

    /**
     * Renders each factor as "content=answerId" so whole lists compare in one assertion. For
     * example, an unanswered factor becomes "运动=null".
     */
    private static List<String> contents(List<AssessFactor> factors) {
        List<String> out = new ArrayList<>();
        for (AssessFactor f : factors) {
            out.add(f.getFactorContent() + "=" + f.getAnswerId());
        }
        return out;
    }

    @Test
    public void finishedKeepsCachedAnswersAndUnfinishedKeepsNewQuestions() {
        List<AssessFactor> cached = Arrays.asList(factor("吸烟", "3"), factor("血压", "2"), factor("旧问题", "1"));
        List<AssessFactor> asked = Arrays.asList(factor("血压", null), factor("吸烟", null), factor("运动", null));

        // The result follows the cached order and keeps the cached answers. "旧问题" is dropped
        // because it is no longer asked.
        List<AssessFactor> finished = AssessFactorProcess.getFinishedQuestions(cached, asked);
        assertEquals(Arrays.asList("吸烟=3", "血压=2"), contents(finished));
        // The cached instance itself is returned, not a copy.
        assertSame(cached.get(0), finished.get(0));
        assertEquals(Arrays.asList("运动=null"), contents(AssessFactorProcess.getUnfinishedFactors(cached, asked)));
        // Without "运动", every asked question has a cached match, so nothing is unfinished.
        assertEquals(0, AssessFactorProcess.getUnfinishedFactors(cached, asked.subList(0, 2)).size());
        assertEquals(3, asked.size());
    }

    @Test
    public void savedListPutsCommittedAnswersFirstAndKeepsOtherCachedOnes() {
        List<AssessFactor> cached = Arrays.asList(factor("吸烟", "1"), factor("旧问题", "2"));
        List<AssessFactor> committed = Arrays.asList(factor("血压", "3"), factor("吸烟", "3"));

        // Committed factors come first in their own order. The cached "吸烟=1" is replaced by the
        // committed "吸烟=3", and only "旧问题=2" is kept from the cache.
        assertEquals(Arrays.asList("血压=3", "吸烟=3", "旧问题=2"), contents(AssessFactorProcess.mergeFactors(cached, committed)));
        assertEquals(Arrays.asList("血压=3", "吸烟=3"), contents(AssessFactorProcess.mergeFactors(new ArrayList<AssessFactor>(), committed)));
    }
}
