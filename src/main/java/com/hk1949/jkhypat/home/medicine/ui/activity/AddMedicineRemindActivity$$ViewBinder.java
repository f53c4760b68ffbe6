/*
 * Wires the views of the add-medicine-reminder screen onto an AddMedicineRemindActivity for
 * ButterKnife, and later undoes that wiring. bind looks up each view by id in the source, casts it
 * to the field's type and stores it on the target. The four clickable views also get a debouncing
 * listener that forwards to target.onViewClicked, and they are kept in the returned InnerUnbinder.
 * Calling unbind on that object clears those listeners and nulls every bound field, and it may be
 * called only once.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.NoScrollListView;

public class AddMedicineRemindActivity$$ViewBinder<T extends AddMedicineRemindActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the quoted field, when the id is absent from the layout, so
    // a layout missing any of these ids stops binding at that point.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = (CommonTitle) finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lv_listView, "field 'lvListView'");
    target.lvListView = (NoScrollListView) finder.castView(view, R.id.lv_listView, "field 'lvListView'");
    view = finder.findRequiredView(source, R.id.tv_addMedic, "field 'tvAddMedic'");
    target.tvAddMedic = (TextView) finder.castView(view, R.id.tv_addMedic, "field 'tvAddMedic'");
    // The description names both the field and the click method, so an error for a missing view
    // reports both uses.
    view = finder.findRequiredView(source, R.id.layout_AddMedic, "field 'layoutAddMedic' and method 'onViewClicked'");
    target.layoutAddMedic = (LinearLayout) finder.castView(view, R.id.layout_AddMedic, "field 'layoutAddMedic'");
    // Kept on the unbinder so that unbind can detach this exact view's listener even after the
    // target field has been nulled.
    unbinder.layoutAddMedicView = view;
    // All four clickable views share one handler, and the activity tells them apart by view id in
    // onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_eat_time, "field 'tvEatTime'");
    target.tvEatTime = (TextView) finder.castView(view, R.id.tv_eat_time, "field 'tvEatTime'");
    view = finder.findRequiredView(source, R.id.tv_edit_time, "field 'tvEditTime' and method 'onViewClicked'");
    target.tvEditTime = (TextView) finder.castView(view, R.id.tv_edit_time, "field 'tvEditTime'");
    unbinder.tvEditTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_chooseMedTime, "field 'tvChooseMedTime'");
    target.tvChooseMedTime = (TextView) finder.castView(view, R.id.tv_chooseMedTime, "field 'tvChooseMedTime'");
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.layout_add_time, "field 'layoutAddTime' and method 'onViewClicked'");
    target.layoutAddTime = (RelativeLayout) finder.castView(view, R.id.layout_add_time, "field 'layoutAddTime'");
    unbinder.layoutAddTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.layoutRoot = (LinearLayout) finder.castView(view, R.id.layout_root, "field 'layoutRoot'");
    view = finder.findRequiredView(source, R.id.lay_times, "field 'layTimes'");
    target.layTimes = (LinearLayout) finder.castView(view, R.id.lay_times, "field 'layTimes'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = (Button) finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    return unbinder;
  }

  /**
   * Overridable hook so a subclass binder can supply an unbinder that clears extra bindings.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  /**
   * Holds the target and the four listener-bearing views between bind and unbind; a null target
   * marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends AddMedicineRemindActivity> implements Unbinder {
    private T target;

    View layoutAddMedicView;

    View tvEditTimeView;

    View layoutAddTimeView;

    View btnSaveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind call ends here because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvListView = null;
      target.tvAddMedic = null;
      // The listener is removed before the field is nulled, so this view no longer calls back into
      // an activity whose fields are gone.
      layoutAddMedicView.setOnClickListener(null);
      target.layoutAddMedic = null;
      target.tvEatTime = null;
      tvEditTimeView.setOnClickListener(null);
      target.tvEditTime = null;
      target.tvChooseMedTime = null;
      target.tvTime = null;
      layoutAddTimeView.setOnClickListener(null);
      target.layoutAddTime = null;
      target.layoutRoot = null;
      target.layTimes = null;
      btnSaveView.setOnClickListener(null);
      target.btnSave = null;
    }
  }
}
