/*
 * The report form: the user ticks one or more reasons (a message, or the room when no message is
 * given) and submits them; the hotline and e-mail of the room's operator are shown for other
 * ways to report. Submit stays off until a reason is ticked.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;

import java.util.ArrayList;
import java.util.List;

/**
 * setHotlineInfo must be called before the dialog is first created, because onCreate reads
 * telephone and email only once. The submit listener is read at click time, so it can be set at
 * any point.
 */
public class ReportDialog extends Dialog {

    public interface OnSubmitListener {
        void onSubmit(List<String> selectContent);
    }

    private final int width, height;
    private final List<CheckBox> reasons = new ArrayList<>();
    private OnSubmitListener submitListener;
    private String telephone, email;

    public ReportDialog(Context context, int width, int height) {
        super(context, R.style.BasicCommonDialog);
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bjy_base_dialog_report);
        // height 0 or below means wrap content; for example, 0 gives a window width by
        // WRAP_CONTENT.
        if (getWindow() != null) getWindow().setLayout(width, height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout reasonList = findViewById(R.id.bjy_base_report_reasons);
        TextView submit = findViewById(R.id.bjy_base_report_submit);
        // One checkbox per string in the reasons array, kept in array order.
        for (String reason : getContext().getResources().getStringArray(R.array.bjy_base_report_reasons)) {
            CheckBox box = new CheckBox(getContext());
            box.setText(reason);
            // Every toggle recomputes the selection, so submit is enabled exactly while at least
            // one box is checked.
            box.setOnCheckedChangeListener((v, checked) -> submit.setEnabled(!selected().isEmpty()));
            reasons.add(box);
            reasonList.addView(box);
        }
        submit.setEnabled(false);
        submit.setOnClickListener(v -> {
            // Submitting does not close the dialog; only cancel calls dismiss.
            if (submitListener != null) submitListener.onSubmit(selected());
        });
        findViewById(R.id.bjy_base_report_cancel).setOnClickListener(v -> dismiss());
        TextView hotline = findViewById(R.id.bjy_base_report_hotline);
        // A null or empty telephone or e-mail is shown as "--".
        hotline.setText(getContext().getString(R.string.bjy_base_report_hotline,
                TextUtils.isEmpty(telephone) ? "--" : telephone, TextUtils.isEmpty(email) ? "--" : email));
    }

    /**
     * The texts of the checked boxes, in array order. These are the strings onSubmit receives.
     */
    private List<String> selected() {
        List<String> chosen = new ArrayList<>();
        for (CheckBox box : reasons) if (box.isChecked()) chosen.add(box.getText().toString());
        return chosen;
    }

    public void setSubmitListener(OnSubmitListener listener) {
        submitListener = listener;
    }

    public void setHotlineInfo(String telephone, String email) {
        this.telephone = telephone;
        this.email = email;
    }
}
