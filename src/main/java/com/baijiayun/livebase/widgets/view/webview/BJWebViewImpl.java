package com.baijiayun.livebase.widgets.view.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The screens' web view, on the X5 engine. enableJavaScript turns scripts on and registers a bridge
 * object under the name the page calls it by; BJWebViewClient keeps page links in this view.
 */
public class BJWebViewImpl extends WebView {

    public BJWebViewImpl(Context context) {
        super(context);
    }

    public BJWebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    public void enableJavaScript(Object bridge, String name) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(bridge, name);
    }

    public static class BJWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }
}
