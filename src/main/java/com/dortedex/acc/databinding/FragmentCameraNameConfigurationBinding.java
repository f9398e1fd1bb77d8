/*
 * Declares the public face of the camera-name layout binding: the edit text, its input layout, the
 * included two-button bar and the bindable view model. The static inflate and bind methods build
 * or attach the binding for fragment_camera_name_configuration. Overloads without a component fill
 * in DataBindingUtil's default component and delegate to the overloads that take one.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel;
import com.dortedex.lib.ui.EditTextNoErrorText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentCameraNameConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final EditTextNoErrorText editCameraName;

  @NonNull
  public final TextInputLayout editCameraNameLayout;

  @NonNull
  public final TwoBottomButtonsBinding groupCameraNameTwoBottomButtons;

  /**
   * Holds the last model passed to setViewModel. The subclass assigns it and reads it during its
   * bind pass.
   */
  @Bindable
  protected CameraNameConfigurationViewModel mViewModel;

  protected FragmentCameraNameConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, EditTextNoErrorText editCameraName,
      TextInputLayout editCameraNameLayout,
      TwoBottomButtonsBinding groupCameraNameTwoBottomButtons) {
    // _localFieldCount is the number of observable slots the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.editCameraName = editCameraName;
    this.editCameraNameLayout = editCameraNameLayout;
    this.groupCameraNameTwoBottomButtons = groupCameraNameTwoBottomButtons;
  }

  /**
   * The subclass implements this. It also registers the model for change tracking and schedules a
   * rebind.
   */
  public abstract void setViewModel(@Nullable CameraNameConfigurationViewModel viewModel);

  @Nullable
  public CameraNameConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root, following LayoutInflater's rule.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_name_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no container supplies layout params and the view is not
    // attached.
    return ViewDataBinding.<FragmentCameraNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_name_configuration, null, false, component);
  }

  @NonNull
  public static FragmentCameraNameConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCameraNameConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches to a view that already exists, and expects that view to have been inflated from
    // this layout.
    return (FragmentCameraNameConfigurationBinding)bind(component, view, R.layout.fragment_camera_name_configuration);
  }
}
