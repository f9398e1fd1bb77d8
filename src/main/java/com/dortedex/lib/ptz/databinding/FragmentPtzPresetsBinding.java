/*
 * Gives typed access to the nine views of the fragment_ptz_presets layout and holds the two
 * variables that layout binds: a PtzPresetsViewModel and the PtzPresetsFragment that handles
 * closing. The static inflate and bind methods go through ViewDataBinding with that layout id.
 * They return the concrete subclass, whose setters store the variables and schedule a rebind.
 * Callers inflate or bind first, then set both variables, and the views refresh on the next
 * binding pass.
 */
package com.dortedex.lib.ptz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.ptz.presets.PtzPresetsViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class FragmentPtzPresetsBinding extends ViewDataBinding {
  @NonNull
  public final ListView list;

  @NonNull
  public final View listSeparator;

  @NonNull
  public final TextView presetErrorText;

  @NonNull
  public final RelativeLayout presetListTop;

  @NonNull
  public final RelativeLayout presetsListArea;

  @NonNull
  public final TextView ptzFragmentTitle;

  @NonNull
  public final SwitchCompat ptzModeSwitch;

  @NonNull
  public final TextView ptzPresetListTitle;

  @NonNull
  public final ProgressWheel videoProgressWheel;

  /**
   * Read back by getPresetsViewModel; written only by the subclass setter, which also marks the
   * binding dirty so the views refresh.
   */
  @Bindable
  protected PtzPresetsViewModel mPresetsViewModel;

  /**
   * The fragment whose onClose the subclass attaches as the root view's click listener; it is read
   * only when bindings execute.
   */
  @Bindable
  protected PtzPresetsFragment mCloseClickListener;

  /**
   * _localFieldCount is the number of observable slots the subclass watches;
   * FragmentPtzPresetsBindingImpl passes 3.
   */
  protected FragmentPtzPresetsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView list, View listSeparator, TextView presetErrorText, RelativeLayout presetListTop,
      RelativeLayout presetsListArea, TextView ptzFragmentTitle, SwitchCompat ptzModeSwitch,
      TextView ptzPresetListTitle, ProgressWheel videoProgressWheel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.list = list;
    this.listSeparator = listSeparator;
    this.presetErrorText = presetErrorText;
    this.presetListTop = presetListTop;
    this.presetsListArea = presetsListArea;
    this.ptzFragmentTitle = ptzFragmentTitle;
    this.ptzModeSwitch = ptzModeSwitch;
    this.ptzPresetListTitle = ptzPresetListTitle;
    this.videoProgressWheel = videoProgressWheel;
  }

  public abstract void setPresetsViewModel(PtzPresetsViewModel presetsViewModel);

  public PtzPresetsViewModel getPresetsViewModel() {
    return mPresetsViewModel;
  }

  public abstract void setCloseClickListener(PtzPresetsFragment closeClickListener);

  public PtzPresetsFragment getCloseClickListener() {
    return mCloseClickListener;
  }

  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent, so no custom binding adapters are supplied.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout by id and returns whatever binding class is registered
    // for it, hence the cast.
    return (FragmentPtzPresetsBinding)ViewDataBinding.<FragmentPtzPresetsBinding>inflateInternal(inflater, R.layout.fragment_ptz_presets, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentPtzPresetsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, layout params are not derived from a container and the view is never
    // attached.
    return (FragmentPtzPresetsBinding)ViewDataBinding.<FragmentPtzPresetsBinding>inflateInternal(inflater, R.layout.fragment_ptz_presets, null, false, component);
  }

  public static FragmentPtzPresetsBinding bind(@NonNull View view) {
    // For a view already inflated from fragment_ptz_presets; binds it with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentPtzPresetsBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets the base class pick the binding class that matches this view.
    return (FragmentPtzPresetsBinding)bind(component, view, R.layout.fragment_ptz_presets);
  }
}
