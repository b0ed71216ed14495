/*
 * Shows a web page whose address comes from the "url" intent extra, with JavaScript on and a
 * JsBridge object exposed to the page as "mJavascriptInterface". Offline, nothing loads and the
 * loading overlay is shown instead. Online, the WebViewClient records load errors in hasError, and
 * when a page finishes, updateState reveals the error overlay if an error was seen. Back presses
 * walk the page history before leaving, and onDestroy cancels pending handler work and tears down
 * the WebView.
 */
package com.fenvinia.settings.app;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import com.fenvinia.R;
import com.fenvinia.settings.utils.ResUtils;

public class PayActivity extends FragmentActivity {
    private WebView webView;

    /**
     * Created during field initialisation on the main thread, so runnables that the JavaScript
     * bridge posts from its own thread run on the main thread.
     */
    Handler handler = new Handler();
    Runnable removeRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
        }
    };

    /**
     * Starts true and is set false only on the offline path, where it makes updateState show the
     * loading overlay rather than the error overlay.
     */
    private boolean pageLoaded = true;

    private boolean hasError = false;

    private void checkActivityState() {
        try {
            if (isFinishing()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loading overlay wins when pageLoaded is false; the error overlay appears only when the
     * page counts as loaded and an error was recorded. Neither overlay is hidden again here.
     */
    public synchronized void updateState() {
        checkActivityState();
        if (!pageLoaded) {
            findViewById(R.id.rl_loading).setVisibility(View.VISIBLE);
        } else {
            if (hasError) {
                findViewById(R.id.rl_error).setVisibility(View.VISIBLE);
            }
        }
    }

    public void initView() {
        String url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(getResources().getColor(2131099684));
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        // Caps the application cache at 1024 * 1024 * 8 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        settings.setAppCachePath(getDir("cache", 0).getPath());
        settings.setAllowFileAccess(false);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 添加js交互接口类
        webView.addJavascriptInterface(new JsBridge(), "mJavascriptInterface");

        hasError = false;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only LOAD_DEFAULT, the mode initView sets, leads to updateState, so a recorded
                // error becomes visible only after a page finishes under that mode.
                if (view.getSettings().getCacheMode() == WebSettings.LOAD_CACHE_ELSE_NETWORK) {
                } else if (view.getSettings().getCacheMode() == WebSettings.LOAD_DEFAULT) {
                    updateState();
                }
                checkActivityState();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                hasError = true;
            }

        });
        if (ResUtils.isOnline()) {
            // Clears the cache, disk files included, before each online load.
            webView.clearCache(true);
            webView.loadUrl(url);
            webView.requestFocus();
        } else {
            pageLoaded = false;
            updateState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492903);
        initView();
    }

    @Override
    public void onDestroy() {
        // A null token removes every pending callback and message, so a removeRunnable posted by
        // webEntryStep does not run after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.stopLoading();
            webView.removeJavascriptInterface("mJavascriptInterface");
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public class JsBridge {
        @JavascriptInterface
        public void onCastClicked() {
        }

        @JavascriptInterface
        public void webEntryStep() {
            // Posts removeRunnable 200 ms later; when it runs, it only removes further pending
            // copies of itself from the handler.
            handler.postDelayed(removeRunnable, 200L);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // goback
            if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }
}
