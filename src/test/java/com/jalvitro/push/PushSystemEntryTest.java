/*
 * Holds two system-facing checks that need no backend server. The first builds the auto-start
 * video guide with ShadowBuild reporting Huawei, clicks its settings button and reads the Intent
 * it started. The second resolves the account-authenticator and sync-adapter services from the
 * manifest and binds AccountService in-process. It then calls addAccount through the
 * authenticator's AIDL interface and checks the account and sync settings that ContentResolver
 * holds afterwards.
 */
package com.jalvitro.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvitro.R;
import com.jalvitro.activity.VideoActivityAutoRun;
import com.jalvitro.util.account.AccountService;
import com.jalvitro.util.account.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The auto-start guide's vendor settings, and the sync account the system adds. */
@RunWith(RobolectricTestRunner.class)
public class PushSystemEntryTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** On a Huawei phone the guide's settings button opens the phone manager's start-up screen. */
    @Test
    public void autoStartGuideOpensHuaweiSettings() {
        // Set before the activity is built, so the guide sees Huawei when it picks the settings
        // screen.
        ShadowBuild.setManufacturer("HUAWEI");
        // Gives every data source a 1000 ms duration with no preparation delay, so
        // ShadowMediaPlayer has media info for whatever video the guide loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoActivityAutoRun guide = Robolectric.buildActivity(VideoActivityAutoRun.class).setup().get();

        guide.findViewById(R.id.ib_goto_set).performClick();

        // Pops the Intent the click started; if nothing was started this returns null and the next
        // line fails.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.systemmanager", opened.getComponent().getPackageName());
        assertEquals("com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", opened.getComponent().getClassName());
    }

    /** The system's "add account" for this app's type creates the account and turns on its periodic sync. */
    @Test
    public void systemAddAccountEnablesSync() throws Exception {
        // The account type and sync authority come from resources, so the assertions follow
        // whatever values the app declares.
        String type = app.getString(R.string.account_type);
        String authority = app.getString(R.string.authorities);
        // The system finds both services through the manifest.
        assertEquals(AccountService.class.getName(), app.getPackageManager().resolveService(
                new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // resolveService only finds the service if the manifest declares an intent filter for this
        // action in the app's package.
        assertEquals(SyncService.class.getName(), app.getPackageManager().resolveService(
                new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0).serviceInfo.name);
        // A null binder here would mean the system could not reach the sync adapter.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));

        // The authenticator's binder checks that the caller holds ACCOUNT_MANAGER, so without this
        // grant addAccount would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // The service is bound in the same process, so asInterface returns the local stub and
        // addAccount runs synchronously before the assertion.
        IBinder binder = Robolectric.buildService(AccountService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator"));
        // A one-element array lets the anonymous callback store its result, because a lambda or
        // inner class can only capture effectively final locals.
        Bundle[] added = new Bundle[1];
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                added[0] = result;
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int code, String message) {
            }
        }, type, null, null, new Bundle());
        assertEquals(app.getString(R.string.account_name), added[0].getString(AccountManager.KEY_ACCOUNT_NAME));

        // Rebuilt from the same name and type, so it equals the account that addAccount created.
        Account account = new Account(app.getString(R.string.account_name), type);
        // Exactly one account of this type shows that addAccount did not create a duplicate.
        assertEquals(1, AccountManager.get(app).getAccountsByType(type).length);
        assertEquals(1, ContentResolver.getIsSyncable(account, authority));
        assertTrue(ContentResolver.getSyncAutomatically(account, authority));
        // PeriodicSync.period is in seconds, so 300 is a five-minute interval; only the first
        // registered periodic sync is checked.
        assertEquals(300, ContentResolver.getPeriodicSyncs(account, authority).get(0).period);
    }
}
