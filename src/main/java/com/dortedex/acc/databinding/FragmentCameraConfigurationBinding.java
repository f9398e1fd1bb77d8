/*
 * Declares the binding type for the fragment_camera_configuration layout and holds the bindings of
 * its three included groups. The static inflate overloads inflate that layout through
 * ViewDataBinding.inflateInternal, while bind wraps a view that is already inflated. Overloads
 * without a component argument use DataBindingUtil's default component.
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

public abstract class FragmentCameraConfigurationBinding extends ViewDataBinding {
  /**
   * Bindings of the included group layouts, set once in the constructor.
   */
  public final CameraConfigurationGroupNameBinding groupName;

  public final CameraConfigurationGroupRecordingBinding groupRecording;

  public final CameraConfigurationGroupVideoAndAudioBinding groupVideoAndAudio;

  /**
   * Only subclasses call this, passing the root and the included bindings found in the layout.
   */
  protected FragmentCameraConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CameraConfigurationGroupNameBinding groupName,
      CameraConfigurationGroupRecordingBinding groupRecording,
      CameraConfigurationGroupVideoAndAudioBinding groupVideoAndAudio) {
    super(_bindingComponent, _root, _localFieldCount);
    this.groupName = groupName;
    this.groupRecording = groupRecording;
    this.groupVideoAndAudio = groupVideoAndAudio;
  }

  @NonNull
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated view is added to root; with false, root only supplies
    // layout parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCameraConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCameraConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent and no attaching, so the caller must add the returned root view.
    return ViewDataBinding.<FragmentCameraConfigurationBinding>inflateInternal(inflater, R.layout.fragment_camera_configuration, null, false, component);
  }

  /**
   * view must be the root of this layout, already inflated elsewhere.
   */
  public static FragmentCameraConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCameraConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The base bind builds the binding for this layout id, and the cast narrows it to this type.
    return (FragmentCameraConfigurationBinding)bind(component, view, R.layout.fragment_camera_configuration);
  }
}
