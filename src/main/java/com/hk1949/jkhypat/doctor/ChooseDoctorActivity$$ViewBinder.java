/*
 * Wires the ChooseDoctorActivity layout to the activity's fields and its one click handler. bind
 * looks up each required view by id, casts it to the field's type, stores it on the target, and
 * gives the three filter rows a click listener that forwards to showPopWindow. The returned
 * InnerUnbinder keeps its own references to those three clickable rows, so unbind can detach their
 * listeners even after the target's fields are nulled. bind must run before any bound field is
 * read, and unbind may run only once per bind.
 */
package com.hk1949.jkhypat.doctor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.widget.LoadMoreListView;

/**
 * Generic over subclasses of ChooseDoctorActivity, so a binder for a subclass can reuse this
 * binding and supply its own unbinder through createUnbinder.
 */
public class ChooseDoctorActivity$$ViewBinder<T extends ChooseDoctorActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created before any lookups so each clickable row can be recorded on it as soon as that row
    // is found.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws, naming the quoted field, when the id is not in the inflated layout,
    // so a missing view fails here at bind time rather than later as a null field.
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'filterEdit'");
    target.filterEdit = (ClearEditText) finder.castView(view, R.id.filter_edit, "field 'filterEdit'");
    view = finder.findRequiredView(source, R.id.ptrlv_doctor_list, "field 'pullListView'");
    target.pullListView = (LoadMoreListView) finder.castView(view, R.id.ptrlv_doctor_list, "field 'pullListView'");
    view = finder.findRequiredView(source, R.id.layHospital, "field 'layHospital' and method 'showPopWindow'");
    target.layHospital = (ViewGroup) finder.castView(view, R.id.layHospital, "field 'layHospital'");
    // Kept on the unbinder because unbind nulls target.layHospital, yet the listener still has to
    // be removed from this view.
    unbinder.layHospitalView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a double
    // tap does not open two popups or fire two requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPopWindow(v);
      }
    });
    // The department and sort-order rows repeat the hospital pattern; all three share
    // showPopWindow, which tells them apart by the clicked view's id.
    view = finder.findRequiredView(source, R.id.layDepartment, "field 'layDepartment' and method 'showPopWindow'");
    target.layDepartment = (ViewGroup) finder.castView(view, R.id.layDepartment, "field 'layDepartment'");
    unbinder.layDepartmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPopWindow(v);
      }
    });
    view = finder.findRequiredView(source, R.id.layOrderType, "field 'layOrderType' and method 'showPopWindow'");
    target.layOrderType = (ViewGroup) finder.castView(view, R.id.layOrderType, "field 'layOrderType'");
    unbinder.layOrderTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showPopWindow(v);
      }
    });
    view = finder.findRequiredView(source, R.id.tvDepartmentName, "field 'tvDepartmentName'");
    target.tvDepartmentName = (TextView) finder.castView(view, R.id.tvDepartmentName, "field 'tvDepartmentName'");
    view = finder.findRequiredView(source, R.id.tvOrderTypeName, "field 'tvOrderTypeName'");
    target.tvOrderTypeName = (TextView) finder.castView(view, R.id.tvOrderTypeName, "field 'tvOrderTypeName'");
    view = finder.findRequiredView(source, R.id.tvHospitalName, "field 'tvHospitalName'");
    target.tvHospitalName = (TextView) finder.castView(view, R.id.tvHospitalName, "field 'tvHospitalName'");
    view = finder.findRequiredView(source, R.id.ivHospital, "field 'ivHospital'");
    target.ivHospital = (ImageView) finder.castView(view, R.id.ivHospital, "field 'ivHospital'");
    view = finder.findRequiredView(source, R.id.ivDepartment, "field 'ivDepartment'");
    target.ivDepartment = (ImageView) finder.castView(view, R.id.ivDepartment, "field 'ivDepartment'");
    view = finder.findRequiredView(source, R.id.ivOrder, "field 'ivOrder'");
    target.ivOrder = (ImageView) finder.castView(view, R.id.ivOrder, "field 'ivOrder'");
    view = finder.findRequiredView(source, R.id.layLabels, "field 'layLabels'");
    target.layLabels = (ViewGroup) finder.castView(view, R.id.layLabels, "field 'layLabels'");
    return unbinder;
  }

  /**
   * Hook that lets a binder for a subclass return its own InnerUnbinder subclass with extra
   * cleanup.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends ChooseDoctorActivity> implements Unbinder {
    /**
     * Nulled by the first unbind; the null check in unbind() turns any second call into an
     * IllegalStateException.
     */
    private T target;

    View layHospitalView;

    View layDepartmentView;

    View layOrderTypeView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removes the listeners from the three stored rows first, then nulls every bound field on the
     * target so the activity no longer holds its views.
     */
    protected void unbind(T target) {
      target.filterEdit = null;
      target.pullListView = null;
      layHospitalView.setOnClickListener(null);
      target.layHospital = null;
      layDepartmentView.setOnClickListener(null);
      target.layDepartment = null;
      layOrderTypeView.setOnClickListener(null);
      target.layOrderType = null;
      target.tvDepartmentName = null;
      target.tvOrderTypeName = null;
      target.tvHospitalName = null;
      target.ivHospital = null;
      target.ivDepartment = null;
      target.ivOrder = null;
      target.layLabels = null;
    }
  }
}
