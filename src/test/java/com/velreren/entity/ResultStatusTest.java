/*
 * Checks how ResultStatus judges an answer. The network-error marker, an empty or null body, and
 * status false are not OK, and status false carries the body's message. Status true, or no status
 * at all, is OK with an empty message.
 */
package com.velreren.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velreren.os.AsyncTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultStatusTest {

    @Test
    public void aNetworkErrorIsNotOkAndSaysSo() {
        ResultStatus rs = new ResultStatus(AsyncTask.NET_ERROR);
        assertFalse(rs.isStatusOK());
        assertEquals(AsyncTask.NET_ERROR, rs.getMsg());
    }

    @Test
    public void anEmptyOrMissingBodyIsNotOk() {
        assertFalse(new ResultStatus("").isStatusOK());
        assertFalse(new ResultStatus(null).isStatusOK());
    }

    @Test
    public void statusFalseIsNotOkWithTheBodysMessage() {
        ResultStatus rs = new ResultStatus("{\"status\":false,\"errormsg\":\"密码错误\"}");
        assertFalse(rs.isStatusOK());
        assertEquals("密码错误", rs.getMsg());
        // The message comes from either errormsg or error, whichever the body has.
        assertEquals("号码已注册", new ResultStatus("{\"status\":false,\"error\":\"号码已注册\"}").getMsg());
    }

    @Test
    public void anAnswerWithStatusTrueOrNoStatusIsOkWithoutMessage() {
        ResultStatus rs = new ResultStatus("{\"status\":true,\"error\":\"\",\"data\":[]}");
        assertTrue(rs.isStatusOK());
        assertEquals("", rs.getMsg());
        // A body with no status field, like this payment answer, still counts as OK.
        assertTrue(new ResultStatus("{\"appid\":\"a\",\"prepayid\":\"p\"}").isStatusOK());
    }
}
