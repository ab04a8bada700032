/*
 * Tests OkHttpTools, and HttpTools in one case, against a JDK HttpServer on a free loopback port.
 * Every request URL in these tests names another host. The beautyshop.server system property holds
 * the local base, so the tests expect the tools to send each URL to that host, and the asserts
 * prove it did. The handler stores the method, path, decoded query and body of each request in
 * last, and the test thread reads them once the call returns. Every answer is {"status":true},
 * with status 500 for /broken and 200 otherwise.
 */
package com.velreren.data.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpToolsTest {
    private HttpServer server;
    private String base;
    /** method, path, query (decoded), body (decoded) of the last request */
    private volatile String[] last;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free port. A backlog of 0 takes the system default. Binding to
        // loopback keeps the server unreachable from other machines.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // One context at "/" catches every path. The handler runs on the server's own thread,
        // which is why last is volatile.
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read before answering. Then a request that has a body is
                // recorded in full.
                in.transferTo(body);
            }
            // The raw query is decoded once here with URLDecoder. So "+" and "%20" both come back
            // as a space, giving "key=面膜 x" in the GET test.
            String query = exchange.getRequestURI().getRawQuery();
            // A multipart /upload body is kept as sent, because URL-decoding it could mangle or
            // reject it. Form bodies are decoded, so an encoded "a&b" reads back as a&b.
            last = new String[] { exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    query == null ? "" : URLDecoder.decode(query, "UTF-8"),
                    exchange.getRequestURI().getPath().equals("/upload") ? body.toString("UTF-8")
                            : URLDecoder.decode(body.toString("UTF-8"), "UTF-8") };
            byte[] answer = "{\"status\":true}".getBytes(StandardCharsets.UTF_8);
            // /broken answers 500 with the same JSON body. anErrorAnswerThrows expects that status
            // alone to make the call throw.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200,
                    answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set only after start, so the real port is known. Every test sees it unless it clears it
        // first.
        System.setProperty("beautyshop.server", base);
    }

    @After
    public void stopServer() {
        // Cleared before stopping, so the property cannot leak into later test classes that read
        // it.
        System.clearProperty("beautyshop.server");
        server.stop(0);
    }

    /**
     * Takes name/value pairs in order. params("a", "1", "b", null) gives two pairs, the second
     * with a null value. An odd count throws on the missing value.
     */
    private static ArrayList<BasicNameValuePair> params(String... nameValues) {
        ArrayList<BasicNameValuePair> list = new ArrayList<>();
        for (int i = 0; i < nameValues.length; i += 2)
            list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        return list;
    }

    @Test
    public void mode1IsAGetWithTheParametersAddedToTheQuery() throws IOException {
        // The query keeps the URL's own aim first and appends the parameters in the order given.
        String body = OkHttpTools.toString("https://server.shop.example/json/index.ashx?aim=isWeiXinLogin",
                params("userid", "7", "key", "面膜 x"), 1);
        assertEquals("{\"status\":true}", body);
        assertEquals("GET", last[0]);
        assertEquals("/json/index.ashx", last[1]);
        assertEquals("aim=isWeiXinLogin&userid=7&key=面膜 x", last[2]);
    }

    @Test
    public void mode2PostsTheParametersAsAForm() throws IOException {
        // The URL ends in a space, yet the query arrives as just aim=modifypwd. A null value is
        // sent as an empty "newpwd=".
        HttpTools.toString("http://server.example/json/index.ashx?aim=modifypwd ",
                params("userid", "7", "oldpwd", "a&b", "newpwd", null), 2);
        assertEquals("POST", last[0]);
        assertEquals("aim=modifypwd", last[2]);
        assertEquals("userid=7&oldpwd=a&b&newpwd=", last[3]);
    }

    @Test
    public void theSettingReplacesEveryHostIncludingTheChatHost() throws IOException {
        // Scheme, host and port are all replaced, even for a bare IP with its own port.
        OkHttpTools.toString("http://203.0.113.10:8089/customers", params("pageIndex", "1"), 1);
        assertEquals("/customers", last[1]);
        assertEquals("pageIndex=1", last[2]);
    }

    @Test
    public void unsetTheUrlStands() throws IOException {
        // With no property, the URL is used as given. Here base itself points at the local server.
        System.clearProperty("beautyshop.server");
        OkHttpTools.toString(base + "/own/path?aim=x", null, 1);
        assertEquals("/own/path", last[1]);
        assertEquals("aim=x", last[2]);
    }

    @Test(expected = IOException.class)
    public void anErrorAnswerThrows() throws IOException {
        OkHttpTools.toString("http://server.example/broken", null, 1);
    }

    @Test
    public void postMultipartSendsTheFieldsAndTheFiles() throws IOException {
        // Its name and the bytes JPEGDATA must both show up in the multipart body.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("JPEGDATA".getBytes(StandardCharsets.UTF_8));
        }
        Response response = OkHttpTools.postMultipart("http://api.shop.example/upload?aim=upgrade",
                params("Filedata1", file.getPath(), "Filedata2", null), params("userid", "7"));
        assertEquals(200, response.code());
        // Closing the body releases the connection, since postMultipart hands back the open
        // Response.
        response.body().close();
        assertEquals("POST", last[0]);
        assertEquals("aim=upgrade", last[2]);
        for (String part : Arrays.asList("name=\"userid\"", "name=\"Filedata1\"; filename=\"" + file.getName() + "\"",
                "JPEGDATA"))
            assertTrue(part, last[3].contains(part));
        assertTrue(!last[3].contains("Filedata2"));
    }
}
