/*
 * Maps this module's data-binding layouts to their generated binding classes and converts between
 * binding ids, tag strings and layout resources. A layout resource id is first turned into a small
 * local number through INTERNAL_LAYOUT_ID_LOOKUP, and that number picks a switch case. The case
 * builds the matching binding only if the root view's tag equals the expected "layout/<name>_0"
 * string. Two lazily built lookup holders serve the reverse queries: tag to layout resource, and
 * binding id to property name. collectDependencies lists the mappers of the other modules this one
 * builds on.
 */
package com.dortedex.acc;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.databinding.ActivityAc4PromotionBindingImpl;
import com.dortedex.acc.databinding.ActivityLicensesBindingImpl;
import com.dortedex.acc.databinding.ActivitySiteConfigurationBindingImpl;
import com.dortedex.acc.databinding.ActivityVideoBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupNameBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationSliderBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationSpinnerBindingImpl;
import com.dortedex.acc.databinding.CameraConfigurationToggleBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraNameConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentCameraVideoQualityConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl;
import com.dortedex.acc.databinding.FragmentSiteNameConfigurationBindingImpl;
import com.dortedex.acc.databinding.FragmentWhatsNewItemBindingImpl;
import com.dortedex.acc.databinding.SpinnerRowBindingImpl;
import com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 18 with no gaps. None is 0, because 0 is the value SparseIntArray.get
   * returns for an absent key, and getDataBinder treats it as "not one of ours".
   */
  private static final int LAYOUT_ACTIVITYAC4PROMOTION = 1;

  private static final int LAYOUT_ACTIVITYLICENSES = 2;

  private static final int LAYOUT_ACTIVITYSITECONFIGURATION = 3;

  private static final int LAYOUT_ACTIVITYVIDEO = 4;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPNAME = 5;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPRECORDING = 6;

  private static final int LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO = 7;

  private static final int LAYOUT_CAMERACONFIGURATIONSLIDER = 8;

  private static final int LAYOUT_CAMERACONFIGURATIONSPINNER = 9;

  private static final int LAYOUT_CAMERACONFIGURATIONTOGGLE = 10;

  private static final int LAYOUT_FRAGMENTCAMERACONFIGURATION = 11;

  private static final int LAYOUT_FRAGMENTCAMERANAMECONFIGURATION = 12;

  private static final int LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION = 13;

  private static final int LAYOUT_FRAGMENTDOORSTATIONCALL = 14;

  private static final int LAYOUT_FRAGMENTSITENAMECONFIGURATION = 15;

  private static final int LAYOUT_FRAGMENTWHATSNEWITEM = 16;

  private static final int LAYOUT_SPINNERROW = 17;

  private static final int LAYOUT_TWOBOTTOMBUTTONS = 18;

  /**
   * Keys are R.layout resource ids and values are the local ids above. The initial capacity of 18
   * matches the number of entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(18);

  static {
    // Every bound layout needs four matching pieces kept in step: a local constant, an entry here,
    // a case in getDataBinder and a tag entry in InnerLayoutIdLookup. A layout left out of this
    // table makes getDataBinder return null for it.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.activity_ac4_promotion, LAYOUT_ACTIVITYAC4PROMOTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.activity_licenses, LAYOUT_ACTIVITYLICENSES);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.activity_site_configuration, LAYOUT_ACTIVITYSITECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_group_name, LAYOUT_CAMERACONFIGURATIONGROUPNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_group_recording, LAYOUT_CAMERACONFIGURATIONGROUPRECORDING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_group_video_and_audio, LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_slider, LAYOUT_CAMERACONFIGURATIONSLIDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_spinner, LAYOUT_CAMERACONFIGURATIONSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.camera_configuration_toggle, LAYOUT_CAMERACONFIGURATIONTOGGLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_camera_configuration, LAYOUT_FRAGMENTCAMERACONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_camera_name_configuration, LAYOUT_FRAGMENTCAMERANAMECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_camera_video_quality_configuration, LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_door_station_call, LAYOUT_FRAGMENTDOORSTATIONCALL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_site_name_configuration, LAYOUT_FRAGMENTSITENAMECONFIGURATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.fragment_whats_new_item, LAYOUT_FRAGMENTWHATSNEWITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.spinner_row, LAYOUT_SPINNERROW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dortedex.acc.R.layout.two_bottom_buttons, LAYOUT_TWOBOTTOMBUTTONS);
  }

  /**
   * Resolves the layout through the local table, checks the root view's tag, and returns a new
   * binding instance for the view. Layouts this module does not know give null rather than an
   * exception.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0, which fails the check below and falls through to the final
    // return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag must already be set on the view; a missing tag throws before any case is tried,
      // even for a known layout.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Worked example: layoutId R.layout.activity_video looks up to local id 4, lands in
      // LAYOUT_ACTIVITYVIDEO, and with tag "layout/activity_video_0" returns a new
      // ActivityVideoBindingImpl. The same view tagged "layout/spinner_row_0" would throw instead.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYAC4PROMOTION: {
          // Calling equals on the literal keeps the check from throwing on non-String tags. Any
          // tag other than the expected string reaches the throw below and never falls into the
          // next case.
          if ("layout/activity_ac4_promotion_0".equals(tag)) {
            return new ActivityAc4PromotionBindingImpl(component, view);
          }
          // The message carries the received tag, so a mismatch between layout and view shows both
          // names.
          throw new IllegalArgumentException("The tag for activity_ac4_promotion is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLICENSES: {
          if ("layout/activity_licenses_0".equals(tag)) {
            return new ActivityLicensesBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_licenses is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSITECONFIGURATION: {
          if ("layout/activity_site_configuration_0".equals(tag)) {
            return new ActivitySiteConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_site_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONGROUPNAME: {
          if ("layout/camera_configuration_group_name_0".equals(tag)) {
            return new CameraConfigurationGroupNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_name is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONGROUPRECORDING: {
          if ("layout/camera_configuration_group_recording_0".equals(tag)) {
            return new CameraConfigurationGroupRecordingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_recording is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONGROUPVIDEOANDAUDIO: {
          if ("layout/camera_configuration_group_video_and_audio_0".equals(tag)) {
            return new CameraConfigurationGroupVideoAndAudioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_group_video_and_audio is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONSLIDER: {
          if ("layout/camera_configuration_slider_0".equals(tag)) {
            return new CameraConfigurationSliderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_slider is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONSPINNER: {
          if ("layout/camera_configuration_spinner_0".equals(tag)) {
            return new CameraConfigurationSpinnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_spinner is invalid. Received: " + tag);
        }
        case  LAYOUT_CAMERACONFIGURATIONTOGGLE: {
          if ("layout/camera_configuration_toggle_0".equals(tag)) {
            return new CameraConfigurationToggleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for camera_configuration_toggle is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERACONFIGURATION: {
          if ("layout/fragment_camera_configuration_0".equals(tag)) {
            return new FragmentCameraConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERANAMECONFIGURATION: {
          if ("layout/fragment_camera_name_configuration_0".equals(tag)) {
            return new FragmentCameraNameConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_name_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCAMERAVIDEOQUALITYCONFIGURATION: {
          if ("layout/fragment_camera_video_quality_configuration_0".equals(tag)) {
            return new FragmentCameraVideoQualityConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_camera_video_quality_configuration is invalid. Received: " + tag);
        }
        // Like every other case, only the "_0" tag variant is accepted for this layout.
        case  LAYOUT_FRAGMENTDOORSTATIONCALL: {
          if ("layout/fragment_door_station_call_0".equals(tag)) {
            return new FragmentDoorStationCallBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_door_station_call is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSITENAMECONFIGURATION: {
          if ("layout/fragment_site_name_configuration_0".equals(tag)) {
            return new FragmentSiteNameConfigurationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_site_name_configuration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTWHATSNEWITEM: {
          if ("layout/fragment_whats_new_item_0".equals(tag)) {
            return new FragmentWhatsNewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_whats_new_item is invalid. Received: " + tag);
        }
        case  LAYOUT_SPINNERROW: {
          if ("layout/spinner_row_0".equals(tag)) {
            return new SpinnerRowBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for spinner_row is invalid. Received: " + tag);
        }
        // Last case; every case either returns a binding or throws, so no case falls through to
        // the next.
        case  LAYOUT_TWOBOTTOMBUTTONS: {
          if ("layout/two_bottom_buttons_0".equals(tag)) {
            return new TwoBottomButtonsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for two_bottom_buttons is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local id is 0, meaning this mapper has no entry for layoutId.
    return null;
  }

  /**
   * Overload for bindings that span several root views. It validates the tag the same way but
   * builds nothing.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, so it cannot fail on an index.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the tags of later views are not inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // A known layout with an untagged first view throws, matching the single-view overload.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path through this overload that does not throw returns null.
    return null;
  }

  /**
   * Reverse of the tag check: maps a tag string such as "layout/spinner_row_0" to
   * R.layout.spinner_row. A null tag or any unknown string gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The map yields null for unknown tags, so the null check below prevents an unboxing
    // NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding id into its property name: 15 gives "name", 0 gives "_all", and ids outside 0
   * to 46 give null, since SparseArray.get returns null for absent keys.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns four mappers, one base-adapters mapper and three module mappers, in a new list on
   * every call; the capacity of 4 matches the four adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(4);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.media.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.multiview.DataBinderMapperImpl());
    result.add(new com.dortedex.lib.ptz.DataBinderMapperImpl());
    return result;
  }

  /**
   * Static nested holder, so the 47-entry table is built only when convertBrIdToString first
   * touches it. Ids 0 to 46 are dense, with "_all" at 0 and the rest in alphabetical order.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(47);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "callDuration");
      sKeys.put(2, "callViewModel");
      sKeys.put(3, "callerName");
      sKeys.put(4, "cameraNameClickListener");
      sKeys.put(5, "closeClickListener");
      sKeys.put(6, "feature");
      sKeys.put(7, "iconAlphaValue");
      sKeys.put(8, "initialPtzModeState");
      sKeys.put(9, "jumpButtonsVisibility");
      sKeys.put(10, "jumpToNextButtonColor");
      sKeys.put(11, "jumpToNextButtonEnabled");
      sKeys.put(12, "jumpToPreviousButtonColor");
      sKeys.put(13, "jumpToPreviousButtonEnabled");
      sKeys.put(14, "loadingIndicationVisible");
      sKeys.put(15, "name");
      sKeys.put(16, "noVideoViewClickable");
      sKeys.put(17, "ongoingCallDurationString");
      sKeys.put(18, "placeholderVisible");
      sKeys.put(19, "playButtonColor");
      sKeys.put(20, "playButtonIcon");
      sKeys.put(21, "playButtonTitle");
      sKeys.put(22, "playButtonVisibility");
      sKeys.put(23, "playPauseButtonEnabled");
      sKeys.put(24, "presetsViewModel");
      sKeys.put(25, "ptzViewVisible");
      sKeys.put(26, "resolutionModel");
      sKeys.put(27, "siteName");
      sKeys.put(28, "siteNameClickListener");
      sKeys.put(29, "siteNameConfigurationClickable");
      sKeys.put(30, "sliderModel");
      sKeys.put(31, "snapshot");
      sKeys.put(32, "snapshotVisible");
      sKeys.put(33, "statusText");
      sKeys.put(34, "switchViewModel");
      sKeys.put(35, "textFieldViewModel");
      sKeys.put(36, "twoBottomButtonsViewModel");
      sKeys.put(37, "videoActivityViewModel");
      sKeys.put(38, "videoAudioGroupViewModel");
      sKeys.put(39, "videoProgressVisible");
      sKeys.put(40, "videoQualityClickListener");
      sKeys.put(41, "videoQualityItemViewModel");
      sKeys.put(42, "videoViewControllerViewVisible");
      sKeys.put(43, "videoViewVisible");
      sKeys.put(44, "viewEnabled");
      sKeys.put(45, "viewModel");
      sKeys.put(46, "waitingForDoorUnlockResponse");
    }
  }

  /**
   * Inverse of INTERNAL_LAYOUT_ID_LOOKUP, keyed by tag string. Its keys must stay identical to the
   * literals the switch compares against, or getLayoutId and getDataBinder will disagree about the
   * same layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(18);

    static {
      sKeys.put("layout/activity_ac4_promotion_0", com.dortedex.acc.R.layout.activity_ac4_promotion);
      sKeys.put("layout/activity_licenses_0", com.dortedex.acc.R.layout.activity_licenses);
      sKeys.put("layout/activity_site_configuration_0", com.dortedex.acc.R.layout.activity_site_configuration);
      sKeys.put("layout/activity_video_0", com.dortedex.acc.R.layout.activity_video);
      sKeys.put("layout/camera_configuration_group_name_0", com.dortedex.acc.R.layout.camera_configuration_group_name);
      sKeys.put("layout/camera_configuration_group_recording_0", com.dortedex.acc.R.layout.camera_configuration_group_recording);
      sKeys.put("layout/camera_configuration_group_video_and_audio_0", com.dortedex.acc.R.layout.camera_configuration_group_video_and_audio);
      sKeys.put("layout/camera_configuration_slider_0", com.dortedex.acc.R.layout.camera_configuration_slider);
      sKeys.put("layout/camera_configuration_spinner_0", com.dortedex.acc.R.layout.camera_configuration_spinner);
      sKeys.put("layout/camera_configuration_toggle_0", com.dortedex.acc.R.layout.camera_configuration_toggle);
      sKeys.put("layout/fragment_camera_configuration_0", com.dortedex.acc.R.layout.fragment_camera_configuration);
      sKeys.put("layout/fragment_camera_name_configuration_0", com.dortedex.acc.R.layout.fragment_camera_name_configuration);
      sKeys.put("layout/fragment_camera_video_quality_configuration_0", com.dortedex.acc.R.layout.fragment_camera_video_quality_configuration);
      sKeys.put("layout/fragment_door_station_call_0", com.dortedex.acc.R.layout.fragment_door_station_call);
      sKeys.put("layout/fragment_site_name_configuration_0", com.dortedex.acc.R.layout.fragment_site_name_configuration);
      sKeys.put("layout/fragment_whats_new_item_0", com.dortedex.acc.R.layout.fragment_whats_new_item);
      sKeys.put("layout/spinner_row_0", com.dortedex.acc.R.layout.spinner_row);
      sKeys.put("layout/two_bottom_buttons_0", com.dortedex.acc.R.layout.two_bottom_buttons);
    }
  }
}
