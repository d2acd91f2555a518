/*
 * Checks that push registration picks the vendor service from the manufacturer that ShadowBuild
 * reports, keeps that service's id in preferences, and makes PushIdHelper report it as the push id
 * along with a type number. The Xiaomi case never calls registerPush itself, so it depends on the
 * registration that runs when the application starts. The other cases set the manufacturer and
 * then call PushInitializer.registerPush. The Huawei case first logs a teacher in with
 * PushTestSupport, so that the token can be reported against that teacher's userId in
 * PushEndpoints.devices. Every result arrives asynchronously, so each case polls with waitFor
 * before it asserts.
 */
package com.jalvitro.push;

import static com.jalvitro.push.PushTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.jalvitro.utils.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import backend.PushEndpoints;
import backend.StubServer;

/** At start the app registers with the vendor push that fits the phone, and the push id reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    /**
     * Robolectric's application for the running test; the preferences and push state below are
     * read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class, because logging a teacher in and reporting a device both
        // talk to this server.
        StubServer.start();
    }

    /** Any other maker: the start registers Xiaomi push, whose regId becomes the push id the login sends. */
    @Test
    public void startRegistersXiaomiPush() throws Exception {
        // The manufacturer is left unset here, so only the registration done at application start
        // can fill this preference.
        waitFor(() -> !PreferenceHelper.getString(app, "xiaomi_id", "").isEmpty());
        String regId = MiPushClient.getRegId(app);
        assertNotNull(regId);
        assertEquals(regId, PreferenceHelper.getString(app, "xiaomi_id", ""));
        // The Xiaomi regId must be the same value in the SDK, in the preference and in
        // PushIdHelper.
        assertEquals(regId, PushIdHelper.getPushId(app));
        // getPushType takes no context, so the type comes from state shared across the app; 3 is
        // the value expected when Xiaomi wins.
        assertEquals(3, PushIdHelper.getPushType());
    }

    /** Huawei: the HMS token is reported to the server for the logged-in teacher (bjteacher/checkUuidTeacher). */
    @Test
    public void huaweiTokenReachesServer() throws Exception {
        // This must come before registerPush, because the vendor is chosen from the manufacturer
        // at registration time.
        ShadowBuild.setManufacturer("HUAWEI");
        // Without a logged-in teacher there is no userId or loginName for the token report to
        // carry.
        String userId = PushTestSupport.loggedInTeacher(app, "13900000061");
        PushInitializer.registerPush(app);
        // The devices map is keyed by userId, so this waits until this teacher's report has
        // reached the server.
        waitFor(() -> PushEndpoints.devices.containsKey(userId));
        JSONObject device = PushEndpoints.devices.get(userId);
        String token = PreferenceHelper.getString(app, "huawei_id", "");
        assertFalse(token.isEmpty());
        assertEquals(token, device.getString("jpushClientKey"));
        // The server receives keyType as the string "4", while getPushType returns an int.
        assertEquals("4", device.getString("keyType"));
        assertEquals("13900000061", device.getString("loginName"));
        assertEquals(token, PushIdHelper.getPushId(app));
    }

    /** vivo: vivo push is registered besides Xiaomi, and its regId is the push id (type 7). */
    @Test
    public void vivoRegistersItsOwnPush() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        PushInitializer.registerPush(app);
        // vivo registration is asynchronous, so this waits until the vivo id has been saved under
        // its own key.
        waitFor(() -> !PreferenceHelper.getString(app, constants.PushKeys.vivoIdKey, "").isEmpty());
        assertEquals(PreferenceHelper.getString(app, constants.PushKeys.vivoIdKey, ""), PushIdHelper.getPushId(app));
        assertEquals(7, PushIdHelper.getPushType());
    }

    /** OPPO: HeyTap push answers with a registerId, which is the push id (type 8). */
    @Test
    public void oppoRegistersItsOwnPush() throws Exception {
        ShadowBuild.setManufacturer("OPPO");
        PushInitializer.registerPush(app);
        // Same as vivo, but the OPPO registerId is saved under oppoIdKey.
        waitFor(() -> !PreferenceHelper.getString(app, constants.PushKeys.oppoIdKey, "").isEmpty());
        assertEquals(PreferenceHelper.getString(app, constants.PushKeys.oppoIdKey, ""), PushIdHelper.getPushId(app));
        assertEquals(8, PushIdHelper.getPushType());
    }
}
