/*
 * Looks up five required views in the fragment's layout by id and casts each into the matching
 * fragment field. It returns an unbinder that later sets those same five fields back to null.
 */
package com.hk1949.jkhypat.device.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;

public class ReportFragment$$ViewBinder<T extends ReportFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup and keeps the target until unbind runs.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required: a missing id fails with the quoted field name in the message, and
    // castView then casts the view to the field's type.
    view = finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    target.layWebViewContainer = finder.castView(view, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    view = finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'");
    target.layPart1 = finder.castView(view, R.id.layPart1, "field 'layPart1'");
    view = finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'");
    target.tvReportDate = finder.castView(view, R.id.tvReportDate, "field 'tvReportDate'");
    view = finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'");
    target.ivSharedHead = finder.castView(view, R.id.ivSharedHead, "field 'ivSharedHead'");
    view = finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'");
    target.layLogo = finder.castView(view, R.id.layLogo, "field 'layLogo'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ReportFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the first call clears target after nulling the fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Being protected, this step can be overridden by a subclass of the unbinder to clear more
     * fields.
     */
    protected void unbind(T target) {
      target.layWebViewContainer = null;
      target.layPart1 = null;
      target.tvReportDate = null;
      target.ivSharedHead = null;
      target.layLogo = null;
    }
  }
}
