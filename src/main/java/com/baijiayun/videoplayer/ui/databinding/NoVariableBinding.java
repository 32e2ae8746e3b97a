/*
 * What the data-binding compiler writes for a layout that declares no variables: nothing to
 * observe and nothing to execute. The bindings of this package only hold their layout's views.
 */
package com.baijiayun.videoplayer.ui.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

abstract class NoVariableBinding extends ViewDataBinding {

    NoVariableBinding(Object bindingComponent, View root) {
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
