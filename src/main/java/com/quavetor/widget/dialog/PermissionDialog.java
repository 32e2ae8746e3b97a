/*
 * Modal dialog that shows caller-supplied explanation text with cancel and confirm buttons and
 * reports the choice through CallBack. Each button dismisses the dialog before it invokes its
 * callback.
 */
package com.quavetor.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.quavetor.R;

public class PermissionDialog extends Dialog {

  private TextView mPermissionContentView;
  private CallBack callBack;


  public PermissionDialog(@NonNull Activity context, String content, CallBack callBack) {
    super(context, R.style.BasicCommonDialog);
    setContentView(R.layout.permission_dialog);
    mPermissionContentView = findViewById(R.id.permission_content);
    Button mCancleBtn = findViewById(R.id.btn_cancel);
    Button mConfirmBtn = findViewById(R.id.btn_confirm);

    // Back presses and outside touches cannot close the dialog, so it ends only through a button
    // and exactly one callback runs.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    mCancleBtn.setOnClickListener(v -> {
      VdsAgent.lambdaOnClick(v);
      dismiss();
      if (callBack != null) callBack.cancel();
    });
    mConfirmBtn.setOnClickListener(v -> {
      VdsAgent.lambdaOnClick(v);
      dismiss();
      if (callBack != null) callBack.agree();
    });

    mPermissionContentView.setText(content);
  }

  public interface CallBack {
    void agree();

    void cancel();
  }
}
