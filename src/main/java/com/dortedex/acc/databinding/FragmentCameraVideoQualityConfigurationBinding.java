/*
 * Declares the public face of the video-quality layout binding as four included bindings: a
 * resolution spinner, an fps toggle, an fps slider and a two-button bar. Static inflate and bind
 * methods create or attach the binding for fragment_camera_video_quality_configuration. Overloads
 * without a component delegate using DataBindingUtil's default component. No bindable variable is
 * declared here, so callers work with the included bindings through these fields.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class FragmentCameraVideoQualityConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final CameraConfigurationToggleBinding fpsAutoSetting;

  @NonNull
  public final CameraConfigurationSliderBinding fpsSliderSetting;

  @NonNull
  public final TwoBottomButtonsBinding groupVideoQualityTwoBottomButtons;

  @NonNull
  public final CameraConfigurationSpinnerBinding resolutionSetting;

  /**
   * Each field is final and set once here. The subclass supplies them from its mapped view array.
   */
  protected FragmentCameraVideoQualityConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CameraConfigurationToggleBinding fpsAutoSetting,
      CameraConfigurationSliderBinding fpsSliderSetting,
      TwoBottomButtonsBinding groupVideoQualityTwoBottomButtons,
      CameraConfigurationSpinnerBinding resolutionSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fpsAutoSetting = fpsAutoSetting;
    this.fpsSliderSetting = fpsSliderSetting;
    this.groupVideoQualityTwoBottomButtons = groupVideoQualityTwoBottomButtons;
    this.resolutionSetting = resolutionSetting;
  }

  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root, following LayoutInflater's rule.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraVideoQualityConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_video_quality_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent by passing the default component on to the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // No container supplies layout params, and the view is not attached.
    return ViewDataBinding.<FragmentCameraVideoQualityConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_video_quality_configuration, null, false, component);
  }

  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraVideoQualityConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches to a view that already exists, and expects that view to have been inflated from
    // this layout.
    return (FragmentCameraVideoQualityConfigurationBinding)bind(component, view, R.layout.fragment_camera_video_quality_configuration);
  }
}
