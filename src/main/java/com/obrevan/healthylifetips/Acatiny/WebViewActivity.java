/*
 * Shows AppConfig.facebookUrl in a WebView under a banner ad, with JavaScript on and every
 * followed link kept inside the same view. A progress dialog appears on the first resource of a
 * page load and closes when the page finishes. Back steps through the WebView history before
 * leaving the screen.
 */
package com.obrevan.healthylifetips.Acatiny;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obrevan.healthylifetips.R;
import com.obrevan.healthylifetips.data.AppConfig;

public class WebViewActivity extends FragmentActivity
{

    private WebView webView;
    private AdView adView;
    private Context context = this;

    private void setupAd()
    {
        adView = findViewById(R.id.adView);
        final AdRequest adRequest = AppConfig.buildAdRequest();
        adView.loadAd(adRequest);
    }

    /**
     * Needs webView assigned first; the client's two fields belong to this one client and track
     * the current page load.
     */
    private void setupWebView()
    {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            ProgressDialog progressDialog;
            boolean pageFinished;

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon)
            {
                pageFinished = false;
            }

            @Override
            public void onLoadResource(WebView webView, String url)
            {
                // One dialog is created on the first resource load and reused for later resources
                // until onPageFinished clears it. Resources that load after the page has finished
                // show none.
                if (progressDialog == null && !pageFinished)
                {
                    progressDialog = new ProgressDialog(webView.getContext());
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url)
            {
                // Set before the dismiss, so resources that load after this point start no new
                // dialog.
                pageFinished = true;
                try
                {
                    if (progressDialog.isShowing())
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }

            // Loads each link in this WebView and returns true, so no outside browser app is
            // started.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String url)
            {
                webview.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(AppConfig.facebookUrl);
    }

    @Override
    public void onBackPressed()
    {
        // Back goes to the previous page while history exists; only on the first page does it
        // close the activity.
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // setContentView must precede setupAd and the webView lookup, and the lookup must precede
        // setupWebView, which dereferences webView.
        super.onCreate(savedInstanceState);
        //initialize method
        AppConfig.init(this);
        setContentView(R.layout.ouqmxtnw);
        //setup ad
        setupAd();
        // fetch ui id
        webView = findViewById(R.id.webview);
        //setup webview
        setupWebView();
        context = this;
    }
}
