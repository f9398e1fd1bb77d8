/*
 * Declares the binding type for the spinner_row layout: a single TextView and the bound
 * ResolutionViewModel. Every inflate and bind helper funnels into ViewDataBinding's
 * inflateInternal or bind with R.layout.spinner_row, and the variants without a component use
 * DataBindingUtil's default. The subclass implements setResolutionModel.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;

public abstract class SpinnerRowBinding extends ViewDataBinding {
  @NonNull
  public final TextView rowText;

  /**
   * Exposed through getResolutionModel and written only by the subclass's setter.
   */
  @Bindable
  protected ResolutionViewModel mResolutionModel;

  protected SpinnerRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView rowText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowText = rowText;
  }

  public abstract void setResolutionModel(@Nullable ResolutionViewModel resolutionModel);

  @Nullable
  public ResolutionViewModel getResolutionModel() {
    return mResolutionModel;
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. attachToRoot chooses whether the new view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<SpinnerRowBinding>inflateInternal(inflater, R.layout.spinner_row, root, attachToRoot, component);
  }

  @NonNull
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates unattached with no parent, so the caller must place the returned view.
    return ViewDataBinding.<SpinnerRowBinding>inflateInternal(inflater, R.layout.spinner_row, null, false, component);
  }

  @NonNull
  public static SpinnerRowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SpinnerRowBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing view from spinner_row instead of inflating. The cast narrows the generic
    // result.
    return (SpinnerRowBinding)bind(component, view, R.layout.spinner_row);
  }
}
