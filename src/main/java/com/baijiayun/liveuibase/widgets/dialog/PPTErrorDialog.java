/*
 * Builds a dialog with two texts and up to two labelled buttons. A Builder collects the texts,
 * labels and click callbacks, and create() inflates the layout, fills in the texts and wires the
 * buttons. A button is shown only when its label is non-empty. Clicking it calls its callback with
 * the dialog and the button constant, then dismisses the dialog.
 */
package com.baijiayun.liveuibase.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baijiayun.liveuibase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

public class PPTErrorDialog extends Dialog {
    /**
     * Private, so instances only come from Builder.create(), which fills in all the content.
     */
    private PPTErrorDialog(Context context) {
        super(context);
    }


    public static class Builder {
        private String descriptionText;
        private String suggestionText;
        private String negativeText;
        private String positiveText;

        /**
         * Both are DialogInterface.OnClickListener, reached through Dialog; either may be null,
         * and then its button gets no click handler here.
         */
        private OnClickListener onNegativeClickListener, onPositiveClickListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDescriptionText(String text) {
            this.descriptionText = text;
            return this;
        }

        public Builder setSuggestionText(String text) {
            this.suggestionText = text;
            return this;
        }

        public Builder setNegative(String text, OnClickListener listener) {
            this.negativeText = text;
            this.onNegativeClickListener = listener;
            return this;
        }

        public Builder setPositive(String text, OnClickListener listener) {
            this.positiveText = text;
            this.onPositiveClickListener = listener;
            return this;
        }

        /**
         * Each call inflates a fresh layout and returns a new dialog, so one Builder can create
         * several dialogs with the same settings; the context must provide the layout inflater
         * service.
         */
        public PPTErrorDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final PPTErrorDialog dialog = new PPTErrorDialog(context);
            View layout = inflater.inflate(R.layout.bjy_dialog_anim_ppt_overtime, null);
            dialog.addContentView(layout, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.anim_ppt_error_description)).setText(descriptionText);
            ((TextView) layout.findViewById(R.id.anim_ppt_error_suggestion)).setText(suggestionText);
            // A null or empty label removes the button entirely (GONE, not INVISIBLE), so a dialog
            // with no labels shows only the two texts.
            if (TextUtils.isEmpty(negativeText)) {
                View negativeButton = layout.findViewById(R.id.anim_ppt_error_negative_btn);
                negativeButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) negativeButton, View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.anim_ppt_error_negative_btn)).setText(negativeText);
                // With a label but no listener the button stays visible, but this code attaches
                // nothing to it, so tapping it does not close the dialog.
                if (onNegativeClickListener != null) {
                    layout.findViewById(R.id.anim_ppt_error_negative_btn).setOnClickListener(view -> {
                        VdsAgent.lambdaOnClick(view);
                        // The callback runs before dismiss(), so it sees the dialog still showing;
                        // it receives BUTTON_NEGATIVE, which lets one listener serve both buttons.
                        onNegativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    });
                }
            }
            if (TextUtils.isEmpty(positiveText)) {
                View positiveButton = layout.findViewById(R.id.anim_ppt_error_positive_btn);
                positiveButton.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility((View) positiveButton, View.GONE);
            } else {
                ((TextView) layout.findViewById(R.id.anim_ppt_error_positive_btn)).setText(positiveText);
                if (onPositiveClickListener != null) {
                    layout.findViewById(R.id.anim_ppt_error_positive_btn).setOnClickListener(view -> {
                        VdsAgent.lambdaOnClick(view);
                        onPositiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        dialog.dismiss();
                    });
                }
            }
            dialog.setContentView(layout);
            // Clearing the window background leaves only the inflated layout's own drawing visible
            // around the wrap-content content.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog;
        }
    }

}
