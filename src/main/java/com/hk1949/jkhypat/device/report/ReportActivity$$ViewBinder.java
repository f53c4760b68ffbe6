/*
 * Looks up each required view of a ReportActivity by resource id, casts it to the type of its
 * field and stores it there, and returns an unbinder that later nulls those same fields. Finder
 * uses the description string passed with each lookup when a view is missing or has the wrong
 * type.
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

public class ReportActivity$$ViewBinder<T extends ReportActivity> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    target.layWebViewContainer = (ViewGroup) finder.castView(view, R.id.layWebViewContainer, "field 'layWebViewContainer'");
    view = finder.findRequiredView(source, R.id.layPart1, "field 'layPart1'");
    target.layPart1 = (ViewGroup) finder.castView(view, R.id.layPart1, "field 'layPart1'");
    view = finder.findRequiredView(source, R.id.tvReportDate, "field 'tvReportDate'");
    target.tvReportDate = (TextView) finder.castView(view, R.id.tvReportDate, "field 'tvReportDate'");
    view = finder.findRequiredView(source, R.id.ivSharedHead, "field 'ivSharedHead'");
    target.ivSharedHead = (ImageView) finder.castView(view, R.id.ivSharedHead, "field 'ivSharedHead'");
    view = finder.findRequiredView(source, R.id.layLogo, "field 'layLogo'");
    target.layLogo = (ViewGroup) finder.castView(view, R.id.layLogo, "field 'layLogo'");
    view = finder.findRequiredView(source, R.id.rootView, "field 'rootView'");
    // rootView is stored without a cast because its field is declared as a plain View.
    target.rootView = view;
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the bound activity until unbind runs once. Clearing the reference afterwards lets a
   * second call be detected.
   */
  protected static class InnerUnbinder<T extends ReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * The first call clears the fields and drops the target. Any later call throws
     * IllegalStateException instead of touching a released activity.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls exactly the six fields that bind assigned, so no view references remain in the
     * activity after unbinding.
     */
    protected void unbind(T target) {
      target.layWebViewContainer = null;
      target.layPart1 = null;
      target.tvReportDate = null;
      target.ivSharedHead = null;
      target.layLogo = null;
      target.rootView = null;
    }
  }
}
