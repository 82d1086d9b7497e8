/*
 * Shows a web page in a WebView created in code with the inflater's context. The address comes
 * from the "webViewUrl" argument; with no arguments or no such string, the view stays blank.
 */
package com.velsazo.mijnstucommapp.controller.screens.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Destination WebView: shows the page at its "webViewUrl" argument.
 */
public class WebViewFragment extends Fragment {

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        String url = getArguments() == null ? null : getArguments().getString("webViewUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
