/*
 * Connects each of the activity's eleven view fields to the view with the matching id in the given
 * source, and returns an unbinder that later clears those same fields. bind looks up each view,
 * casts it to the field's declared type and stores it on the target. The returned InnerUnbinder
 * holds the target until unbind is called once.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.NoScrollGridView;
import com.hk1949.jkhypat.widget.NoScrollListView;

public class HospitalFileReportActivity$$ViewBinder<T extends HospitalFileReportActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each lookup is required: a missing id fails here with an exception whose message carries the
    // quoted field description, rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.ivHead, "field 'ivHead'");
    target.ivHead = finder.castView(view, R.id.ivHead, "field 'ivHead'");
    view = finder.findRequiredView(source, R.id.tvName, "field 'tvName'");
    target.tvName = finder.castView(view, R.id.tvName, "field 'tvName'");
    view = finder.findRequiredView(source, R.id.tvPicCount, "field 'tvPicCount'");
    target.tvPicCount = finder.castView(view, R.id.tvPicCount, "field 'tvPicCount'");
    view = finder.findRequiredView(source, R.id.tvHospitalName, "field 'tvHospitalName'");
    target.tvHospitalName = finder.castView(view, R.id.tvHospitalName, "field 'tvHospitalName'");
    view = finder.findRequiredView(source, R.id.tvDate, "field 'tvDate'");
    target.tvDate = finder.castView(view, R.id.tvDate, "field 'tvDate'");
    view = finder.findRequiredView(source, R.id.ivGender, "field 'ivGender'");
    target.ivGender = finder.castView(view, R.id.ivGender, "field 'ivGender'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gridView, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.layPic, "field 'layPic'");
    target.layPic = finder.castView(view, R.id.layPic, "field 'layPic'");
    view = finder.findRequiredView(source, R.id.tvFileCount, "field 'tvFileCount'");
    target.tvFileCount = finder.castView(view, R.id.tvFileCount, "field 'tvFileCount'");
    view = finder.findRequiredView(source, R.id.layFile, "field 'layFile'");
    target.layFile = finder.castView(view, R.id.layFile, "field 'layFile'");
    view = finder.findRequiredView(source, R.id.lvFiles, "field 'lvFiles'");
    target.lvFiles = finder.castView(view, R.id.lvFiles, "field 'lvFiles'");
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder that clears extra fields.
   */
  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends HospitalFileReportActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Clearing works only once: the first call nulls the fields and drops the target reference, so
     * a second call finds target null and throws.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Must null the same fields that bind sets; a field added to bind but not here would keep its
     * view after unbinding.
     */
    protected void unbind(T target) {
      target.ivHead = null;
      target.tvName = null;
      target.tvPicCount = null;
      target.tvHospitalName = null;
      target.tvDate = null;
      target.ivGender = null;
      target.gridView = null;
      target.layPic = null;
      target.tvFileCount = null;
      target.layFile = null;
      target.lvFiles = null;
    }
  }
}
