/*
 * Hosts the evaluation web page full screen in a dialog and tells the presenter how it ended. init
 * asks the presenter for the address and loads it, or shows a toast and dismisses when there is
 * none. The page runs with this fragment bridged in as the script object app. A flag set by the
 * page's close, the close button and cancel decides whether onDismiss runs the presenter's
 * callback, so a dismissal by any other path stays silent.
 */
package com.baijiayun.liveuibase.toolbox.evaluation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.baijiayun.livebase.base.BaseDialogFragment;
import com.baijiayun.livebase.base.BaseView;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.widgets.view.webview.BJWebViewImpl;
import com.baijiayun.liveuibase.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * The class evaluation page in a dialog. The page is told of the class end message once it has
 * loaded, and closes the dialog through the script bridge (app.close()); closing by the page or
 * the user runs the presenter's dismiss callback (an evaluation the screen replaces does not).
 */
public class EvaDialogFragment extends BaseDialogFragment implements BaseView<EvaDialogPresenter> {
    private EvaDialogPresenter presenter;
    private LPJsonModel classEndMessage;
    private BJWebViewImpl webView;
    /**
     * Set only by the three user paths. Dismissals without it, such as the one when no address
     * exists, skip the callback.
     */
    private boolean closedByUser;

    @Override
    public void setPresenter(EvaDialogPresenter presenter) {
        this.presenter = presenter;
        // The presenter is also handed to the base class.
        setBasePresenter(presenter);
    }

    /** The message the page receives when it has loaded. */
    public void onClassEnd(LPJsonModel classEndMessage) {
        // The message is only stored here. The page receives it on a later progress event at 100,
        // so it must be set before loading finishes to be delivered.
        this.classEndMessage = classEndMessage;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bjy_base_fragment_dlg_webview;
    }

    @Override
    protected boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        windowParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        title(getString(R.string.gcdialogs_evaluation_title));
        ProgressBar progressBar = contentView.findViewById(R.id.pb_webview);
        webView = contentView.findViewById(R.id.webview);
        // Exposes this object's @JavascriptInterface methods to the page under the name app.
        webView.enableJavaScript(this, "app");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The progress bar stays visible while loading and hides once progress reaches
                // 100.
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                if (newProgress == 100 && classEndMessage != null) {
                    // The data goes into the script as the call's argument. The window.onClassEnd
                    // check keeps pages without that function from failing.
                    view.evaluateJavascript("window.onClassEnd && window.onClassEnd(" + classEndMessage.data + ")", null);
                }
            }
        });
        // The presenter needs its live room set by now, because the address is read from it.
        String url = presenter.getEvaluationUrl();
        if (url == null) {
            showToast(getString(R.string.gcdialogs_evaluation_none));
            // With no address, the dialog closes without setting the flag, so the presenter's
            // dismiss callback does not run.
            dismissAllowingStateLoss();
            return;
        }
        webView.loadUrl(url);
    }

    /** Called by the page when the evaluation is submitted or skipped. */
    @JavascriptInterface
    public void close() {
        closedByUser = true;
        // Bridge calls may arrive off the main thread, so the dismissal is posted to the content
        // view.
        contentView.post(this::dismissAllowingStateLoss);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.livebase_dialog_close).setOnClickListener(v -> {
            closedByUser = true;
            dismissAllowingStateLoss();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A back press cancels the dialog; a touch outside never does, since
        // isCanceledOnTouchOutside returns false.
        closedByUser = true;
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The presenter check covers the case where setPresenter was never called.
        if (closedByUser && presenter != null) presenter.onDialogDismissed();
    }

    @Override
    public void onDestroyView() {
        // The web view is destroyed before the base class tears down the view.
        if (webView != null) webView.destroy();
        super.onDestroyView();
    }
}
