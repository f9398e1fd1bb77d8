/*
 * Holds references to the views of the video screen layout, plus the view model bound to it. A
 * binding is made either by inflating that layout or by binding an already inflated root. Every
 * static inflate and bind method ends in ViewDataBinding's inflateInternal or bind with the
 * activity_video layout id; they differ only in the parent, the attachment and the binding
 * component they pass.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.video.VideoActivityViewModel;
import com.dortedex.lib.ptz.PtzView;
import com.dortedex.lib.streaming.ui.VideoView;
import com.dortedex.lib.timeline.TimelineView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Typed holder for the views of R.layout.activity_video and its VideoActivityViewModel. The view
 * fields are fixed at construction; only the view model changes afterwards.
 */
public abstract class ActivityVideoBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout bottomToolArea;

  @NonNull
  public final View bottomToolbar;

  @NonNull
  public final View exportBottomToolbar;

  @NonNull
  public final LinearLayout fragmentCameraControlContainer;

  @NonNull
  public final PtzView ptzView;

  @NonNull
  public final RelativeLayout videoControllerContainer;

  @NonNull
  public final ImageView videoControllerJumpToNextButton;

  @NonNull
  public final ImageView videoControllerJumpToPreviousButton;

  @NonNull
  public final ImageView videoControllerPlayButton;

  @NonNull
  public final ImageButton videoInformationImageButton;

  @NonNull
  public final TextView videoInformationTextView;

  @NonNull
  public final LinearLayout videoInformationView;

  @NonNull
  public final RelativeLayout videoNoVideoView;

  @NonNull
  public final ProgressWheel videoProgressWheel;

  @NonNull
  public final ImageView videoSnapshot;

  @NonNull
  public final TimelineView videoTimeline;

  @NonNull
  public final VideoView videoView;

  /**
   * Write this only through setVideoActivityViewModel, which also registers for its property
   * changes and marks the views for refresh.
   */
  @Bindable
  protected VideoActivityViewModel mVideoActivityViewModel;

  /**
   * The views arrive already found; this constructor only stores them and hands the component, the
   * root and _localFieldCount to ViewDataBinding.
   */
  protected ActivityVideoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout bottomToolArea, View bottomToolbar, View exportBottomToolbar,
      LinearLayout fragmentCameraControlContainer, PtzView ptzView,
      RelativeLayout videoControllerContainer, ImageView videoControllerJumpToNextButton,
      ImageView videoControllerJumpToPreviousButton, ImageView videoControllerPlayButton,
      ImageButton videoInformationImageButton, TextView videoInformationTextView,
      LinearLayout videoInformationView, RelativeLayout videoNoVideoView,
      ProgressWheel videoProgressWheel, ImageView videoSnapshot, TimelineView videoTimeline,
      VideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomToolArea = bottomToolArea;
    this.bottomToolbar = bottomToolbar;
    this.exportBottomToolbar = exportBottomToolbar;
    this.fragmentCameraControlContainer = fragmentCameraControlContainer;
    this.ptzView = ptzView;
    this.videoControllerContainer = videoControllerContainer;
    this.videoControllerJumpToNextButton = videoControllerJumpToNextButton;
    this.videoControllerJumpToPreviousButton = videoControllerJumpToPreviousButton;
    this.videoControllerPlayButton = videoControllerPlayButton;
    this.videoInformationImageButton = videoInformationImageButton;
    this.videoInformationTextView = videoInformationTextView;
    this.videoInformationView = videoInformationView;
    this.videoNoVideoView = videoNoVideoView;
    this.videoProgressWheel = videoProgressWheel;
    this.videoSnapshot = videoSnapshot;
    this.videoTimeline = videoTimeline;
    this.videoView = videoView;
  }

  public abstract void setVideoActivityViewModel(
      @Nullable VideoActivityViewModel videoActivityViewModel);

  /**
   * Returns null until a view model has been set.
   */
  @Nullable
  public VideoActivityViewModel getVideoActivityViewModel() {
    return mVideoActivityViewModel;
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil. With a root given, the layout's own
    // layout_ attributes become LayoutParams for that parent, and with attachToRoot true the
    // inflated view is also added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The deprecated path, which takes the component explicitly; the non-deprecated inflate
    // overloads forward to this shape with the default component.
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes have no parent to build
    // LayoutParams from, and the caller must add the view itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVideoBinding>inflateInternal(inflater, R.layout.activity_video, null, false, component);
  }

  @NonNull
  public static ActivityVideoBinding bind(@NonNull View view) {
    // The view must be the root of a layout inflated from activity_video; the cast relies on the
    // binding made for that layout id being an ActivityVideoBinding.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityVideoBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityVideoBinding)bind(component, view, R.layout.activity_video);
  }
}
