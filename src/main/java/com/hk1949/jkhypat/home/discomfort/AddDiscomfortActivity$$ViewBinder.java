/*
 * Connects AddDiscomfortActivity fields to the views of its layout. bind looks up five views by
 * id, casts each into the matching target field, and gives the save button a click listener that
 * calls onViewClicked. It returns an InnerUnbinder that keeps the target and the save button view.
 * Calling unbind on it nulls the fields and removes the click listener, and a second call throws
 * because the target is already cleared.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;

public class AddDiscomfortActivity$$ViewBinder<T extends AddDiscomfortActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created before the lookups so the save button view can be stored on it for later listener
    // removal.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.gv_discomfort, "field 'gvDiscomfort'");
    target.gvDiscomfort = finder.castView(view, R.id.gv_discomfort, "field 'gvDiscomfort'");
    view = finder.findRequiredView(source, R.id.gv_about, "field 'gvAbout'");
    target.gvAbout = finder.castView(view, R.id.gv_about, "field 'gvAbout'");
    view = finder.findRequiredView(source, R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    target.etOtherDiscomfort = finder.castView(view, R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    // The description names both the field and the click method, so a missing button is reported
    // against both uses.
    view = finder.findRequiredView(source, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort' and method 'onViewClicked'");
    target.btnSaveDiscomfort = finder.castView(view, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort'");
    unbinder.btnSaveDiscomfortView = view;
    // DebouncingOnClickListener filters out clicks that arrive in quick succession before
    // forwarding to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends AddDiscomfortActivity> implements Unbinder {
    private T target;

    View btnSaveDiscomfortView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks an unbinder that was already used, so unbind can run only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.gvDiscomfort = null;
      target.gvAbout = null;
      target.etOtherDiscomfort = null;
      // Uses the stored view, because target.btnSaveDiscomfort is nulled on the next line; the
      // listener is detached before the field is cleared.
      btnSaveDiscomfortView.setOnClickListener(null);
      target.btnSaveDiscomfort = null;
    }
  }
}
