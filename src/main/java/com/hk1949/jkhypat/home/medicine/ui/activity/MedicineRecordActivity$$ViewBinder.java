/*
 * Finds the title bar and the web view that MedicineRecordActivity declares, casts each into its
 * field, and returns an unbinder that later nulls both fields. Each id must be present in the
 * source layout, or findRequiredView fails naming the quoted field.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;

public class MedicineRecordActivity$$ViewBinder<T extends MedicineRecordActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    // The web view's layout id is web_record, while the field it fills is mWebview.
    view = finder.findRequiredView(source, R.id.web_record, "field 'mWebview'");
    target.mWebview = finder.castView(view, R.id.web_record, "field 'mWebview'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MedicineRecordActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Throws on a second call, because target is set to null after the first call.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.mWebview = null;
    }
  }
}
