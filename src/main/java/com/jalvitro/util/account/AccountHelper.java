/*
 * Registers one app-specific account with the system account manager and switches on automatic
 * periodic sync for it, or removes it again. The account name, account type and sync authority
 * come from string resources, so enableSync and removeAccount must read the same resources to
 * refer to the same account.
 */
package com.jalvitro.util.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.jalvitro.R;

public class AccountHelper {

    /**
     * Does nothing for a null context; any exception from the account or sync calls is caught and
     * dropped, so a failure leaves no trace.
     */
    public void enableSync(Context context) {

       if (context != null) {

           final String AUTHORITY  = context.getResources().getString(R.string.authorities);
           final String ACCOUNT_TYPE = context.getResources().getString(R.string.account_type);
           final String ACCOUNT_SEPARATOR =context.getResources().getString(R.string.account_name);
           try {
               AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
               Account account = new Account(ACCOUNT_SEPARATOR, ACCOUNT_TYPE);
               // Sync settings are applied only when the account is newly added; when
               // addAccountExplicitly returns false, such as for an account already present,
               // nothing else changes.
               if (accountManager.addAccountExplicitly(account, null, null)) {
                   ContentResolver.setIsSyncable(account, AUTHORITY, 1);
                   ContentResolver.setSyncAutomatically(account, AUTHORITY, true);

                   // The period is in seconds: 600 on devices whose manufacturer string matches
                   // this one case-insensitively, and 300 on all others.
                   if (Build.MANUFACTURER.equalsIgnoreCase("OPPO"))
                       ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), 600);
                   else
                       ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), 300);
               }
           }
           catch (Exception e) { }
       }
    }

    void removeAccount(Context context) {

        if (context != null) {

            final String ACCOUNT_TYPE = context.getResources().getString(R.string.account_type);
            final String ACCOUNT_SEPARATOR =context.getResources().getString(R.string.account_name);
            try {

                AccountManager accountManager = (AccountManager)context.getSystemService(Context.ACCOUNT_SERVICE);
                Account[] accountArray = accountManager.getAccountsByType(ACCOUNT_TYPE);
                Account account = new Account(ACCOUNT_SEPARATOR, ACCOUNT_TYPE);
                // The check only asks whether any account of this type exists; the removal then
                // targets the fixed name read from resources.
                if (accountArray.length > 0)
                    accountManager.removeAccount(account, null, null);
            }
            catch (Exception e) { }
        }
    }
}
