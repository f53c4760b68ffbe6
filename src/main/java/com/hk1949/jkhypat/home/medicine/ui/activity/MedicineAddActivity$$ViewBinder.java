/*
 * Wires the views of MedicineAddActivity's layout into its annotated fields and routes clicks on
 * three of them to its onViewClicked method. bind looks up each view by id, casts it into the
 * matching field and, for the add-drug row, the date row and the save button, installs a
 * debouncing click listener. The returned InnerUnbinder keeps those three views so that unbind can
 * detach their listeners and null every field it set. A binder must be unbound at most once.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.NoScrollGridView;
import com.hk1949.jkhypat.widget.NoScrollListView;

public class MedicineAddActivity$$ViewBinder<T extends MedicineAddActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first so that each clickable view can be recorded on it as it is found; being
    // protected, a subclass can supply its own unbinder type.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The required lookup fails with the given description if the id is absent, so a layout
    // missing any of these views stops binding here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.lv_listView, "field 'lvListView'");
    target.lvListView = finder.castView(view, R.id.lv_listView, "field 'lvListView'");
    // The description names both the field and the click method, because this view feeds both and
    // the message must cover either failure.
    view = finder.findRequiredView(source, R.id.layout_AddMedic, "field 'layoutAddMedic' and method 'onViewClicked'");
    target.layoutAddMedic = finder.castView(view, R.id.layout_AddMedic, "field 'layoutAddMedic'");
    // Kept on the unbinder because unbind must reach the view to clear its listener even after the
    // target's field has been nulled.
    unbinder.addMedicView = view;
    // ButterKnife's debouncing listener drops a second click that arrives before the first has
    // been handled, so a double tap cannot open the drug picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_root, "field 'layoutRoot'");
    target.layoutRoot = finder.castView(view, R.id.layout_root, "field 'layoutRoot'");
    view = finder.findRequiredView(source, R.id.tv_eat_date, "field 'tvEatDate'");
    target.tvEatDate = finder.castView(view, R.id.tv_eat_date, "field 'tvEatDate'");
    view = finder.findRequiredView(source, R.id.lay_eat_date, "field 'layEatDate' and method 'onViewClicked'");
    target.layEatDate = finder.castView(view, R.id.lay_eat_date, "field 'layEatDate'");
    unbinder.layEatDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked(view);
      }
    });
    view = finder.findRequiredView(source, R.id.gv_choose, "field 'gvChoose'");
    target.gvChoose = finder.castView(view, R.id.gv_choose, "field 'gvChoose'");
    view = finder.findRequiredView(source, R.id.et_inport, "field 'etInport'");
    target.etInport = finder.castView(view, R.id.et_inport, "field 'etInport'");
    view = finder.findRequiredView(source, R.id.btn_save, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = finder.castView(view, R.id.btn_save, "field 'btnSave'");
    unbinder.btnSaveView = view;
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

  protected static class InnerUnbinder<T extends MedicineAddActivity> implements Unbinder {
    private T target;

    View addMedicView;

    View layEatDateView;

    View btnSaveView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Clearing target after the first call turns a repeated unbind into an exception instead of
      // a silent second pass.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are cleared through the stored views, not the target fields, so the click handlers
     * no longer hold the activity once it is released.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.lvListView = null;
      addMedicView.setOnClickListener(null);
      target.layoutAddMedic = null;
      target.layoutRoot = null;
      target.tvEatDate = null;
      layEatDateView.setOnClickListener(null);
      target.layEatDate = null;
      target.gvChoose = null;
      target.etInport = null;
      btnSaveView.setOnClickListener(null);
      target.btnSave = null;
    }
  }
}
