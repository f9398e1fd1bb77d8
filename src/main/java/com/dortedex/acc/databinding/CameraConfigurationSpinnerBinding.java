/*
 * Holds the views of the resolution spinner layout (a RelativeLayout row, an AppCompatSpinner and
 * a TextView label) together with a bindable ResolutionViewModel whose setter subclasses must
 * provide. Every inflate and bind overload resolves R.layout.camera_configuration_spinner through
 * ViewDataBinding, using the default binding component when none is given.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel;

public abstract class CameraConfigurationSpinnerBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout resolutionSetting;

  @NonNull
  public final AppCompatSpinner resolutionSpinner;

  @NonNull
  public final TextView resolutionTextLabel;

  /**
   * The getter returns whatever the subclass setter stored, so it is null until a model is set.
   */
  @Bindable
  protected ResolutionViewModel mResolutionModel;

  /**
   * The three view fields are final and are assigned once from views the subclass extracts from
   * the inflated layout.
   */
  protected CameraConfigurationSpinnerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout resolutionSetting, AppCompatSpinner resolutionSpinner,
      TextView resolutionTextLabel) {
    // _localFieldCount sizes the base class's table of observed fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.resolutionSetting = resolutionSetting;
    this.resolutionSpinner = resolutionSpinner;
    this.resolutionTextLabel = resolutionTextLabel;
  }

  public abstract void setResolutionModel(@Nullable ResolutionViewModel resolutionModel);

  @Nullable
  public ResolutionViewModel getResolutionModel() {
    return mResolutionModel;
  }

  @NonNull
  public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // This delegates to the component overload, passing the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root as requested and returns the binding cast to
    // this type.
    return ViewDataBinding.<CameraConfigurationSpinnerBinding>inflateInternal(inflater, R.layout.camera_configuration_spinner, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationSpinnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The view is inflated without a parent and not attached, so the caller adds it later.
    return ViewDataBinding.<CameraConfigurationSpinnerBinding>inflateInternal(inflater, R.layout.camera_configuration_spinner, null, false, component);
  }

  @NonNull
  public static CameraConfigurationSpinnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraConfigurationSpinnerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // This binds a view already inflated from the same layout rather than inflating a new one.
    return (CameraConfigurationSpinnerBinding)bind(component, view, R.layout.camera_configuration_spinner);
  }
}
