/*
 * Declares the binding for layout camera_configuration_group_video_and_audio. It exposes an
 * included toggle as audioSetting, a videoQualityConfig TextView, and three bindable variables: a
 * VideoAudioGroupViewModel, a VideoQualityItemViewModel and a CameraConfigurationFragment used as
 * the quality click listener. Each variable pairs an abstract setter, which a subclass implements,
 * with a getter that returns a protected field. The static inflate and bind overloads return that
 * subclass for the layout.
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
import com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel;

public abstract class CameraConfigurationGroupVideoAndAudioBinding extends ViewDataBinding {
  @NonNull
  public final CameraConfigurationToggleBinding audioSetting;

  @NonNull
  public final TextView videoQualityConfig;

  /**
   * Null until setVideoAudioGroupViewModel runs in a subclass; the getter returns it unchanged.
   */
  @Bindable
  protected VideoAudioGroupViewModel mVideoAudioGroupViewModel;

  @Bindable
  protected VideoQualityItemViewModel mVideoQualityItemViewModel;

  /**
   * Typed as the fragment, so the click target must be a CameraConfigurationFragment rather than
   * any listener.
   */
  @Bindable
  protected CameraConfigurationFragment mVideoQualityClickListener;

  protected CameraConfigurationGroupVideoAndAudioBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CameraConfigurationToggleBinding audioSetting,
      TextView videoQualityConfig) {
    super(_bindingComponent, _root, _localFieldCount);
    this.audioSetting = audioSetting;
    this.videoQualityConfig = videoQualityConfig;
  }

  public abstract void setVideoAudioGroupViewModel(
      @Nullable VideoAudioGroupViewModel videoAudioGroupViewModel);

  @Nullable
  public VideoAudioGroupViewModel getVideoAudioGroupViewModel() {
    return mVideoAudioGroupViewModel;
  }

  public abstract void setVideoQualityItemViewModel(
      @Nullable VideoQualityItemViewModel videoQualityItemViewModel);

  @Nullable
  public VideoQualityItemViewModel getVideoQualityItemViewModel() {
    return mVideoQualityItemViewModel;
  }

  /**
   * Null is accepted by the annotation; what the view does on click in that case is up to the
   * subclass.
   */
  public abstract void setVideoQualityClickListener(
      @Nullable CameraConfigurationFragment videoQualityClickListener);

  @Nullable
  public CameraConfigurationFragment getVideoQualityClickListener() {
    return mVideoQualityClickListener;
  }

  /**
   * Uses the default component. With attachToRoot false, root only lends layout parameters and the
   * caller adds the view.
   */
  @NonNull
  public static CameraConfigurationGroupVideoAndAudioBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationGroupVideoAndAudioBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupVideoAndAudioBinding>inflateInternal(inflater, R.layout.camera_configuration_group_video_and_audio, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationGroupVideoAndAudioBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates without a parent, so no container layout parameters are applied to the returned root.
   */
  @NonNull
  @Deprecated
  public static CameraConfigurationGroupVideoAndAudioBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    return ViewDataBinding.<CameraConfigurationGroupVideoAndAudioBinding>inflateInternal(inflater, R.layout.camera_configuration_group_video_and_audio, null, false, component);
  }

  public static CameraConfigurationGroupVideoAndAudioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the superclass bind result; the view must be the root of a
   * camera_configuration_group_video_and_audio layout.
   */
  @Deprecated
  public static CameraConfigurationGroupVideoAndAudioBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (CameraConfigurationGroupVideoAndAudioBinding)bind(component, view, R.layout.camera_configuration_group_video_and_audio);
  }
}
