package com.renrirel.milo.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renrirel.milo.MLActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;

/**
 * Shows the terms page in a WebView with a spinner while loading.
 */
public class TermsAndConditionsActivity extends MLActivity {

    WebView webView;
    ProgressBar progressBar;

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions);

        webView = (WebView) findViewById(R.id.web_link);
        progressBar = (ProgressBar) findViewById(R.id.progressBar_webview);

        // JavaScript is enabled for the loaded page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(ServerProtocol.url("http://app.agreements.example/api/agreement/agreement.html"));
        // The client is set after loadUrl; the first onPageStarted may fire before it, so the
        // spinner relies on onPageFinished to hide.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
