/*
 * Binds and clears the single ButterKnife-injected view of SelfDiagnosisFragment. bind looks up
 * the required container view in the source, casts it into the target's field and returns an
 * InnerUnbinder that holds the target until unbind nulls that field again.
 */
package com.hk1949.jkhypat.id.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;

/**
 * ButterKnife ViewBinder
 *
 * @param <T> target
 */
public class SelfDiagnosisFragment$$ViewBinder<T extends SelfDiagnosisFragment> implements
        ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {

        InnerUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // <editor-fold desc="View 绑定处理">

        view = finder.findRequiredView(source, R.id.viewContainer, "field 'viewContainer'");
        // findRequiredView and castView both take the field description, which is the text used if
        // the lookup or the cast fails.
        target.viewContainer = (ViewGroup) finder.castView(view, R.id.viewContainer, "field 'viewContainer'");

        // </editor-fold>

        return unbinder;
    }

    /**
     * Subclasses can override this to return an unbinder that clears additional fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends SelfDiagnosisFragment>
            implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind finds the target already nulled and throws, so each binding can be
            // cleared only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            // <editor-fold desc="View 解绑处理">

            target.viewContainer = null;

            // </editor-fold>
        }
    }
}
