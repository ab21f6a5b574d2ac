/*
 * Checks how WebHttpAnalyse parses the report-record response in two edge cases. A SUCC response
 * whose resultObject cannot become the model, because its startDate is not a date, comes back as
 * not SUCC with a non-empty message. A resultObject that is a plain string is kept as it is.
 */
package com.brarivik.paxz.web;

import com.brarivik.paxz.model.ModelWebResp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class WebHttpAnalyseTest {

    @Test
    public void aResultTheModelCannotTakeIsNotSuccAndAStringResultIsKept() {
        ModelWebResp resp = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                "{\"transStates\":\"SUCC\",\"resultObject\":{\"startDate\":\"no date\"}}");
        assertNotEquals("SUCC", resp.getTransStates());
        assertTrue(resp.getResultMessage().length() > 0);
        resp = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                "{\"transStates\":\"FAIL\",\"resultMessage\":\"未找到\",\"resultObject\":\"7\"}");
        assertEquals("7", resp.getResultObject());
    }
}
