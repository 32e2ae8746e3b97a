/*
 * A chat bubble: the quoted message (when there is one), the message text, and below a divider
 * the message's translation. A message's content carries its translation after the
 * "-@translate@-" mark; setMessage shows that part in the translation row. A long press asks the
 * listener for the message menu at the touch point. Besides selected, the bubble has a checked
 * state (attr state_checked) for its state-list background.
 */
package com.baijiayun.liveuibase.widgets.chat;

import android.content.Context;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baijiayun.bjyutils.kt.UtilsKt;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.liveuibase.R;

public class ChatMessageView extends LinearLayout {
    private static final String TRANSLATE_MARK = "-@translate@-";
    private static final int[] STATE_CHECKED = {R.attr.state_checked};
    private final TextView tvReference;
    private final TextView textView;
    private final View dividerLine;
    private final TextView tvTranslation;
    private IMessageModel messageModel;
    private IChatMessageListener listener;
    private boolean stateChecked;
    private boolean enableTranslation = true;
    private int touchX, touchY;

    public interface IChatMessageListener {
        /** Shows the menu of a message at the screen point x, y. */
        void showMenu(int x, int y, View view, IMessageModel model, boolean isImage);
    }

    public ChatMessageView(Context context) {
        this(context, null);
    }

    public ChatMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = UtilsKt.getDp(8);
        setPadding(padding, padding, padding, padding);
        tvReference = addText();
        tvReference.setAlpha(0.7f);
        tvReference.setVisibility(GONE);
        textView = addText();
        dividerLine = new View(context);
        LayoutParams lineParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(0, padding / 2, 0, padding / 2);
        addView(dividerLine, lineParams);
        tvTranslation = addText();
        setTranslationShown(false);
        textView.setOnLongClickListener(v -> {
            if (listener != null && messageModel != null) listener.showMenu(touchX, touchY, this, messageModel, false);
            return true;
        });
    }

    private TextView addText() {
        TextView text = new TextView(getContext());
        text.setTextSize(14);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return text;
    }

    private void setTranslationShown(boolean shown) {
        dividerLine.setVisibility(shown ? VISIBLE : GONE);
        tvTranslation.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Shows the text before the translate mark, and the translation after it when there is one. */
    public void setMessage(String content) {
        String[] parts = content == null ? new String[]{""} : content.split(TRANSLATE_MARK, 2);
        textView.setText(parts[0]);
        setTranslationShown(parts.length > 1);
        tvTranslation.setText(parts.length > 1 ? parts[1] : "");
    }

    public void setMessageModel(IMessageModel model) {
        messageModel = model;
    }

    public void setChatMessageListener(IChatMessageListener listener) {
        this.listener = listener;
    }

    /** Whether translateMessage shows the translating row while the translation is awaited. */
    public void enableTranslation(boolean enable) {
        enableTranslation = enable;
    }

    public boolean isTranslate() {
        return tvTranslation.getVisibility() == VISIBLE;
    }

    /** A translation was asked for: shows the translating row when enabled. */
    public void translateMessage() {
        if (!enableTranslation) return;
        tvTranslation.setText(R.string.bjy_base_chat_translating);
        setTranslationShown(true);
    }

    /** Hides the translation and drops it from the message, so it stays gone when shown again. */
    public void removeTranslate() {
        setTranslationShown(false);
        if (messageModel instanceof LPMessageModel) {
            LPMessageModel model = (LPMessageModel) messageModel;
            if (model.content != null) model.content = model.content.split(TRANSLATE_MARK)[0];
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getTvReference() {
        return tvReference;
    }

    public void addReferenceMessage() {
        tvReference.setVisibility(VISIBLE);
    }

    public void removeReference() {
        tvReference.setText("");
        tvReference.setVisibility(GONE);
    }

    /** Lines at least 1.4 times the text size high, the extra split above and below. */
    public LineHeightSpan getLineHeightSpan() {
        int height = Math.round(textView.getTextSize() * 1.4f);
        return (text, start, end, spanstartv, lineHeight, fm) -> {
            int extra = height - (fm.descent - fm.ascent);
            if (extra <= 0) return;
            fm.ascent -= extra - extra / 2;
            fm.descent += extra / 2;
            fm.top = Math.min(fm.top, fm.ascent);
            fm.bottom = Math.max(fm.bottom, fm.descent);
        };
    }

    public void setMessageColor(int color) {
        textView.setTextColor(color);
        tvReference.setTextColor(color);
        tvTranslation.setTextColor(color);
    }

    public void setDividerLineColor(int color) {
        dividerLine.setBackgroundColor(color);
    }

    public void setLinkTextColor(int color) {
        textView.setLinkTextColor(color);
    }

    public void setStateChecked(boolean checked) {
        if (stateChecked == checked) return;
        stateChecked = checked;
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (stateChecked) mergeDrawableStates(state, STATE_CHECKED);
        return state;
    }
}
