/*
 * Holds typed references to the views of the door-station call layout, plus the static entry
 * points that create them. Every inflate and bind overload ends in ViewDataBinding.inflateInternal
 * or ViewDataBinding.bind with R.layout.fragment_door_station_call. The overloads without a
 * component argument pass DataBindingUtil.getDefaultComponent(). The constructor stores the eight
 * views it is given by a subclass. That subclass implements setCallViewModel, which fills the
 * bindable mCallViewModel that getCallViewModel reads back.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.doorstation.DoorStationCallViewModel;
import com.dortedex.lib.streaming.ui.VideoView;

public abstract class FragmentDoorStationCallBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnDoorStationAcceptCall;

  @NonNull
  public final ImageButton btnDoorStationDismissCall;

  @NonNull
  public final ImageButton btnDoorStationUnlockDoor;

  @NonNull
  public final TextView doorStationCallStatus;

  @NonNull
  public final TextView doorStationCallingName;

  @NonNull
  public final ImageView doorStationSnapshot;

  @NonNull
  public final ImageView doorStationSnapshotPlaceholder;

  @NonNull
  public final VideoView doorStationTextureView;

  /**
   * The constructor leaves this null, so getCallViewModel returns null until a subclass stores a
   * model through setCallViewModel.
   */
  @Bindable
  protected DoorStationCallViewModel mCallViewModel;

  /**
   * _localFieldCount goes to ViewDataBinding to size its observable registrations. The view
   * arguments are stored as given, with no null checks.
   */
  protected FragmentDoorStationCallBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnDoorStationAcceptCall, ImageButton btnDoorStationDismissCall,
      ImageButton btnDoorStationUnlockDoor, TextView doorStationCallStatus,
      TextView doorStationCallingName, ImageView doorStationSnapshot,
      ImageView doorStationSnapshotPlaceholder, VideoView doorStationTextureView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDoorStationAcceptCall = btnDoorStationAcceptCall;
    this.btnDoorStationDismissCall = btnDoorStationDismissCall;
    this.btnDoorStationUnlockDoor = btnDoorStationUnlockDoor;
    this.doorStationCallStatus = doorStationCallStatus;
    this.doorStationCallingName = doorStationCallingName;
    this.doorStationSnapshot = doorStationSnapshot;
    this.doorStationSnapshotPlaceholder = doorStationSnapshotPlaceholder;
    this.doorStationTextureView = doorStationTextureView;
  }

  /**
   * In the shown subclass this registers the model for change events and schedules a rebind.
   * Passing null makes the next rebind clear the texts, images and click listeners.
   */
  public abstract void setCallViewModel(@Nullable DoorStationCallViewModel callViewModel);

  @Nullable
  public DoorStationCallViewModel getCallViewModel() {
    return mCallViewModel;
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params for the inflated view and becomes its parent only when
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_door_station_call through DataBindingUtil and
    // returns the binding typed as this class.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDoorStationCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and no attachment, so the returned root view has no parent layout
    // params applied.
    return ViewDataBinding.<FragmentDoorStationCallBinding>inflateInternal(inflater, R.layout.fragment_door_station_call, null, false, component);
  }

  public static FragmentDoorStationCallBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDoorStationCallBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of this layout. The cast holds because bind resolves the
    // binding class registered for this layout id.
    return (FragmentDoorStationCallBinding)bind(component, view, R.layout.fragment_door_station_call);
  }
}
