// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves. Its sign-in page is a plain dialog on
// the calling activity: the user name and password go to the authority the app names (the config's login endpoint,
// here the replacement server's identity provider), whose redirect carries the access token; a refused sign-in is an
// error and the dialog's cancel button cancels.
package com.microsoft.identity.client;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.microsoft.identity.client.exception.MsalException;

import java.util.Collections;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PublicClientApplication implements ISingleAccountPublicClientApplication {

    private static final String REDIRECT = "msal://auth";

    /**
     * The context and config resource id are ignored here, whereas MSAL reads the client's
     * settings from that JSON resource when creating the application.
     */
    public static void createSingleAccountPublicClientApplication(Context context, int configFileResourceId,
            IPublicClientApplication.ISingleAccountApplicationCreatedListener listener) {
        listener.onCreated(new PublicClientApplication());
    }

    @Override
    public void acquireToken(AcquireTokenParameters parameters) {
        AuthenticationCallback callback = parameters.getCallback();
        LinearLayout form = new LinearLayout(parameters.getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText username = new EditText(parameters.getActivity());
        EditText password = new EditText(parameters.getActivity());
        form.addView(username);
        form.addView(password);
        new AlertDialog.Builder(parameters.getActivity())
                .setTitle("Microsoft")
                .setView(form)
                .setPositiveButton("Inloggen", (dialog, which) -> signIn(parameters.getAuthority(), username.getText().toString(), password.getText().toString(), callback))
                .setNegativeButton("Annuleren", (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    private static void signIn(String authority, String username, String password, AuthenticationCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Request request = new Request.Builder().url(authority)
                    .post(new FormBody.Builder().add("username", username).add("password", password).add("redirect_uri", REDIRECT).build()).build();
            try (Response response = new OkHttpClient.Builder().followRedirects(false).build().newCall(request).execute()) {
                String location = response.header("Location");
                String token = location == null ? null : Uri.parse("?" + Uri.parse(location).getEncodedFragment()).getQueryParameter("access_token");
                if (token == null) {
                    main.post(() -> callback.onError(new MsalException()));
                    return;
                }
                IAccount account = () -> Collections.singletonMap("preferred_username", username);
                main.post(() -> callback.onSuccess(new IAuthenticationResult() {
                    @Override
                    public IAccount getAccount() {
                        return account;
                    }

                    @Override
                    public String getAccessToken() {
                        return token;
                    }
                }));
            } catch (Exception e) {
                main.post(() -> callback.onError(new MsalException()));
            }
        }).start();
    }

    @Override
    public void signOut(SignOutCallback callback) {
        // Sign-out only calls onSignOut, while MSAL also removes the signed-in account from its
        // cache; this stub keeps no account to clear.
        callback.onSignOut();
    }
}
