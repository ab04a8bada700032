package com.velreren.beautyshop.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatRecordTest {

    @Test
    public void readsEveryFieldOfTheChatHostsRecord() throws JSONException {
        ChatRecord record = new ChatRecord(new JSONObject(
                "{\"ts\":1700000000000,\"newCount\":2,\"customerId\":7,\"shopkeeperId\":1,"
                        + "\"customerName\":\"Lin\",\"msg\":\"hello\"}"));
        assertEquals(1700000000000L, record.getTs());
        assertEquals(2, record.getNewCount());
        assertEquals(7, record.getCustomerId());
        assertEquals(1, record.getShopkeeperId());
        assertEquals("Lin", record.getCustomerName());
        assertEquals("hello", record.getMsg());
    }

    @Test(expected = JSONException.class)
    public void refusesARecordWithoutItsCount() throws JSONException {
        new ChatRecord(new JSONObject("{\"ts\":1,\"customerId\":7,\"shopkeeperId\":1,"
                + "\"customerName\":\"Lin\",\"msg\":\"hello\"}"));
    }
}
