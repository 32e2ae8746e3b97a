/*
 * Stand-in for the GrowingIO analytics hook. The real SDK records each hooked call for analytics;
 * the project's code calls these right after doing the real work itself, so here every method
 * records nothing and changes nothing.
 */
package com.growingio.android.sdk.autoburry;

/**
 * Every argument is typed as Object and none is read, so callers compile without the analytics
 * SDK's own classes and nothing is collected.
 */
public final class VdsAgent {

    private VdsAgent() {
    }

    public static void lambdaOnClick(Object view) {
    }

    public static void lambdaOnDialogClick(Object dialog, int which) {
    }

    public static void lambdaOnCheckedChangedCompoundButton(Object button, boolean checked) {
    }

    public static void onClick(Object listener, Object view) {
    }

    public static void onClick(Object listener, Object dialog, int which) {
    }

    public static void onSetViewVisibility(Object view, int visibility) {
    }

    public static void showDialog(Object dialog) {
    }

    public static void showDialogFragment(Object fragment, Object manager, String tag) {
    }

    public static void showAsDropDown(Object popup, Object anchor, int xOff, int yOff) {
    }

    public static void loadUrl(Object webView, String url) {
    }

    public static void setWebChromeClient(Object webView, Object client) {
    }

    public static void onProgressChangedStart(Object seekBar, int progress) {
    }

    public static void onProgressChangedEnd(Object seekBar, int progress) {
    }

    public static void onFragmentResume(Object fragment) {
    }

    public static void onFragmentPause(Object fragment) {
    }

    public static void onFragmentHiddenChanged(Object fragment, boolean hidden) {
    }

    public static void setFragmentUserVisibleHint(Object fragment, boolean visible) {
    }

    public static void onFragmentShow(Object transaction, Object fragment, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, Object fragment, String tag, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, Object result) {
    }

    public static void onFragmentTransactionAdd(Object transaction, int containerId, Object fragment, String tag, Object result) {
    }

    public static void onFragmentTransactionReplace(Object transaction, int containerId, Object fragment, Object result) {
    }
}
