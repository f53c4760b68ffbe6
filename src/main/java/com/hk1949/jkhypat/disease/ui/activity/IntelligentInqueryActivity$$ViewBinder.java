/*
 * Binds the inquiry screen's three selectable images and its inquiry button to the activity's
 * fields. Clicks on the three images go through debouncing listeners to the activity's single
 * onClick method. The returned unbinder keeps its own references to the three clicked views, so it
 * can detach their listeners after it has nulled the fields on the target. Unbinding works only
 * once; a second call throws.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;

public class IntelligentInqueryActivity$$ViewBinder<T extends IntelligentInqueryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first so that each view that gets a click listener can be recorded
    // on it as it is bound.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string appears in the error raised when the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.iv_male, "field 'ivMale' and method 'onClick'");
    target.ivMale = finder.castView(view, R.id.iv_male, "field 'ivMale'");
    // The unbinder holds this view separately because unbind detaches the listener through it, not
    // through the target's field.
    unbinder.viewMale = view;
    // The debouncing listener suppresses a rapid repeat click before forwarding it to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_children, "field 'ivChildren' and method 'onClick'");
    target.ivChildren = finder.castView(view, R.id.iv_children, "field 'ivChildren'");
    unbinder.viewChildren = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.iv_female, "field 'ivFemale' and method 'onClick'");
    target.ivFemale = finder.castView(view, R.id.iv_female, "field 'ivFemale'");
    unbinder.viewFemale = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The button gets a field but no listener here; the activity sets its own click listener in
    // onCreate.
    view = finder.findRequiredView(source, R.id.btn_inquery, "field 'btnInquery'");
    target.btnInquery = finder.castView(view, R.id.btn_inquery, "field 'btnInquery'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends IntelligentInqueryActivity> implements Unbinder {
    private T target;

    View viewMale;

    View viewChildren;

    View viewFemale;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The null target marks bindings that are already cleared, so unbind runs only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      viewMale.setOnClickListener(null);
      target.ivMale = null;

      viewChildren.setOnClickListener(null);
      target.ivChildren = null;

      viewFemale.setOnClickListener(null);
      target.ivFemale = null;

      // The button needs no listener removal because this binder never set one.
      target.btnInquery = null;
    }
  }
}
