/*
 * Hosts a web view with a URL label, refresh, back and forward arrows, and a complete button that
 * clears history and notifies an optional listener. Links starting with http: or https: stay
 * inside the view and update the label; any other scheme is handed to the system as a VIEW intent.
 * Back and forward are enabled from the web view's history after each page finishes. resetUrl
 * wipes history, cache and form data before loading a new address.
 */
package com.baijiayun.liveuibase.widgets.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baijiayun.livebase.widgets.view.webview.BJWebViewImpl;
import com.baijiayun.liveuibase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.smtt.sdk.WebView;

public class ControllerWebView extends FrameLayout {

    private TextView tvComplete;
    private TextView tvUrl;
    private ImageView ivRefresh;

    private BJWebViewImpl mWebView;
    private ImageView ivBack;
    private ImageView ivForward;

    private IOnOptListener mOnOptListener;

    /**
     * Only constructors that take attributes are declared, and both build the child views through
     * initView.
     */
    public ControllerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ControllerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.uibase_controller_webview, this);
        tvComplete = findViewById(R.id.uibase_controller_webview_complete);
        tvUrl = findViewById(R.id.uibase_controller_webview_url);
        ivRefresh = findViewById(R.id.uibase_controller_webview_refresh);
        mWebView = findViewById(R.id.uibase_controller_webview_main);
        ivBack = findViewById(R.id.uibase_controller_webview_opt_back);
        ivForward = findViewById(R.id.uibase_controller_webview_opt_forward);

        // JavaScript is enabled and the client installed before any click handler can load a page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        initWebView();

        tvComplete.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // History is cleared before the listener runs, so a later back click finds nothing to
            // return to.
            mWebView.clearHistory();
            if (mOnOptListener != null) {
                mOnOptListener.onComplete();
            }
        });

        ivRefresh.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            mWebView.reload();
        });
        ivBack.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // Both arrows also check history at click time, because their enabled state is
            // refreshed only in onPageFinished and resetUrl.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
        });
        ivForward.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
        });
    }

    private void initWebView() {
        mWebView.setWebViewClient(new BJWebViewImpl.BJWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The prefix match is case-sensitive, so a link beginning HTTP: takes the intent
                // path. The URL label is updated only here, never by resetUrl.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    view.loadUrl(url);
                    VdsAgent.loadUrl((View) view, url);
                    tvUrl.setText(url);
                    return false;
                }
                try {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent); // 尝试用第三方应用打开非 http(s) 链接
                    return true;
                } catch (Exception e) { // 防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Sets each arrow's enabled state from the finished page's history; resetUrl
                // disables both arrows until this runs.
                ivBack.setEnabled(mWebView.canGoBack());
                ivForward.setEnabled(mWebView.canGoForward());
            }
        });
    }

    public void resetUrl(String url) {
        // Clears history, cache and form data and disables both arrows before the load, so arrow
        // state waits for onPageFinished on the new page.
        mWebView.clearHistory();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        ivBack.setEnabled(false);
        ivForward.setEnabled(false);
        mWebView.loadUrl(url);
        VdsAgent.loadUrl((View) mWebView, url);
    }

    /**
     * Replaces any earlier listener; passing null turns the complete callback off, because the
     * click checks for null.
     */
    public void setOnOptListener(IOnOptListener listener) {
        mOnOptListener = listener;
    }

    /**
     * Single callback, fired after the complete button has cleared the web view's history.
     */
    public interface IOnOptListener {
        void onComplete();
    }
}
