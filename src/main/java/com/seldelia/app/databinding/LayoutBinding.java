/*
 * Gives each binding the ViewDataBinding base with nothing bound: the constructor passes no
 * binding component, the root view and zero observed fields, and every data-binding hook reports
 * no work to do.
 */
package com.seldelia.app.databinding;

import android.view.View;
import androidx.databinding.ViewDataBinding;

/**
 * What the data-binding compiler would generate for a layout with no variables: the binding classes
 * here are written by hand (the build has no data-binding compiler) and only look up their views.
 */
public abstract class LayoutBinding extends ViewDataBinding {

    protected LayoutBinding(View root) {
        // The Object cast selects the base constructor that takes the binding component as an
        // Object, and passes null for it.
        super((Object) null, root, 0);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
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
}
