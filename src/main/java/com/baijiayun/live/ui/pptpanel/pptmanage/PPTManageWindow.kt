/*
 * The slide management panel of the pad room: the files picked for upload (documents, animated
 * documents, homework), one line each with its type, and a close button that hides the panel
 * through routerViewModel.actionShowPPTManager.
 */
package com.baijiayun.live.ui.pptpanel.pptmanage

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.base.BaseUIConstant
import java.io.File

class PPTManageWindow : BasePadFragment() {
    override fun getLayoutId() = R.layout.bjy_pad_ppt_manage
    /** The uploaded files, by path, with their upload type. */
    val uploads = LinkedHashMap<String, BaseUIConstant.UploadType>()

    override fun init(view: View) {
        view.findViewById<View>(R.id.bjy_pad_ppt_manage_close).setOnClickListener {
            routerViewModel.actionShowPPTManager.value = false
        }
        showUploads()
    }

    fun onUpload(filePathMap: Map<BaseUIConstant.UploadType, String>) {
        filePathMap.forEach { (type, path) -> uploads[path] = type }
        showUploads()
    }

    private fun showUploads() {
        val list = view?.findViewById<LinearLayout>(R.id.bjy_pad_ppt_manage_list) ?: return
        list.removeAllViews()
        uploads.forEach { (path, type) -> list.addView(TextView(requireContext()).apply { text = "${File(path).name} ($type)" }) }
    }

    override fun onDestroy() {
        uploads.clear()
        super.onDestroy()
    }
}
