/*
 * Shows a quiz page in an embedded web view and passes quiz signals between the live room and that
 * page. The constructor gets the current user and room token from the presenter and records the
 * starting signal. It then builds the page URL from user, quiz and room values and loads it.
 * Signals are queued in signalList; each time a page finishes loading, every queued signal is
 * replayed into it as a JavaScript call. The page calls back through the "bjlapp" bridge to close
 * the window or submit an answer, and isDestroyed keeps web callbacks off the views after
 * teardown.
 */
package com.baijiayun.groupclassui.window.toolbox.quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.baijiayun.bjyutils.log.LPLogger;
import com.baijiayun.bjyutils.reactivex.RxUtils;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.window.InteractiveBaseWindow;
import com.baijiayun.livebase.context.LPConstants;
import com.baijiayun.livebase.models.LPJsonModel;
import com.baijiayun.livebase.models.imodels.IUserModel;
import com.baijiayun.livebase.widgets.dialog.CommonDialog;
import com.baijiayun.livebase.widgets.view.webview.BJWebViewImpl;
import com.baijiayun.livecore.LiveSDK;
import com.baijiayun.livecore.utils.CommonUtils;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import io.reactivex.disposables.CompositeDisposable;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class QuizWindow extends InteractiveBaseWindow implements QuizContract.View {

    private final static String WINDOW_NAME = "bjlapp";
    private static final String ARGS_TYPE = "1";

    private QuizContract.Presenter presenter;
    private List<LPJsonModel> signalList;
    private BJWebViewImpl mWebView;
    private Context context;
    private IUserModel currentUserInfo;
    private String quizId;
    private String roomId;
    private boolean isUrlLoaded;
    private CompositeDisposable disposables;
    private boolean isShow;
    private boolean isLoadFailed = false;
    private boolean isDestroyed = false;
    private String roomToken;
    private CommonDialog closeDialog;

    public QuizWindow(Context context, boolean isShow, LPJsonModel lpJsonModel) {
        super(context);
        this.context = context;
        this.isShow = isShow;
        isUrlLoaded = false;
        this.disposables = new CompositeDisposable();

        presenter = new QuizPresenter(this);
        setBasePresenter(presenter);
        // loadUrl reads currentUserInfo, which is only set in onGetCurrentUser, so the user must
        // be delivered before initView runs at the end of this constructor.
        presenter.getCurrentUser();

        // A null or empty token becomes "", so the URL encoding in loadUrl always gets a non-null
        // string.
        roomToken = TextUtils.isEmpty(presenter.getRoomToken()) ? "" : presenter.getRoomToken();

        setAllowTouch(true);
        if (signalList == null) {
            signalList = new ArrayList<>();
        } else {
            signalList.clear();
        }

        // This has to run after signalList exists, because onArrived appends to it. It also sets
        // quizId and roomId, which loadUrl puts into the URL.
        onArrived(lpJsonModel);

        initView();
    }

    protected void initView() {
        $.id(R.id.rl_close).clicked(v -> {
            showCloseDlg();
        });
        $.id(R.id.rl_refresh).clicked(v -> {
            ((WebView) $.id(R.id.base_webview).view()).reload();
        });
        initWebClient();
        loadUrl();
    }

    private void showCloseDlg() {
        closeDialog = new CommonDialog(context, CommonDialog.ChoiceMode.Double_Blue);
        closeDialog.setMainDisplayText(getString(R.string.quiz_dialog_close_tip))
                .setNegative(getString(R.string.bjysc_cancel), (dialog, which) -> dialog.dismiss())
                .setPositive(getString(R.string.bjy_base_browser_close_btn_close), (dialog, which) -> {
                    dialog.dismiss();
                    if (presenter != null) {
                        // Closing goes through the presenter with the same isShow flag that the
                        // page's close bridge uses.
                        presenter.dismissDlg(isShow);
                    }
                })
                .show();
    }

    private void initWebClient() {
        mWebView = (BJWebViewImpl) $.id(R.id.base_webview).view();

        mWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.bjysc_light_gray));
        // Registers this window under "bjlapp" so the page can call close and sendMessage; callJs
        // addresses the page's receiver by the same name.
        mWebView.enableJavaScript(this, WINDOW_NAME);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // Web callbacks can still arrive after onDestroy, when the progress bar must no
                // longer be touched.
                if (isDestroyed) {
                    return;
                }
                ((ProgressBar) QuizWindow.this.$.id(R.id.pb_web_view_quiz).view()).setProgress(newProgress);
                super.onProgressChanged(webView, newProgress);
            }
        });
        mWebView.setWebViewClient(new BJWebViewImpl.BJWebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                if (isDestroyed) {
                    return;
                }
                QuizWindow.this.$.id(R.id.pb_web_view_quiz).visible();
                setCloseBtnStatus(isShow);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                if (isDestroyed) {
                    return;
                }
                // isUrlLoaded stays true from the first finished load on, and from then
                // onEndArrived pushes end signals straight to the page.
                isUrlLoaded = true;
                $.id(R.id.pb_web_view_quiz).gone();
                // After a failed load the error handler has already set the buttons, so they are
                // left alone here. Clearing the flag makes the next load start clean.
                if (!isLoadFailed) {
                    setCloseBtnStatus(isShow);
                }
                isLoadFailed = false;
                callJsInQueue();
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (!webResourceRequest.isForMainFrame())
                    return;
                // Errors with code -11 are ignored: the progress bar keeps showing and the load is
                // not marked as failed.
                if (webResourceError.getErrorCode() != -11) {
                    $.id(R.id.pb_web_view_quiz).gone();
                    setCloseBtnStatus(isShow);
                    $.id(R.id.rl_refresh).visible();
                    isLoadFailed = true;
                }
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                if (i != -11) {
                    $.id(R.id.pb_web_view_quiz).gone();
                    setCloseBtnStatus(isShow);
                    $.id(R.id.rl_refresh).visible();
                    isLoadFailed = true;
                }
            }
        });
    }

    /**
     * The close button's visibility follows isShow, while refresh is hidden in both cases; nothing
     * changes while there is no presenter.
     */
    public void setCloseBtnStatus(boolean isShow) {
        if (presenter == null) {
            return;
        }
        $.id(R.id.rl_close).visibility(isShow ? View.VISIBLE : View.INVISIBLE);
        $.id(R.id.rl_refresh).visibility(View.INVISIBLE);
    }

    private void loadUrl() {
        try {
            // If encoding throws, the token goes into the URL unencoded.
            roomToken = URLEncoder.encode(roomToken, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The host is picked by deploy type. The result looks like host +
        // "m/quiz/student?userNumber=7&userName=...&quizId=...&roomId=...&token=...&argType=1&userGroup=...&skin=dark".
        // Only userName and token are encoded; quizId and roomId go in as they are and are "" when
        // the signal lacked them.
        final String url = LPConstants.HOSTS_WEB[LiveSDK.getDeployType().getType()].concat("m/quiz/student").concat("?")
                .concat("userNumber=" + currentUserInfo.getNumber())
                .concat("&userName=" + CommonUtils.encodeUTF8(currentUserInfo.getName()))
                .concat("&quizId=" + quizId)
                .concat("&roomId=" + roomId)
                .concat("&token=" + roomToken)
                .concat("&argType=" + ARGS_TYPE)
                .concat("&userGroup=" + currentUserInfo.getGroup())
                .concat("&skin=dark");
        LPLogger.i(getClass().getSimpleName() + " : " + url);
        WebView webView = (WebView) $.id(R.id.base_webview).view();
        webView.loadUrl(url);
    }

    @Override
    public void setPresenter(QuizContract.Presenter presenter) {

    }

    @Override
    protected View onCreateView(Context context) {
        return View.inflate(context, R.layout.bjy_group_window_quiz, null);
    }

    @Override
    public void onArrived(LPJsonModel lpJsonModel) {
        lpJsonModel.data.get("message_type").getAsString();
        // A missing key gives "", so the URL carries an empty value instead of failing on a null
        // lookup.
        if (!lpJsonModel.data.has("quiz_id")) {
            quizId = "";
        } else {
            quizId = lpJsonModel.data.get("quiz_id").getAsString();
        }
        if (!lpJsonModel.data.has("class_id")) {
            roomId = "";
        } else {
            roomId = lpJsonModel.data.get("class_id").getAsString();
        }
        signalList.add(lpJsonModel);
    }

    @Override
    public void onEndArrived(LPJsonModel lpJsonModel) {
        // Only "quiz_end" signals are taken. Each is queued so that a later load or reload replays
        // it, and it is also sent at once if a page has already loaded.
        String messageType = lpJsonModel.data.get("message_type").getAsString();
        if (!"quiz_end".equals(messageType)) {
            return;
        }
        signalList.add(lpJsonModel);
        if (isUrlLoaded) {
            callJs(lpJsonModel.data.toString());
        }
    }

    @Override
    public void onGetCurrentUser(IUserModel userModel) {
        currentUserInfo = userModel;
    }

    /**
     * Signals are replayed in arrival order, so the starting signal from the constructor always
     * comes first.
     */
    private void callJsInQueue() {
        if (null != signalList && signalList.size() > 0) {
            for (LPJsonModel lpJsonModel : signalList) {
                callJs(lpJsonModel.data.toString());
            }
        }
    }

    @Override
    public void onDestroy() {
        // The web view is destroyed and the flag is set before the list is cleared, so no callback
        // can replay signals into a torn-down page.
        mWebView.destroy();
        if (closeDialog != null) {
            closeDialog.dismiss();
        }
        isDestroyed = true;
        if (signalList != null) {
            signalList.clear();
        }
        RxUtils.dispose(disposables);
        super.onDestroy();
    }

    @JavascriptInterface
    public void close() {
        // A close request from the page is dropped when the presenter reports no router.
        if (presenter.checkRouterNull()) {
            return;
        }
        presenter.dismissDlg(isShow);
    }

    @JavascriptInterface
    public void sendMessage(String answer) {
        // Empty or null answers from the page are not submitted.
        if (TextUtils.isEmpty(answer)) {
            return;
        }
        presenter.submitAnswer(answer);
    }

    private void callJs(String msg) {
        WebView displayView = (WebView) $.id(R.id.base_webview).view();
        // msg is JSON object text inserted as is, so {"message_type":"quiz_end"} becomes
        // javascript:bjlapp.receivedMessage({"message_type":"quiz_end"}) and the page receives an
        // object literal.
        displayView.loadUrl("javascript:bjlapp.receivedMessage(".concat(msg).concat(")"));
    }
}
