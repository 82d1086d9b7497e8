// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves: no sign-in service exists, so sign-in answers "cancelled".
package com.microsoft.identity.client;

import android.content.Context;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        listener.onCreated(new PublicClientApplication());
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        if (parameters.getCallback() != null) {
            parameters.getCallback().onCancel();
        }
    }

    @Override
    public void signOut(SignOutCallback callback) {
        callback.onSignOut();
    }
}
