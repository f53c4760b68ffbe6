/*
 * Looks up the six views that MedicineDictionaryActivity declares and stores each one, cast to its
 * field type, into the activity's package-visible fields. The returned InnerUnbinder later nulls
 * those same fields. bind must run after the activity's layout is set, because findRequiredView
 * needs every id to be present in source. createUnbinder is the hook a subclass can override to
 * supply its own unbinder.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.widget.CommonTitle;

public class MedicineDictionaryActivity$$ViewBinder<T extends MedicineDictionaryActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so it holds the same target that the fields are
    // written into.
    InnerUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent, so a layout
    // lacking any of these ids stops binding at that lookup.
    view = finder.findRequiredView(source, R.id.ct_title, "field 'ctTitle'");
    target.ctTitle = finder.castView(view, R.id.ct_title, "field 'ctTitle'");
    view = finder.findRequiredView(source, R.id.tab_indicator, "field 'tabIndicator'");
    target.tabIndicator = finder.castView(view, R.id.tab_indicator, "field 'tabIndicator'");
    view = finder.findRequiredView(source, R.id.foodListPager, "field 'foodListPager'");
    target.foodListPager = finder.castView(view, R.id.foodListPager, "field 'foodListPager'");
    view = finder.findRequiredView(source, R.id.et_search_content, "field 'etSearchContent'");
    target.etSearchContent = finder.castView(view, R.id.et_search_content, "field 'etSearchContent'");
    view = finder.findRequiredView(source, R.id.iv_search, "field 'ivSearch'");
    target.ivSearch = finder.castView(view, R.id.iv_search, "field 'ivSearch'");
    view = finder.findRequiredView(source, R.id.rl_search, "field 'rlSearch'");
    target.rlSearch = finder.castView(view, R.id.rl_search, "field 'rlSearch'");
    return unbinder;
  }

  protected InnerUnbinder<T> createUnbinder(T target) {
    return new InnerUnbinder<T>(target);
  }

  protected static class InnerUnbinder<T extends MedicineDictionaryActivity> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Works only once: target is cleared to null at the end of the first call, so a second call
     * throws.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears the same six fields that bind set, so the views can be released while the activity
     * object itself lives on.
     */
    protected void unbind(T target) {
      target.ctTitle = null;
      target.tabIndicator = null;
      target.foodListPager = null;
      target.etSearchContent = null;
      target.ivSearch = null;
      target.rlSearch = null;
    }
  }
}
