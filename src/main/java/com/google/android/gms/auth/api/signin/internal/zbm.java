/*
 * Runs a sign-out sequence for the given context. It calls into the token cache first, then throws
 * UnsupportedOperationException if the shared GoogleApiClient set holds any client, and otherwise
 * reports the sign-out to GoogleApiManager.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.facebook.AccessTokenCache;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.logging.Logger;

import java.util.Iterator;
import java.util.Set;

public abstract class zbm {
    public static final Logger zba = new Logger("GoogleSignInCommon");
    public static void zbh(Context context) {
        AccessTokenCache.zbc(context).zbd();
        Set clients = GoogleApiClient.zaa;
        synchronized (clients) {}
        Iterator iterator = clients.iterator();

        // Any registered client is not supported here.
        if (iterator.hasNext()) {
            ((GoogleApiClient) iterator.next()).getClass();
            // A single entry is enough to abort, so the sign-out is never reported.
            throw new UnsupportedOperationException();
        }

        // Reached only when the client set was empty.
        GoogleApiManager.reportSignOut();
    }
}
