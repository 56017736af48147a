/*
 * Shows the user agreement page in a WebView with JavaScript on, plus a progress bar that is
 * visible while a page loads. onCreate inflates the layout, looks up both views, starts loading
 * the agreement address through ServerProtocol.url and installs AgreementWebViewClient. That
 * client shows and hides the bar through the activity's progressBar field. goBack takes a View, as
 * a click handler does, and only closes the screen.
 */
package com.renrirel.milo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renrirel.milo.R;
import com.renrirel.milo.network.ServerProtocol;

public class AboutUserAgreementActivity extends MLActivity {
    WebView webView;
    ProgressBar progressBar;

    public void goBack(View v) {
        this.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_useragreement);

        webView = (WebView) findViewById(R.id.agreementWebView);
        progressBar = (ProgressBar) findViewById(R.id.agreementWebProgress);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);

        // Both calls run on the UI thread inside onCreate, so the client is in place before any
        // page callback is delivered.
        webView.loadUrl(ServerProtocol.url("https://app.photoapp.example/api/agreement/agreement.html"));
        webView.setWebViewClient(new AgreementWebViewClient(this));
    }

    /**
     * Shows the progress bar while a page loads and hides it when the page has finished.
     */
    static class AgreementWebViewClient extends WebViewClient {
        /**
         * The client keeps the activity for as long as the WebView keeps the client.
         */
        private final AboutUserAgreementActivity activity;

        AgreementWebViewClient(AboutUserAgreementActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // progressBar is set in onCreate before this client is created, so it is ready by the
            // time any page starts.
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.progressBar.setVisibility(View.GONE);
        }
    }
}
