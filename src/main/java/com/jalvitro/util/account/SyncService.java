/*
 * Bound service that hands the system a sync adapter binder. The adapter sits in a static field
 * and is created only once, under syncLock, so every instance of the service shares it. onBind
 * relies on onCreate having run first.
 */
package com.jalvitro.util.account;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

public class SyncService extends Service {

    private static final Object syncLock = new Object();
    private static SyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        return SyncService.syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {

        synchronized (SyncService.syncLock) {

            if (SyncService.syncAdapter == null)
                SyncService.syncAdapter = this.new SyncAdapter(this.getApplicationContext(), false);
        }
    }

    class SyncAdapter extends AbstractThreadedSyncAdapter {

        private SyncAdapter(Context context, boolean autoInitialize) {
            super(context, autoInitialize);
        }

        @Override
        public void onPerformSync(Account account, Bundle bundle, String s, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        }

    }

}
