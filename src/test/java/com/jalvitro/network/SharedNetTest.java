/*
 * Tests the app's shared network helpers. The first test checks SignatureUtils.generateSign
 * against an MD5 computed here. The next two run HttpTextClient against a local HttpServer: /form
 * echoes the posted body after "got" and a line break, and /gone answers 404 with no body. The
 * last test removes every network and checks that ClassDeleteRequest reports only through
 * onFinish. The server starts once for the class on a free port and is stopped after it.
 */
package com.jalvitro.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jalvitro.getdata.ClassDeleteRequest;
import com.jalvitro.utils.SignatureUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import backend.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedNetTest {

    private static HttpServer server;
    private static String host;

    @BeforeClass
    public static void startServers() throws Exception {
        StubServer.start();
        // Port 0 lets the system pick a free port; host is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The reply puts a line break after "got" so the post test can check that line breaks
            // are removed from what it returns.
            byte[] reply = ("got\n" + new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.createContext("/gone", exchange -> {
            // A length of -1 sends the 404 with no response body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
        // digits, keeping leading zeros.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void signJoinsValuesInKeyOrderAndHashesTwiceWithTheSalt() throws Exception {
        Map<String, String> fields = new HashMap<>();
        // The trailing space in "7 " is left out of the expected string, and the values are joined
        // in key order: applyTime, loginName, teacherId give "100" + "tom" + "7" = "100tom7".
        fields.put("teacherId", "7 ");
        fields.put("applyTime", "100");
        fields.put("loginName", "tom");
        String inner = md5("bjclass/NewClass" + "100tom7" + "&SIGN_SALT_PLACEHOLDER@");
        // The hash is taken twice: the path, the joined values and the salt are hashed, then that
        // hex string is hashed again with the salt added.
        assertEquals(md5(inner + "&SIGN_SALT_PLACEHOLDER@"), SignatureUtils.generateSign(fields, "bjclass/NewClass"));
    }

    @Test
    public void postSendsTheFormAndReturnsTheBodyWithoutLineBreaks() {
        // A TreeMap keeps the fields in key order, so the posted body is exactly "a=1&b=x%20y".
        Map<String, String> form = new TreeMap<>();
        form.put("a", "1");
        form.put("b", "x y");
        String body = new HttpTextClient(RuntimeEnvironment.getApplication()).post(host + "/form", form);
        // The expected text drops the line break after "got" and encodes the space as %20.
        assertEquals("gota=1&b=x%20y", body);
    }

    @Test
    public void getOfAMissingPageReturnsEmptyText() {
        // A 404 reply yields empty text, not null.
        assertEquals("", new HttpTextClient(RuntimeEnvironment.getApplication()).get(host + "/gone"));
    }

    @Test
    public void withoutNetworkARequestOnlyReportsNoNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both mobile and Wi-Fi info removed, the request sees no network at all.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        List<String> calls = new ArrayList<>();
        new ClassDeleteRequest(context).requestClassDelete("c1", 1, 5, "u1", 100, "1.0",
                new ClassDeleteRequest.ResponseListener() {
                    @Override
                    public void onStart() {
                        calls.add("start");
                    }

                    @Override
                    public void onResponse(String data) {
                        calls.add("response");
                    }

                    @Override
                    public void onFinish() {
                        // onFinish is the only callback on this path, recorded as "no network";
                        // onStart and onResponse must not run.
                        calls.add("no network");
                    }
                });
        // Callbacks posted to the main looper are run before the recorded order is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("no network"), calls);
    }
}
