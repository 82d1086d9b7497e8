// Stand-in for the Microsoft sign-in library (MSAL), which no registry here serves: the sign-in request's activity,
// authority and callback (see PublicClientApplication).
package com.microsoft.identity.client;

import android.app.Activity;
import java.util.List;

public class AcquireTokenParameters {
    private final Activity activity;
    private final String authority;
    private final AuthenticationCallback callback;

    private AcquireTokenParameters(Activity activity, String authority, AuthenticationCallback callback) {
        this.activity = activity;
        this.authority = authority;
        this.callback = callback;
    }

    public Activity getActivity() {
        return activity;
    }

    public String getAuthority() {
        return authority;
    }

    public AuthenticationCallback getCallback() {
        return callback;
    }

    public static class Builder {
        private Activity activity;
        private String authority;
        private AuthenticationCallback callback;

        public Builder startAuthorizationFromActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder fromAuthority(String authority) {
            this.authority = authority;
            return this;
        }

        /**
         * The scopes are dropped by this stub, unlike MSAL, which sends them with the token
         * request.
         */
        public Builder withScopes(List<String> scopes) {
            return this;
        }

        public Builder withCallback(AuthenticationCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder withOtherScopesToAuthorize(List<String> scopes) {
            return this;
        }

        public AcquireTokenParameters build() {
            return new AcquireTokenParameters(activity, authority, callback);
        }
    }
}
