/*
 * Binds the error screen's four views to an ErrorViewModel and an ErrorFragment. Setting either
 * variable, or a change in any of the model's four observed LiveData, marks the binding dirty and
 * asks for a rebind. executeBindings then clears the flag, reads each LiveData (null becomes an
 * empty string), writes the texts, and lets the fragment, if one is set, decide each button's
 * visibility from its text. The click listeners are set once and read the fragment only when
 * clicked.
 */
package com.baijiayun.liveuibase.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.baijiayun.liveuibase.BR;
import com.baijiayun.liveuibase.R;
import com.baijiayun.liveuibase.ascamera.error.ErrorFragment;
import com.baijiayun.liveuibase.ascamera.error.ErrorViewModel;

/**
 * Binding of uibase_fragment_error (written as the binding compiler writes one): the texts come
 * from errorModel's LiveData, each button is shown when errorFragment.checkVisibility passes its
 * text, and the buttons call errorFragment.onPositive / onNegative.
 */
public class UibaseFragmentErrorBinding extends ViewDataBinding {
    /**
     * Each id's number here is the slot that mapBindings fills in the bindings array, and the
     * constructor casts those same slots 1 to 5, so an id and its cast must change together.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.base_error_main_container, 1);
        sViewsWithIds.put(R.id.base_error_title_tv, 2);
        sViewsWithIds.put(R.id.base_error_content_tv, 3);
        sViewsWithIds.put(R.id.base_error_positive_btn, 4);
        sViewsWithIds.put(R.id.base_error_negative_btn, 5);
    }

    public final ConstraintLayout baseErrorMainContainer;
    public final TextView baseErrorTitleTv;
    public final TextView baseErrorContentTv;
    public final Button baseErrorPositiveBtn;
    public final Button baseErrorNegativeBtn;
    @Nullable
    protected ErrorViewModel mErrorModel;
    @Nullable
    protected ErrorFragment mErrorFragment;
    private boolean mDirty;

    public UibaseFragmentErrorBinding(DataBindingComponent bindingComponent, View root) {
        // 6 is the length of the bindings array, one more than the highest slot in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    private UibaseFragmentErrorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 is how many local fields can be observed: the four LiveData registered under ids 0 to
        // 3 in executeBindings.
        super(bindingComponent, root, 4);
        baseErrorMainContainer = (ConstraintLayout) bindings[1];
        baseErrorTitleTv = (TextView) bindings[2];
        baseErrorContentTv = (TextView) bindings[3];
        baseErrorPositiveBtn = (Button) bindings[4];
        baseErrorNegativeBtn = (Button) bindings[5];
        // The fragment is read at click time, so a click before setErrorFragment does nothing, and
        // a later setter takes effect without new listeners.
        baseErrorPositiveBtn.setOnClickListener(v -> {
            if (mErrorFragment != null) mErrorFragment.onPositive();
        });
        baseErrorNegativeBtn.setOnClickListener(v -> {
            if (mErrorFragment != null) mErrorFragment.onNegative();
        });
        root.setTag(null);
        setRootTag(root);
        // The first pass runs even if no variable is ever set; with a null model every text is
        // empty.
        invalidateAll();
    }

    @Nullable
    public ErrorViewModel getErrorModel() {
        return mErrorModel;
    }

    @Nullable
    public ErrorFragment getErrorFragment() {
        return mErrorFragment;
    }

    public void setErrorModel(@Nullable ErrorViewModel errorModel) {
        mErrorModel = errorModel;
        notifyPropertyChanged(BR.errorModel);
        invalidateAll();
    }

    public void setErrorFragment(@Nullable ErrorFragment errorFragment) {
        mErrorFragment = errorFragment;
        notifyPropertyChanged(BR.errorFragment);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // An unknown id returns false so the caller knows the variable was not taken; a value of
        // the wrong type throws ClassCastException here.
        if (variableId == BR.errorModel) {
            setErrorModel((ErrorViewModel) variable);
        } else if (variableId == BR.errorFragment) {
            setErrorFragment((ErrorFragment) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirty;
        }
    }

    /** Any of the four observed LiveData changed. */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            mDirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // The flag is cleared before the reads, so a LiveData change during this pass marks the
        // binding dirty again and gets its own pass.
        synchronized (this) {
            mDirty = false;
        }
        ErrorViewModel model = mErrorModel;
        String title = model == null ? "" : observe(0, model.getTitle());
        String content = model == null ? "" : observe(1, model.getContent());
        String positive = model == null ? "" : observe(2, model.getPositiveText());
        String negative = model == null ? "" : observe(3, model.getNegativeText());
        baseErrorTitleTv.setText(title);
        baseErrorContentTv.setText(content);
        baseErrorPositiveBtn.setText(positive);
        baseErrorNegativeBtn.setText(negative);
        // Without a fragment the buttons keep their visibility; with one, checkVisibility gets the
        // null-free text, e.g. an unset negative text arrives as "".
        if (mErrorFragment != null) {
            baseErrorPositiveBtn.setVisibility(mErrorFragment.checkVisibility(positive));
            baseErrorNegativeBtn.setVisibility(mErrorFragment.checkVisibility(negative));
        }
    }

    /**
     * Registering here routes the LiveData's changes to onFieldChange; re-registering each pass
     * follows the current model.
     */
    private String observe(int localFieldId, LiveData<String> liveData) {
        updateLiveDataRegistration(localFieldId, liveData);
        String value = liveData.getValue();
        return value == null ? "" : value;
    }
}
