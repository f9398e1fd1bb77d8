/*
 * Abstract binding for the camera_configuration_slider layout: it holds the four views (the seek
 * bar, its container, and the title and value labels) and two bindable models, an fps slider model
 * and an fps switch model. A concrete subclass implements the setters for those models. Static
 * inflate and bind methods return an instance either by inflating the layout or by binding an
 * existing view. The overloads without a component pass DataBindingUtil's default component.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel;
import com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel;

public abstract class CameraConfigurationSliderBinding extends ViewDataBinding {
  @NonNull
  public final SeekBar slider;

  @NonNull
  public final RelativeLayout sliderSetting;

  @NonNull
  public final TextView sliderTitleLabel;

  @NonNull
  public final TextView sliderValueLabel;

  @Bindable
  protected FpsSliderViewModel mSliderModel;

  @Bindable
  protected FpsSwitchViewModel mSwitchViewModel;

  /**
   * _localFieldCount is passed through to ViewDataBinding as the number of observable slots the
   * subclass uses.
   */
  protected CameraConfigurationSliderBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SeekBar slider, RelativeLayout sliderSetting, TextView sliderTitleLabel,
      TextView sliderValueLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.slider = slider;
    this.sliderSetting = sliderSetting;
    this.sliderTitleLabel = sliderTitleLabel;
    this.sliderValueLabel = sliderValueLabel;
  }

  public abstract void setSliderModel(@Nullable FpsSliderViewModel sliderModel);

  /**
   * Returns the field as last stored, or null if it has not been set.
   */
  @Nullable
  public FpsSliderViewModel getSliderModel() {
    return mSliderModel;
  }

  public abstract void setSwitchViewModel(@Nullable FpsSwitchViewModel switchViewModel);

  @Nullable
  public FpsSwitchViewModel getSwitchViewModel() {
    return mSwitchViewModel;
  }

  @NonNull
  public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the slider layout under root; attachToRoot decides whether the new view is added to
    // root or only uses it for layout parameters.
    return ViewDataBinding.<CameraConfigurationSliderBinding>inflateInternal(inflater, R.layout.camera_configuration_slider, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static CameraConfigurationSliderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and attach set to false, the inflated view is returned detached.
    return ViewDataBinding.<CameraConfigurationSliderBinding>inflateInternal(inflater, R.layout.camera_configuration_slider, null, false, component);
  }

  @NonNull
  public static CameraConfigurationSliderBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CameraConfigurationSliderBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds the already inflated view against the slider layout id and casts the result to this
    // type.
    return (CameraConfigurationSliderBinding)bind(component, view, R.layout.camera_configuration_slider);
  }
}
