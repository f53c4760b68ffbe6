/*
 * Binds the reminder screen's six views by resource id onto its fields and routes clicks on two of
 * them to onViewClicked. bind looks each view up with findRequiredView, casts it to its field
 * type, and for the two clickable views also keeps the raw view in the unbinder. The returned
 * InnerUnbinder holds the target until unbind() is called; that call clears both click listeners
 * and nulls every field, and a second call throws.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;

public class MedicineRemindActivity$$ViewBinder<T extends MedicineRemindActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // createUnbinder is protected so a subclass can supply its own InnerUnbinder. The unbinder
    // collects the clickable views as binding proceeds.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lay_no_remind, "field 'layNoRemind'");
    target.layNoRemind = finder.castView(view, R.id.lay_no_remind, "field 'layNoRemind'");
    view = finder.findRequiredView(source, R.id.lv_medicine_remind, "field 'lvMedicineRemind'");
    target.lvMedicineRemind = finder.castView(view, R.id.lv_medicine_remind, "field 'lvMedicineRemind'");
    // The description names both the field and the method, so a failed lookup reports everything
    // that depends on this id.
    view = finder.findRequiredView(source, R.id.btn_add_remind, "field 'btnAddRemind' and method 'onViewClicked'");
    target.btnAddRemind = finder.castView(view, R.id.btn_add_remind, "field 'btnAddRemind'");
    unbinder.btnAddRemindView = view;
    // Both the add button and the empty-state text are routed to the same onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.lay_medicine_remind, "field 'layMedicineRemind'");
    target.layMedicineRemind = finder.castView(view, R.id.lay_medicine_remind, "field 'layMedicineRemind'");
    view = finder.findRequiredView(source, R.id.tv_no_add, "field 'tvNoAdd' and method 'onViewClicked'");
    target.tvNoAdd = finder.castView(view, R.id.tv_no_add, "field 'tvNoAdd'");
    unbinder.tvNoAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends MedicineRemindActivity> implements Unbinder {
    private T target;

    View btnAddRemindView;

    View tvNoAddView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target is nulled after clearing. A repeated unbind fails here instead of touching the
      // fields again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed from the views kept during bind. The anonymous listeners capture
     * target, so this stops them from keeping the activity reachable.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.layNoRemind = null;
      target.lvMedicineRemind = null;
      btnAddRemindView.setOnClickListener(null);
      target.btnAddRemind = null;
      target.layMedicineRemind = null;
      tvNoAddView.setOnClickListener(null);
      target.tvNoAdd = null;
    }
  }
}
