/*
 * Full-width input bar anchored at the bottom that streams text edits for a drawing text shape to
 * the router's DrawTextSend subject. Each change publishes the text before and after it. The send
 * button publishes a final map flagged end=true and clears the field. Attaching the view focuses
 * the field and raises the keyboard; detaching or sending hides it.
 */
package com.baijiayun.groupclassui.window.toolbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.baijiayun.bjyutils.widgets.SimpleTextWatcher;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.global.EventKey;

import java.util.HashMap;
import java.util.Map;

public class TextEditWindow extends ToolbarBaseWindow {

    private EditText editText;
    private TextWatcher textWatcher;
    /**
     * Full text captured just before the latest edit. It stays null until the first edit, so a
     * send before any typing carries a null beforeText.
     */
    private String beforeText;

    public TextEditWindow(Context context) {
        super(context);
        init();
    }

    @Override
    protected View onCreateView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.bjy_group_window_text_edit, null);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        view.setLayoutParams(layoutParams);
        return view;
    }

    private void init() {
        editText = (EditText) $.id(R.id.window_message_send_et).view();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                $.id(R.id.window_message_send_et).view().setFocusable(true);
                $.id(R.id.window_message_send_et).view().setFocusableInTouchMode(true);
                $.id(R.id.window_message_send_et).view().requestFocus();
                // The keyboard request is posted 100 ms later instead of made at once, so it runs
                // after attach has finished and the field holds focus.
                v.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        return;
                    }
                    imm.showSoftInput($.id(R.id.window_message_send_et).view(), 0);
                }, 100);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Returns early when there is no context or input method, leaving the keyboard as
                // it is.
                if (context == null) {
                    return;
                }
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm == null) {
                    return;
                }
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow($.id(R.id.window_message_send_et).view().getWindowToken(), 0);
                }
            }
        });
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the whole old text, not just the replaced range, so the receiver gets both
                // full versions. Typing c after ab sends beforeText ab and afterText abc.
                beforeText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Map<String, String> param = new HashMap<>();
                param.put("beforeText", beforeText);
                param.put("afterText", editText.getEditableText().toString());
                iRouter.getSubjectByKey(EventKey.DrawTextSend).onNext(param);
            }
        };
        editText.addTextChangedListener(textWatcher);
        $.id(R.id.window_message_send_btn).clicked(view -> {
            Map<String, String> param = new HashMap<>();
            param.put("beforeText", beforeText);
            param.put("afterText", editText.getEditableText().toString());
            // end=true marks the final send. The clearing that follows is not published, because
            // setEditText detaches the watcher.
            param.put("end", "true");
            iRouter.getSubjectByKey(EventKey.DrawTextSend).onNext(param);
            setEditText("");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow($.id(R.id.window_message_send_et).view().getWindowToken(), 0);

            }
        });
    }


    /**
     * Replaces the text without notifying the watcher, so text set from code sends no DrawTextSend
     * event, then moves the cursor to the end.
     */
    public void setEditText(String text) {
        editText.removeTextChangedListener(textWatcher);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(textWatcher);
    }

}
