/*
 * The custom cash amount dialog: the user types an amount and confirms; onConfirm gets the dialog
 * and the amount (0 when the text is not a number), and the caller checks it. Cancel closes.
 */
package com.baijiayun.liveshow.ui.toolbox.reward.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.baijiayun.liveshow.ui.R

class CustomCashDialog(context: Context, private val onConfirm: (CustomCashDialog, Float) -> Unit) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bjy_show_dialog_custom_cash)
        val etCash = findViewById<EditText>(R.id.et_custom_cash)
        findViewById<TextView>(R.id.tv_custom_cash_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_custom_cash_confirm).setOnClickListener {
            onConfirm(this, etCash.text.toString().trim().toFloatOrNull() ?: 0f)
        }
    }
}
