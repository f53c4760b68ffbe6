/*
 * Binds the activity's four annotated view fields and wires the save button's click to
 * onViewClicked. For each field it looks the id up in the source with findRequiredView, casts the
 * view and assigns it to the target. The returned InnerUnbinder keeps the target and the save
 * button, so that unbind can later clear every field and detach the listener. Binding must come
 * before any use of the fields, and unbinding may happen only once.
 */
package com.hk1949.jkhypat.home.discomfort;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;

public class NewAddDiscomfortActivity$$ViewBinder<T extends NewAddDiscomfortActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    target.etOtherDiscomfort = finder.castView(view, R.id.et_other_discomfort, "field 'etOtherDiscomfort'");
    view = finder.findRequiredView(source, R.id.lv_discomfort, "field 'lvDiscomfort'");
    target.lvDiscomfort = finder.castView(view, R.id.lv_discomfort, "field 'lvDiscomfort'");
    // The description names both the field and the click method, so a missing view reports what
    // depended on it.
    view = finder.findRequiredView(source, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort' and method 'onViewClicked'");
    target.btnSaveDiscomfort = finder.castView(view, R.id.btn_save_discomfort, "field 'btnSaveDiscomfort'");
    // Kept on the unbinder because the listener must be removed from this exact view after the
    // target's field has been cleared.
    unbinder.btnSaveDiscomfortView = view;
    // The debouncing listener filters out repeated clicks that arrive in quick succession, so one
    // tap triggers one save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<>(target);
  }

  protected static class InnerUnbinder<T extends NewAddDiscomfortActivity> implements Unbinder {
    private T target;

    View btnSaveDiscomfortView;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // A second unbind finds target already null and fails at once instead of touching cleared
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.ctTitle = null;
      target.etOtherDiscomfort = null;
      target.lvDiscomfort = null;
      btnSaveDiscomfortView.setOnClickListener(null);
      target.btnSaveDiscomfort = null;
    }
  }
}
