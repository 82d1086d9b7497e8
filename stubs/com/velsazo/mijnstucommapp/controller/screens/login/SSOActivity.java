// Stand-in for the single sign-on web flow (R.id.SSOActivity), a sign-in service that can't be had here: the
// sign-in ends as cancelled at once, so no token is stored and the login screen resumes with loading off.
package com.velsazo.mijnstucommapp.controller.screens.login;

import android.app.Activity;
import android.os.Bundle;

public class SSOActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
