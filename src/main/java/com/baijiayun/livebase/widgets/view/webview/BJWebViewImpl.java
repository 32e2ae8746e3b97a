package com.baijiayun.livebase.widgets.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The room's web view (on the X5 web engine), with a one-call way to let page scripts talk to the
 * app.
 */
public class BJWebViewImpl extends WebView {

    public BJWebViewImpl(Context context) {
        super(context);
    }

    public BJWebViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns scripts on and exposes jsObject's @JavascriptInterface methods under name. */
    public void enableJavaScript(Object jsObject, String name) {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(jsObject, name);
    }

    /** The client the room's pages use: pages open inside the view. */
    public static class BJWebViewClient extends WebViewClient {
    }
}
