package com.brarivik.paxz.web;

import com.brarivik.paxz.model.ModelUserXyReport;
import com.brarivik.paxz.model.ModelWebResp;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class WebHttpAnalyseTest {

    @Test
    public void missingOrUnreadableBodiesAreNotSuccAndAStringResultIsKept() {
        for (String body : new String[]{null, "", "<html>502</html>",
                "{\"transStates\":\"SUCC\",\"resultObject\":{\"startDate\":\"no date\"}}"}) {
            ModelWebResp resp = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(body);
            assertNotEquals(body, "SUCC", resp.getTransStates());
            assertTrue(body, resp.getResultMessage().length() > 0);
        }
        ModelWebResp resp = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                "{\"transStates\":\"FAIL\",\"resultMessage\":\"未找到\",\"resultObject\":\"7\"}");
        assertEquals("7", resp.getResultObject());
        resp = WebHttpAnalyse.analyseQueryUserXyReportRecordRespData(
                "{\"transStates\":\"SUCC\",\"resultObject\":{\"id\":\"7\",\"xyRecordList\":[]}}");
        assertEquals("7", ((ModelUserXyReport) resp.getResultObject()).getId());
    }
}
