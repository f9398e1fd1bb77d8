/*
 * Holds typed references to the three views of the activity_licenses layout and offers static
 * factories that inflate that layout or bind to a view that already holds it. All of them pass the
 * activity_licenses layout id to ViewDataBinding, and the subclass fills the fields through the
 * protected constructor.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class ActivityLicensesBinding extends ViewDataBinding {
  @NonNull
  public final WebView licensesContent;

  /**
   * licensesView is the layout's root, because the subclass passes slot 0 into it.
   */
  @NonNull
  public final ConstraintLayout licensesView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The arguments are positional and must match the order in which the subclass passes them.
   */
  protected ActivityLicensesBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView licensesContent, ConstraintLayout licensesView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.licensesContent = licensesContent;
    this.licensesView = licensesView;
    this.toolbar = toolbar;
  }

  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLicensesBinding>inflateInternal(inflater, R.layout.activity_licenses, root, attachToRoot, component);
  }

  /**
   * Creates the views with no parent and does not attach them, so the caller adds the root, for
   * example with setContentView.
   */
  @NonNull
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityLicensesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLicensesBinding>inflateInternal(inflater, R.layout.activity_licenses, null, false, component);
  }

  /**
   * Uses the default component and expects a view inflated from activity_licenses.
   */
  public static ActivityLicensesBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLicensesBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityLicensesBinding)bind(component, view, R.layout.activity_licenses);
  }
}
