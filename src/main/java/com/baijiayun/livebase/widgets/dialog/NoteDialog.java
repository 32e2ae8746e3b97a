/*
 * A notice with a main text, an assistant line that is the label of a check box (or a plain line
 * when the box is hidden), and confirm/cancel buttons. The confirm listener gets the dialog and
 * the box's state (null when the box is hidden); the dialog closes after it.
 */
package com.baijiayun.livebase.widgets.dialog;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baijiayun.livebase.R;
import com.baijiayun.livebase.base.BaseDialogFragment;

public class NoteDialog extends BaseDialogFragment {

    public interface OnPositiveClickListener {
        void onPositiveClick(NoteDialog dialog, Boolean isChecked);
    }

    /**
     * These fields are set by the setters before the dialog shows and copied into the views by
     * init. Later changes reach the screen only through setText.
     */
    private String mainText, assistantText, positiveText, negativeText;
    private boolean hideNegativeButton, hideCheckBox, hideAssistantText;
    /**
     * Null keeps the layout's text colour.
     */
    private Integer positiveTextColor;
    private Drawable positiveBackground;
    /**
     * A value of 0 or less keeps the window size set by the base class.
     */
    private int width, height;
    private OnPositiveClickListener onPositiveClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.livebase_dialog_note;
    }

    @Override
    protected void init(Bundle savedInstanceState, Bundle arguments) {
        hideTitleBar();
        $.id(R.id.livebase_note_main_text).text(mainText);
        CheckBox checkBox = $.id(R.id.livebase_note_check_box).view();
        TextView assistant = $.id(R.id.livebase_note_assistant_text).view();
        assistant.setText(assistantText);
        // Tapping the label toggles the box, so the text works as part of the check box.
        assistant.setOnClickListener(v -> checkBox.toggle());
        // Either flag hides the box: without the assistant text the box would have no label.
        checkBox.setVisibility(hideCheckBox || hideAssistantText ? View.GONE : View.VISIBLE);
        assistant.setVisibility(hideAssistantText ? View.GONE : View.VISIBLE);
        TextView positive = $.id(R.id.livebase_note_positive).view();
        // A null text keeps the layout's own text.
        if (positiveText != null) positive.setText(positiveText);
        if (positiveTextColor != null) positive.setTextColor(positiveTextColor);
        if (positiveBackground != null) positive.setBackground(positiveBackground);
        positive.setOnClickListener(v -> {
            if (onPositiveClickListener != null) {
                // The listener gets null, not false, for a hidden box, so it can tell "not asked"
                // from "unchecked".
                onPositiveClickListener.onPositiveClick(this, checkBox.getVisibility() == View.VISIBLE ? checkBox.isChecked() : null);
            }
            // The listener may already have closed the dialog, so the fragment is dismissed only
            // while it is still added. The state-loss variant lets this run after the activity has
            // saved its state.
            if (isAdded()) dismissAllowingStateLoss();
        });
        TextView negative = $.id(R.id.livebase_note_negative).view();
        if (negativeText != null) negative.setText(negativeText);
        negative.setVisibility(hideNegativeButton ? View.GONE : View.VISIBLE);
        // Cancel only closes; no listener is told.
        negative.setOnClickListener(v -> dismissAllowingStateLoss());
    }

    @Override
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        // The base parameters are applied first, so only a positive width or height replaces them.
        super.setWindowParams(windowParams);
        if (width > 0) windowParams.width = width;
        if (height > 0) windowParams.height = height;
    }

    /** The confirm button's text, also while the dialog shows (a countdown rewrites it). */
    public void setText(String text) {
        positiveText = text;
        // $ is null before the views are built; init then applies the stored text.
        if ($ != null) $.id(R.id.livebase_note_positive).text(text);
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setAssistantText(String assistantText) {
        this.assistantText = assistantText;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setHideNegativeButton(boolean hide) {
        hideNegativeButton = hide;
    }

    public void setHideCheckBox(boolean hide) {
        hideCheckBox = hide;
    }

    public void setHideAssistantText(boolean hide) {
        hideAssistantText = hide;
    }

    public void setPositiveTextColor(int color) {
        positiveTextColor = color;
    }

    public void setPositiveBackgroundDrawable(Drawable drawable) {
        positiveBackground = drawable;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener listener) {
        onPositiveClickListener = listener;
    }
}
