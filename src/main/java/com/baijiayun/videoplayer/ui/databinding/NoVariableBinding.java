/*
 * What the data-binding compiler writes for a layout that declares no variables: nothing to
 * observe and nothing to execute. These bindings (here and in liveuibase) only hold their layout's views.
 */
package com.baijiayun.videoplayer.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class NoVariableBinding extends ViewDataBinding {

    protected NoVariableBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
