/*
 * Wraps an inflated text-entry view and reports every edit to an optional listener as a map
 * holding the text before and after the change. A send button reports the final text with an extra
 * end flag, then clears the field and hides the keyboard. The attach listener and setEditText both
 * write text with the watcher removed, so text the code itself sets never reaches the listener.
 * beforeText is the shared state that carries the text across detach and reattach.
 */
package com.baijiayun.liveuibase.widgets.toolbar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baijiayun.bjyutils.screen.DisplayUtils;
import com.baijiayun.bjyutils.widgets.SimpleTextWatcher;
import com.baijiayun.liveuibase.R;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.HashMap;

public class TextEditFrameLayout {
    /**
     * Holds the text before the latest edit, the text in the field when it detaches, or the text
     * last given to setEditText, and is written back into the field on every attach.
     */
    private String beforeText = "";
    private final TextWatcher textWatcher;
    private final View view;
    private final EditText editText;


    public TextEditFrameLayout(Context context, IOnTextChangeListener onTextChangeListener) {
        view = LayoutInflater.from(context).inflate(R.layout.uibase_text_edit_layout, null);
        editText = view.findViewById(R.id.base_message_send_et);
        LinearLayout btnSendMessage = view.findViewById(R.id.base_message_send_btn);
        btnSendMessage.setOnClickListener(view -> {
            VdsAgent.lambdaOnClick(view);
            // The send map repeats beforeText and the current text and adds end set to true. This
            // lets a listener tell a submit apart from per-keystroke updates, which never carry
            // that key.
            HashMap<String, String> point = new HashMap<>();
            point.put("beforeText", beforeText);
            point.put("afterText", editText.getEditableText().toString());
            point.put("end", "true");
            if (onTextChangeListener != null) {
                onTextChangeListener.OnTextChange(point);
            }
            // Clearing goes through setEditText so the clear is not reported as another edit.
            setEditText("");
            // Here view is the lambda parameter, the clicked button, not the inflated root field.
            DisplayUtils.hideKeyboard(view);
        });

        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();

                // The watcher is removed while beforeText is restored, so reattaching fires no
                // OnTextChange. For example, setEditText("abc") while detached makes the field
                // show abc on attach, with the cursor at 3, and reports nothing.
                editText.removeTextChangedListener(textWatcher);
                editText.setText(beforeText);
                editText.setSelection(editText.getText().length());
                editText.addTextChangedListener(textWatcher);

                editText.setSelection(editText.getText().length());
                // The keyboard request runs 100 ms after the attach callback instead of inside it.
                // If the InputMethodManager is null, the request is skipped.
                v.postDelayed(() -> {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm == null) {
                        return;
                    }
                    imm.showSoftInput(editText, 0);
                }, 100);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                beforeText = editText.getText().toString();
                if (context == null) {
                    return;
                }
                DisplayUtils.hideKeyboard(v);
            }
        });
        // Assigned after the attach listener is registered. That listener reads this field only
        // when the view attaches, and by then the constructor has finished.
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the text before each edit, so typing b after a gives beforeText a and
                // afterText ab in the following afterTextChanged call.
                beforeText = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                HashMap<String, String> point = new HashMap<>();
                point.put("beforeText", beforeText);
                point.put("afterText", editText.getEditableText().toString());
                if (onTextChangeListener != null) {
                    onTextChangeListener.OnTextChange(point);
                }
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    public void setEditText(String text) {
        // When the field is detached, only beforeText is stored, and the attach listener later
        // copies it into the field.
        if (editText.isAttachedToWindow()) {
            editText.removeTextChangedListener(textWatcher);
            editText.setText(text);
            editText.setSelection(editText.getText().length());
            editText.addTextChangedListener(textWatcher);
        }
        beforeText = text;
    }

    public View getView() {
        return view;
    }
    public interface IOnTextChangeListener {
        void OnTextChange(HashMap<String, String> model);
    }
}
