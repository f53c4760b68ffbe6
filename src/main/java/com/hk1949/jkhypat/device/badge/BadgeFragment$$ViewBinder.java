/*
 * Looks up five required views by id in the given source, casts each one to its field's type and
 * stores it in the fragment. It then returns an unbinder that clears those same five fields. bind
 * fills the fields, and the returned InnerUnbinder is the only path here that nulls them, which it
 * can do once.
 */
package com.hk1949.jkhypat.device.badge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;

public class BadgeFragment$$ViewBinder<T extends BadgeFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails for an id absent from the source, and the quoted field name only
        // labels that failure and any failed cast. Once bind returns, all five fields are
        // non-null.
        view = finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'");
        target.layWebViewContainer = (ViewGroup) finder.castView(view, R.id.layWebViewContainer, "field 'layWebViewContainer'");
        view = finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'");
        target.tvReportDate = (TextView) finder.castView(view, R.id.tvReportDate, "field 'tvReportDate'");
        view = finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'");
        target.ivSharedHead = (ImageView) finder.castView(view, R.id.ivSharedHead, "field 'ivSharedHead'");
        view = finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'");
        target.layPart1 = (ViewGroup) finder.castView(view, R.id.layPart1, "field 'layPart1'");
        view = finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'");
        target.layLogo = (ViewGroup) finder.castView(view, R.id.layLogo, "field 'layLogo'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends BadgeFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The stored target doubles as a used flag: a second unbind finds it null and throws
            // instead of touching the fragment again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.layWebViewContainer = null;
            target.tvReportDate = null;
            target.ivSharedHead = null;
            target.layPart1 = null;
            target.layLogo = null;
        }
    }
}
