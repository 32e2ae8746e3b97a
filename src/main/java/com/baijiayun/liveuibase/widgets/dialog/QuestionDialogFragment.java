/*
 * Shows a web page inside a non-cancelable full-screen dialog fragment and reports back when the
 * page closes itself. newInstance stores the page address in the arguments. onViewCreated then
 * configures the web view (scale, progress bar, error handling, a JavaScript bridge named app),
 * loads the page, and installs a layout listener that scrolls the content when the visible area
 * shrinks. The page calls app.close(isSubmit), which forwards the flag to the registered listener
 * and dismisses the dialog. show and dismiss are guarded, so repeated or late calls are ignored
 * instead of throwing.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.livebase.widgets.view.webview.BJWebViewImpl;
import com.baijiayun.liveuibase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 填答题Dialog
 */
public class QuestionDialogFragment extends DialogFragment {
    /**
     * Argument key; a missing value makes initView load an empty address.
     */
    public static final String BUNDLE_DATA_URL = "bundle_data_url";
    public OnSubmitQuestionListener onSubmitQuestionListener;

    private BJWebViewImpl webview;
    private ProgressBar progressBar;

    /**
     * Reference size in pixels; initView scales the page so that a box of this size fits the
     * screen.
     */
    private static final int DIALOG_WIDTH_PX = 350;
    private static final int DIALOG_HEIGHT_PX = 500;

    /**
     * Raw screen Y of the last touch on the web view, written by its touch listener and read by
     * the layout listener to decide how far to scroll.
     */
    private float downY;

    public QuestionDialogFragment() {
    }

    public static QuestionDialogFragment newInstance(String cUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_DATA_URL, cUrl);
        QuestionDialogFragment fragment = new QuestionDialogFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setOnSubmitQuestionListener(OnSubmitQuestionListener onSubmitQuestionListener) {
        this.onSubmitQuestionListener = onSubmitQuestionListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Neither back nor outside taps close the dialog, so it ends only through the page's close
        // call or dismiss().
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        return inflater.inflate(R.layout.bjy_base_fragment_dlg_webview, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BJYBaseDialogFullScreen);
    }

    /**
     * On every layout pass, compares the visible window frame with the root view's bottom. When
     * more than 150 px are hidden, it scrolls the view up so that the last touch point plus 80 px
     * sits at the visible bottom; for example, downY 900 and r.bottom 700 give a scroll of 280.
     * Otherwise it resets the scroll to 0.
     */
    private void keepAboveKeyboard(final View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //获取当前界面可视部分
            view.getWindowVisibleDisplayFrame(r);
            int screenHeight = view.getRootView().getBottom();
            int aGap = screenHeight - r.bottom;
            if (aGap > 150) {
                int scoller = (int) (downY + 80 - r.bottom);
                if (scoller > 0) {
                    view.scrollTo(0, scoller);
                } else {
                    view.scrollTo(0, 0);
                }
            } else {
                view.scrollTo(0, 0);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        keepAboveKeyboard(view);
    }

    private void initView(View view) {
        webview = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.pb_webview);
        // Returning false records the touch without consuming it, so the web view still handles
        // it.
        webview.setOnTouchListener((v, event) -> {
            downY = event.getRawY();
            return false;
        });
        String url = "";
        if (getArguments() != null) {
            url = getArguments().getString(BUNDLE_DATA_URL, "");
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        float density = dm.density;

        // Taking the smaller of the two ratios keeps both dimensions in view; for example, a
        // 1080x1920 screen gives min(3.84, 3.09) = 3.09, and times 80 on a phone that is 246,
        // passed as a percent to setInitialScale.
        float initialScale = Math.min((1.0f) * screenHeight / DIALOG_HEIGHT_PX, (1.0f) * screenWidth / DIALOG_WIDTH_PX);
        if (DisplayUtils.isPad(getContext())) {
            // Tablets use 78 when density is within 0.001 of 2 and 70 otherwise; the tolerance
            // avoids an exact float comparison.
            initialScale *= density - 2 > 0.001 || density - 2 < -0.001 ? 70 : 78;
        } else {
            initialScale *= 80;
        }

        WebSettings webSettings = webview.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webview.setInitialScale((int) initialScale);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Exposes Jsobj to page scripts under the name app, the only way the page can close the
        // dialog with a result.
        webview.enableJavaScript(new Jsobj(), "app");
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.setWebViewClient(new BJWebViewImpl.BJWebViewClient() {
            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (!webResourceRequest.isForMainFrame())
                    return;
                // On a main-frame load error the page is replaced by a blank one and the progress
                // bar is hidden, so no error page is left on screen; the dialog stays open.
                webview.loadUrl("about:blank");
                VdsAgent.loadUrl((View) webview, "about:blank");
                progressBar.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) progressBar, View.GONE);
            }
        });

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                VdsAgent.onProgressChangedStart(view, newProgress);
                super.onProgressChanged(view, newProgress);
                // The bar shows only while progress is between 1 and 99; both 0 and 100 hide it.
                if (newProgress > 0 && newProgress != 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility((View) progressBar, View.VISIBLE);
                    progressBar.setProgress(newProgress);
                } else {
                    progressBar.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility((View) progressBar, View.GONE);
                }
                VdsAgent.onProgressChangedEnd(view, newProgress);
            }
        };
        webview.setWebChromeClient(webChromeClient);
        VdsAgent.setWebChromeClient((WebView) webview, webChromeClient);
        webview.loadUrl(url);
        VdsAgent.loadUrl((View) webview, url);
    }

    @Override
    public void dismiss() {
        // Does nothing when no dialog exists or the fragment is not attached; an
        // IllegalStateException from the dismiss is only logged.
        if (getDialog() != null) {
            try {
                if (isAdded())
                    super.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void show(FragmentManager fragmentManager, String s) {
        // Skipped for a null manager, a dialog already showing, or a fragment already added, so
        // repeated calls do not add it twice.
        if (fragmentManager != null &&
                (getDialog() == null || !getDialog().isShowing())) {
            try {
                if (!isAdded()) {
                    super.show(fragmentManager, s);
                    VdsAgent.showDialogFragment(this, fragmentManager, s);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The web view is destroyed with the view, so a recreated view gets a new one from
        // initView.
        if (webview != null)
            webview.destroy();
    }

    public interface OnSubmitQuestionListener {
        void onSubmit(boolean isSubmit);
    }

    class Jsobj {
        @JavascriptInterface
        public void close(boolean isSubmit) {
            if (onSubmitQuestionListener != null)
                onSubmitQuestionListener.onSubmit(isSubmit);
            dismiss();
        }
    }
}
