/*
 * Binds the recycler and cancel button fields of CategoryDialog to views found by id, and sets
 * them back to null on unbind.
 */
package com.miritor.calvavex.suggest;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.miritor.calvavex.R;

public class CategoryDialog_ViewBinding implements Unbinder {
  private CategoryDialog target;

  @UiThread
  public CategoryDialog_ViewBinding(CategoryDialog target) {
    // With no source given, views are looked up under the dialog window's decor view, so the
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CategoryDialog_ViewBinding(CategoryDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the expected type;
    // the quoted text names the field in that error.
    target.nonServiceableRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_non_serviceable, "field 'nonServiceableRecycler'", RecyclerView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.btn_cancel, "field 'cancelBtn'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CategoryDialog target = this.target;
    // A second unbind throws, because the target was set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nonServiceableRecycler = null;
    target.cancelBtn = null;
  }
}
