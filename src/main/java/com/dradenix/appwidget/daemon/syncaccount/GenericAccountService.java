/*
 * Gives the Android account framework an authenticator for the sync account. The system binds to
 * the service, gets the binder of the Authenticator made in onCreate, and calls that authenticator
 * for account operations. getAccount builds an Account named "sync" of the given type, and equal
 * name and type give equal accounts.
 */
package com.dradenix.appwidget.daemon.syncaccount;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The account the widget sync runs under; its authenticator holds no credentials.
 */
public class GenericAccountService extends Service {
    private static final String ACCOUNT_NAME = "sync";

    private Authenticator authenticator;

    public static Account getAccount(String accountType) {
        return new Account(ACCOUNT_NAME, accountType);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The system runs onCreate before any onBind, so onBind never sees a null authenticator.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    static class Authenticator extends AbstractAccountAuthenticator {
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Every operation other than addAccount and confirmCredentials throws
            // UnsupportedOperationException.
            throw new UnsupportedOperationException();
        }

        /** The system's "add account" opens SyncActivity, which makes the sync account. */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
            Bundle result = new Bundle();
            // The intent under KEY_INTENT tells the account manager to start that activity instead
            // of receiving an account.
            result.putParcelable(AccountManager.KEY_INTENT, new Intent(context, SyncActivity.class));
            return result;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
            // Returns null, so no confirmation result is given through the return value.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            throw new UnsupportedOperationException();
        }
    }
}
