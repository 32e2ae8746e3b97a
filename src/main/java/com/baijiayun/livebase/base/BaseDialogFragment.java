package com.baijiayun.livebase.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.baijiayun.bjyutils.query.QueryPlus;
import com.baijiayun.livebase.R;
import com.baijiayun.livebase.utils.ThemeDataUtil;

/**
 * A dialog fragment with a title bar (title and close) above the content inflated from
 * getLayoutId. init runs once the content exists; contentView is the content's root and $ queries
 * it. setWindowParams shapes the window each time the dialog starts. A presenter given to
 * setBasePresenter is unsubscribed and destroyed with the dialog.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected View contentView;
    protected QueryPlus $;
    /** The context the fragment was attached to. */
    protected Context contextReference;
    private View rootView;
    private View titleBar;
    private TextView titleView;
    private boolean editable = true;
    private BasePresenter basePresenter;

    protected abstract int getLayoutId();

    protected abstract void init(Bundle savedInstanceState, Bundle arguments);

    /** Whether a touch outside the window closes it. */
    protected boolean isCanceledOnTouchOutside() {
        return true;
    }

    /** Whether the back key closes the dialog. */
    protected boolean isCanceled() {
        return true;
    }

    /** Shapes the window: size wrapping the content, centred, unless a subclass says otherwise. */
    protected void setWindowParams(WindowManager.LayoutParams windowParams) {
        windowParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        contextReference = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.LiveBaseDialogFragment);
        setCancelable(isCanceled());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.livebase_dialog_fragment_base, container, false);
        rootView.setBackground(ThemeDataUtil.getCommonWindowBg(inflater.getContext()));
        titleBar = rootView.findViewById(R.id.livebase_dialog_title_bar);
        titleView = rootView.findViewById(R.id.livebase_dialog_title);
        rootView.findViewById(R.id.livebase_dialog_close).setOnClickListener(v -> dismissAllowingStateLoss());
        FrameLayout content = rootView.findViewById(R.id.livebase_dialog_content);
        contentView = inflater.inflate(getLayoutId(), content, false);
        content.addView(contentView);
        $ = QueryPlus.with(contentView);
        init(savedInstanceState, getArguments());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        WindowManager.LayoutParams params = window.getAttributes();
        setWindowParams(params);
        window.setAttributes(params);
        if (!editable) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected void hideTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    protected void title(String title) {
        titleView.setText(title);
        titleBar.setVisibility(View.VISIBLE);
    }

    /** A dialog that is not editable never brings up the soft keyboard. */
    protected void editable(boolean editable) {
        this.editable = editable;
    }

    /** The colour behind the title bar and the content. */
    protected void contentBackgroundColor(int color) {
        rootView.setBackgroundColor(color);
    }

    protected void showToast(String message) {
        if (contextReference != null && message != null && !message.isEmpty()) {
            Toast.makeText(contextReference.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    protected void setBasePresenter(BasePresenter presenter) {
        this.basePresenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (basePresenter != null) {
            basePresenter.unSubscribe();
            basePresenter.destroy();
            basePresenter = null;
        }
    }
}
