/*
 * Declares the binding for layout camera_configuration_group_recording. That layout holds two
 * included camera_configuration_toggle layouts, exposed as the child bindings continuousSetting
 * and motionSetting. The class has no variables of its own. The static inflate and bind overloads
 * produce the concrete subclass, through which callers reach the two toggles and bind each one
 * separately.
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

public abstract class CameraConfigurationGroupRecordingBinding extends ViewDataBinding {
  @NonNull
  public final CameraConfigurationToggleBinding continuousSetting;

  @NonNull
  public final CameraConfigurationToggleBinding motionSetting;

  protected CameraConfigurationGroupRecordingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CameraConfigurationToggleBinding continuousSetting,
      CameraConfigurationToggleBinding motionSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    // The child bindings are kept as fields so that callers can set variables on each toggle
    // without looking up the included views.
    this.continuousSetting = continuousSetting;
    this.motionSetting = motionSetting;
  }

  /**
   * Uses the default component. With attachToRoot false, the parent only supplies layout
   * parameters.
   */
  @NonNull
  public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupRecordingBinding>inflateInternal(inflater, R.layout.camera_configuration_group_recording, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates with no parent and no attachment, using the given component.
   */
  @NonNull
  @Deprecated
  public static CameraConfigurationGroupRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupRecordingBinding>inflateInternal(inflater, R.layout.camera_configuration_group_recording, null, false, component);
  }

  /**
   * The view must be the root of a camera_configuration_group_recording layout.
   */
  public static CameraConfigurationGroupRecordingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraConfigurationGroupRecordingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CameraConfigurationGroupRecordingBinding)bind(component, view, R.layout.camera_configuration_group_recording);
  }
}
