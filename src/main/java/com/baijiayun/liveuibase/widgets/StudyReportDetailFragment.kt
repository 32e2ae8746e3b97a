/*
 * Keeps the report's URL and number in the fragment arguments. newInstance writes them,
 * onViewCreated reads them, and updateReportUrl rewrites them so a recreated view loads the latest
 * report. The web view exists only between onViewCreated and onDestroyView, so the methods that
 * use it do nothing outside that span. The back button steps back through the page history first
 * and finishes the activity only when there is none left.
 */
package com.baijiayun.liveuibase.widgets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.baijiayun.groupclassui.R

/**
 * Shows one student's study report page in a web view, with an optional toolbar, and a button that
 * asks the listener for the report's blackboard pictures. updateReportUrl switches to another
 * report in the same view.
 */
class StudyReportDetailFragment : Fragment() {

    interface ShowBlackboardImageListener {
        fun requestImageAndShow(reportNo: String)
    }

    private var webView: WebView? = null
    private var reportUrl: String = ""
    private var reportNo: String = ""
    /**
     * Kept so a value set before the view exists is applied in onViewCreated.
     */
    private var isShowToolbar = true
    private var showImageListener: ShowBlackboardImageListener? = null

    fun setIsShowToolbar(show: Boolean) {
        isShowToolbar = show
        // Before the view exists, view is null and only the flag changes.
        view?.findViewById<View>(R.id.gcstudy_report_toolbar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    fun setShowImageListener(listener: ShowBlackboardImageListener?) {
        showImageListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.gcstudy_fragment_study_report_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // A missing key falls back to an empty string.
            reportUrl = it.getString(KEY_URL, "")
            reportNo = it.getString(KEY_REPORT_NO, "")
        }
        setIsShowToolbar(isShowToolbar)
        view.findViewById<View>(R.id.gcstudy_report_back).setOnClickListener { if (canGoBack()) goBack() else activity?.finish() }
        // The listener is read at click time, so it can be set or replaced after the view is
        // built; with none, the click does nothing.
        view.findViewById<View>(R.id.gcstudy_report_blackboard).setOnClickListener { showImageListener?.requestImageAndShow(reportNo) }
        webView = view.findViewById<WebView>(R.id.gcstudy_report_web).apply {
            webViewClient = WebViewClient()
            // The plain WebViewClient keeps followed links inside this view, which is the history
            // that canGoBack and goBack walk.
            settings.javaScriptEnabled = true
            loadUrl(reportUrl)
        }
    }

    fun updateReportUrl(url: String, reportNo: String) {
        reportUrl = url
        this.reportNo = reportNo
        // Replaces the arguments so a later onViewCreated reads this report, not the first one;
        // Fragment.setArguments throws once the fragment's state is saved.
        arguments = Bundle().apply {
            putString(KEY_URL, url)
            putString(KEY_REPORT_NO, reportNo)
        }
        // With no view yet, this loads nothing and the new URL waits for onViewCreated.
        webView?.loadUrl(url)
    }

    fun getReportUrl() = reportUrl

    fun canGoBack() = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }

    override fun onDestroyView() {
        // Destroyed with the view rather than the fragment; clearing the field makes later calls
        // skip the web view.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    companion object {
        private const val KEY_URL = "report_url"
        private const val KEY_REPORT_NO = "report_no"

        fun newInstance(reportUrl: String, reportNo: String) = StudyReportDetailFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_URL, reportUrl)
                putString(KEY_REPORT_NO, reportNo)
            }
        }
    }
}
