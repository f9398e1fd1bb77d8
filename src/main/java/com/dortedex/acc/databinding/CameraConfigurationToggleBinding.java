/*
 * Declares the typed binding for the camera_configuration_toggle layout: seven view references and
 * the SwitchViewModel variable that a concrete subclass binds into them. The static inflate and
 * bind methods obtain an instance through ViewDataBinding, which creates the concrete subclass for
 * the layout id. Callers then supply the model through setSwitchViewModel.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.camera.SwitchViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class CameraConfigurationToggleBinding extends ViewDataBinding {
  @NonNull
  public final RelativeLayout toggleCell;

  @NonNull
  public final TextView toggleCellLabel;

  @NonNull
  public final ProgressWheel toggleCellProgress;

  @NonNull
  public final RelativeLayout toggleCellProgressAndWarningContainer;

  @NonNull
  public final TextView toggleCellSubtitle;

  @NonNull
  public final SwitchCompat toggleCellSwitch;

  @NonNull
  public final ImageView toggleCellWarning;

  @Bindable
  protected SwitchViewModel mSwitchViewModel;

  protected CameraConfigurationToggleBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RelativeLayout toggleCell, TextView toggleCellLabel,
      ProgressWheel toggleCellProgress, RelativeLayout toggleCellProgressAndWarningContainer,
      TextView toggleCellSubtitle, SwitchCompat toggleCellSwitch, ImageView toggleCellWarning) {
    // The local field count tells the base class how many observables the subclass may register
    // listeners on.
    super(_bindingComponent, _root, _localFieldCount);
    this.toggleCell = toggleCell;
    this.toggleCellLabel = toggleCellLabel;
    this.toggleCellProgress = toggleCellProgress;
    this.toggleCellProgressAndWarningContainer = toggleCellProgressAndWarningContainer;
    this.toggleCellSubtitle = toggleCellSubtitle;
    this.toggleCellSwitch = toggleCellSwitch;
    this.toggleCellWarning = toggleCellWarning;
  }

  /**
   * Abstract because the subclass must also register the model for change notifications and
   * schedule a rebind, not just store it.
   */
  public abstract void setSwitchViewModel(@Nullable SwitchViewModel switchViewModel);

  @Nullable
  public SwitchViewModel getSwitchViewModel() {
    return mSwitchViewModel;
  }

  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the application-wide default binding component, so the deprecated overload below is
    // only needed to pass a specific component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated layout is added to root; otherwise root only supplies
    // layout parameters.
    return ViewDataBinding.<CameraConfigurationToggleBinding>inflateInternal(inflater, R.layout.camera_configuration_toggle, root, attachToRoot, component);
  }

  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CameraConfigurationToggleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing a null parent and false yields a detached view tree whose layout parameters come
    // only from the layout file.
    return ViewDataBinding.<CameraConfigurationToggleBinding>inflateInternal(inflater, R.layout.camera_configuration_toggle, null, false, component);
  }

  @NonNull
  public static CameraConfigurationToggleBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CameraConfigurationToggleBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Reuses or creates the binding for a view already inflated from this layout; the cast relies
    // on the layout id resolving to this class.
    return (CameraConfigurationToggleBinding)bind(component, view, R.layout.camera_configuration_toggle);
  }
}
