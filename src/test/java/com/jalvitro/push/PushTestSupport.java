/*
 * Shared helpers for the push tests. waitFor polls a condition while advancing the main looper and
 * also letting real time pass, so that background network replies can land. post sends a
 * URL-encoded form to a StubServer path and unwraps the responseData field of the JSON reply.
 * loggedInTeacher uses post to get or create a teacher, then writes the preferences and the
 * UserDao row that make the app treat that teacher as signed in.
 */
package com.jalvitro.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Helpers for the push tests: waiting on the main looper, and seeding the backend stand-in. */
final class PushTestSupport {

    /**
     * Static helpers only, so no instances are allowed.
     */
    private PushTestSupport() {
    }

    /** Runs the main looper, its clock 50 ms further each round, until the condition holds (at most 5 s). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked before every round, so if it already holds there is no idling;
        // 100 rounds of 50 ms make the 5 s limit.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            // Advances Robolectric's main-looper clock by 50 ms and runs whatever became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A real sleep gives threads outside the looper, such as HTTP calls, time to finish.
            Thread.sleep(50);
        }
        // Runs any remaining tasks even after a timeout; waitFor never fails by itself, so callers
        // must assert afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Posts a form to the backend stand-in, as the server's other clients would, and returns its responseData. */
    static Object post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // fields holds name/value pairs, for example ("teacherId","1001","schoolName","A B"),
        // which give "teacherId=1001&schoolName=A+B". Only values are encoded, and an odd count
        // throws on fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            form.append(form.length() == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.StubServer.start() + path).openConnection();
        // Turning on output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        // opt returns null when responseData is missing, so routes that return nothing give null.
        return new JSONObject(body.toString("UTF-8")).opt("responseData");
    }

    /** A teacher account on the backend stand-in, logged in on this phone (prefs and own row); returns its userId. */
    static String loggedInTeacher(android.content.Context context, String phone) throws Exception {
        // The checkTeacher reply creates the teacher when the number is new, which is why any
        // phone can be used.
        String userId = ((JSONObject) post("bjteacher/checkTeacher", "loginName", phone)).getString("userId");
        // A second call overwrites these preferences, so the last teacher logged in is the current
        // user.
        com.jalvitro.utils.PreferenceHelper.putString(context, "userId", userId);
        com.jalvitro.utils.PreferenceHelper.putString(context, "loginName", phone);
        com.jalvitro.bean.User user = new com.jalvitro.bean.User();
        user.userId = userId;
        user.loginName = phone;
        // The local user row is where screens such as the school prompt read and save the
        // teacher's data.
        new app.db.UserDao(context).insertUser(user);
        return userId;
    }
}
