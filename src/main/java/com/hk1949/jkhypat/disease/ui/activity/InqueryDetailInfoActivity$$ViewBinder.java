/*
 * Connects the six annotated view fields of the inquiry detail screen to the views in its layout,
 * and clears them again later. bind looks up each required view by its resource id through the
 * Finder, casts it to the field's type and stores it on the target. It then returns an
 * InnerUnbinder that holds the target. Calling unbind on that object nulls the same six fields and
 * drops its reference, so a second call throws IllegalStateException.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;

public class InqueryDetailInfoActivity$$ViewBinder<T extends InqueryDetailInfoActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted field name passed with each id is the description the Finder uses when a view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.tv_inquery_name, "field 'tvInqueryName'");
    target.tvInqueryName = finder.castView(view, R.id.tv_inquery_name, "field 'tvInqueryName'");
    view = finder.findRequiredView(source, R.id.tv_inquery_problem, "field 'tvInqueryProblem'");
    target.tvInqueryProblem = finder.castView(view, R.id.tv_inquery_problem, "field 'tvInqueryProblem'");
    view = finder.findRequiredView(source, R.id.list_info, "field 'listInfo'");
    target.listInfo = finder.castView(view, R.id.list_info, "field 'listInfo'");
    view = finder.findRequiredView(source, R.id.rb_yes, "field 'rbYes'");
    target.rbYes = finder.castView(view, R.id.rb_yes, "field 'rbYes'");
    view = finder.findRequiredView(source, R.id.rb_no, "field 'rbNo'");
    target.rbNo = finder.castView(view, R.id.rb_no, "field 'rbNo'");
    view = finder.findRequiredView(source, R.id.rg_condition, "field 'rgCondition'");
    target.rgCondition = finder.castView(view, R.id.rg_condition, "field 'rgCondition'");
    return unbinder;
  }

  /**
   * Protected and overridable, so a subclass binder can return an unbinder that clears extra
   * fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends InqueryDetailInfoActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after the first unbind, so this check makes a repeated call fail
      // instead of doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears every field that bind set, so the activity holds no view references after unbinding.
     */
    protected void unbind(T target) {
      target.tvInqueryName = null;
      target.tvInqueryProblem = null;
      target.listInfo = null;
      target.rbYes = null;
      target.rbNo = null;
      target.rgCondition = null;
    }
  }
}
