/*
 * Declares the binding for layout camera_configuration_group_name. It exposes the layout's name
 * TextView and two bindable variables: a CameraNameViewModel and a CameraConfigurationFragment
 * used as the click listener. The static inflate overloads build the layout, and bind wraps a view
 * that was already inflated. Both return a concrete subclass, which implements the abstract
 * setters and pushes variable values into the views.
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
import com.dortedex.acc.configuration.camera.CameraConfigurationFragment;
import com.dortedex.acc.configuration.camera.name.CameraNameViewModel;

public abstract class CameraConfigurationGroupNameBinding extends ViewDataBinding {
  @NonNull
  public final TextView cameraNameTextView;

  /**
   * Read by getTextFieldViewModel and null until setTextFieldViewModel runs; the getter hands it
   * back unchanged.
   */
  @Bindable
  protected CameraNameViewModel mTextFieldViewModel;

  @Bindable
  protected CameraConfigurationFragment mCameraNameClickListener;

  protected CameraConfigurationGroupNameBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView cameraNameTextView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cameraNameTextView = cameraNameTextView;
  }

  /**
   * Abstract so that the concrete binding can do more than store the value. It also registers for
   * the view model's property changes and schedules a rebind.
   */
  public abstract void setTextFieldViewModel(@Nullable CameraNameViewModel textFieldViewModel);

  @Nullable
  public CameraNameViewModel getTextFieldViewModel() {
    return mTextFieldViewModel;
  }

  public abstract void setCameraNameClickListener(
      @Nullable CameraConfigurationFragment cameraNameClickListener);

  @Nullable
  public CameraConfigurationFragment getCameraNameClickListener() {
    return mCameraNameClickListener;
  }

  /**
   * Uses the default binding component. With attachToRoot false, the root only supplies layout
   * parameters, and the caller must add the returned view itself.
   */
  @NonNull
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupNameBinding>inflateInternal(inflater, R.layout.camera_configuration_group_name, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so no container layout parameters are applied
   * to the returned root.
   */
  @NonNull
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupNameBinding>inflateInternal(inflater, R.layout.camera_configuration_group_name, null, false, component);
  }

  /**
   * The view must be the root of a camera_configuration_group_name layout; the component overload
   * casts whatever the superclass bind returns for that layout.
   */
  public static CameraConfigurationGroupNameBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraConfigurationGroupNameBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CameraConfigurationGroupNameBinding)bind(component, view, R.layout.camera_configuration_group_name);
  }
}
