/*
 * Bound service that exposes an account authenticator to the system. onCreate must run before
 * onBind, because onBind hands out the authenticator that onCreate builds. Adding an account
 * through the system calls AccountHelper.enableSync, which creates and configures the account, and
 * the reply names it with the same string resource. Every other authenticator operation returns
 * null.
 */
package com.jalvitro.util.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.jalvitro.R;

public class AccountService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return this.authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.authenticator = this.new AccountAuthenticator(this);
    }

    private AccountAuthenticator authenticator;

    /**
     * Non-static inner class, so addAccount can reach the service's application context and its
     * string resources.
     */
    class AccountAuthenticator extends AbstractAccountAuthenticator {

        private AccountAuthenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse accountAuthenticatorResponse, String s, String s1, String[] strings, Bundle bundle) {

            // enableSync does the actual add, and it switches sync on only the first time the
            // account is added.
            AccountHelper accountActivator = new AccountHelper();
            accountActivator.enableSync(AccountService.this.getApplicationContext());
            // The system takes a null result for a failure, so the added account is named back.
            Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, getString(R.string.account_name));
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, s);
            return result;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, Bundle bundle) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse accountAuthenticatorResponse, String s) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String s) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String[] strings) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse accountAuthenticatorResponse, Account account, String s, Bundle bundle) {
            return null;
        }

    }

}
