/*
 * Drives the presets screen from a PtzPresetsViewModel and a PtzPresetsFragment. Setters and
 * observable callbacks record what changed as bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits and updates only the views that depend on
 * them. The list and progress wheel swap visibility on hasPresets, and the error text follows
 * hasFailedToFetchPresets. The mode switch gets its checked state and change handler from the view
 * model, and a click on the root view calls the fragment's onClose. The view model and its two
 * observable booleans are watched as local fields 0, 1 and 2.
 */
package com.dortedex.lib.ptz.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.dortedex.lib.ptz.BR;
import com.dortedex.lib.ptz.R;
import com.dortedex.lib.ptz.presets.PtzPresetsFragment;
import com.dortedex.lib.ptz.presets.PtzPresetsViewModel;

@SuppressWarnings("unchecked")
public class FragmentPtzPresetsBindingImpl extends FragmentPtzPresetsBinding  {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    // Slots 5 to 9 of the bindings array are found by view id; slots 0 to 4 are resolved from tags
    // in the layout, which the constructor then clears with setTag(null).
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.presets_list_area, 5);
    sViewsWithIds.put(R.id.preset_list_top, 6);
    sViewsWithIds.put(R.id.ptz_fragment_title, 7);
    sViewsWithIds.put(R.id.list_separator, 8);
    sViewsWithIds.put(R.id.ptz_preset_list_title, 9);
  }

  @NonNull
  private final RelativeLayout mboundView0;

  @Nullable
  private OnCheckedChangeListenerImpl mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener;

  @Nullable
  private OnClickListenerImpl mCloseClickListenerOnCloseAndroidViewViewOnClickListener;

  /**
   * Bits: 0x1 view model replaced or fully changed, 0x2 hasPresets changed, 0x4
   * hasFailedToFetchPresets changed, 0x8 close listener replaced, 0x10 initialPtzModeState
   * changed, 0x20 everything invalid. The -1 start value is overwritten with 0x20 by the
   * constructor's invalidateAll.
   */
  private long mDirtyFlags = -1L;

  public FragmentPtzPresetsBindingImpl(@NonNull DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings walks the view tree from root and fills an array of 10 views, indexed as the
    // private constructor expects.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }

  private FragmentPtzPresetsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 3 observable slots: the view model (0), hasPresets (1) and hasFailedToFetchPresets (2).
    super(bindingComponent, root, 3
        , (android.widget.ListView) bindings[2]
        , (android.view.View) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (android.widget.RelativeLayout) bindings[6]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.TextView) bindings[7]
        , (androidx.appcompat.widget.SwitchCompat) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (com.pnikosis.materialishprogress.ProgressWheel) bindings[4]
        );
    this.list.setTag(null);
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.presetErrorText.setTag(null);
    this.ptzModeSwitch.setTag(null);
    this.videoProgressWheel.setTag(null);
    setRootTag(root);
    // Ensures the first executeBindings applies every binding, even before any variable is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs; 0x20 is part of every mask tested in executeBindings (0x21,
        // 0x23, 0x25, 0x28, 0x31, 0x37), so every view is refreshed.
        mDirtyFlags = 0x20L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Any set bit, including the initial 0x20, means executeBindings has not yet consumed a
        // change.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Returns false for ids this layout does not declare; a value of the wrong type for a known id
    // fails the cast with ClassCastException.
    boolean variableSet = true;
    if (BR.presetsViewModel == variableId) {
      setPresetsViewModel((PtzPresetsViewModel) variable);
    }
    else if (BR.closeClickListener == variableId) {
      setCloseClickListener((PtzPresetsFragment) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  public void setPresetsViewModel(@Nullable PtzPresetsViewModel PresetsViewModel) {
    // Moves observable slot 0 to the new view model so its property changes reach onFieldChange
    // case 0.
    updateRegistration(0, PresetsViewModel);
    this.mPresetsViewModel = PresetsViewModel;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.presetsViewModel);
    super.requestRebind();
  }

  @Override
  public void setCloseClickListener(@Nullable PtzPresetsFragment closeClickListener) {
    // Not registered as an observable; it is only read when bindings execute.
    this.mCloseClickListener = closeClickListener;
    synchronized(this) {
      mDirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(BR.closeClickListener);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration; a true result makes the base class
    // schedule a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangePresetsViewModel((PtzPresetsViewModel) object, fieldId);
      case 1 :
        return onChangePresetsViewModelHasPresets((ObservableBoolean) object, fieldId);
      case 2 :
        return onChangePresetsViewModelHasFailedToFetchPresets((ObservableBoolean) object, fieldId);
    }
    return false;
  }

  private boolean onChangePresetsViewModel(PtzPresetsViewModel PresetsViewModel, int fieldId) {
    // A whole-object change sets 0x1, which re-reads every value derived from the view model.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    else if (fieldId == BR.initialPtzModeState) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangePresetsViewModelHasPresets(ObservableBoolean PresetsViewModelHasPresets,
      int fieldId) {
    // ObservableBoolean reports its changes with BR._all, so this is the path taken when
    // hasPresets is set.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangePresetsViewModelHasFailedToFetchPresets(
      ObservableBoolean PresetsViewModelHasFailedToFetchPresets, int fieldId) {
    // Sets 0x4, which refreshes only the error text's visibility.
    if (fieldId == BR._all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags under the lock means a change that arrives during this pass
    // sets new bits and triggers another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // These defaults apply when the view model is null: list GONE, wheel VISIBLE, error text GONE,
    // switch unchecked, no listeners.
    int presetsViewModelHasPresetsViewGONEViewVISIBLE = 0;
    android.view.View.OnClickListener closeClickListenerOnCloseAndroidViewViewOnClickListener = null;
    int presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE = 0;
    android.widget.CompoundButton.OnCheckedChangeListener presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = null;
    boolean presetsViewModelHasFailedToFetchPresetsGet = false;
    com.dortedex.lib.ptz.presets.PtzPresetsViewModel presetsViewModel = mPresetsViewModel;
    boolean presetsViewModelInitialPtzModeState = false;
    boolean presetsViewModelHasPresetsGet = false;
    int presetsViewModelHasPresetsViewVISIBLEViewGONE = 0;
    com.dortedex.lib.ptz.presets.PtzPresetsFragment closeClickListener = mCloseClickListener;
    androidx.databinding.ObservableBoolean presetsViewModelHasPresets = null;
    androidx.databinding.ObservableBoolean presetsViewModelHasFailedToFetchPresets = null;

    // 0x37 covers every bit that depends on the view model; 0x8 alone skips this block.
    if ((dirtyFlags & 0x37L) != 0) {



        if ((dirtyFlags & 0x21L) != 0) {

                // One listener object is kept and repointed at the current view model; setValue
                // returns null for a null model.
                if (presetsViewModel != null) {
                    // read PresetsViewModel::onSwitchToggled
                    presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = (((mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener == null) ? (mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener = new OnCheckedChangeListenerImpl()) : mPresetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener).setValue(presetsViewModel));
                }
        }
        if ((dirtyFlags & 0x23L) != 0) {


                if (presetsViewModel != null) {
                    // read PresetsViewModel.hasPresets
                    presetsViewModelHasPresets = presetsViewModel.getHasPresets();
                }
                // Re-registered on each pass because the view model may return a different
                // ObservableBoolean; with no view model the slot is registered with null.
                updateRegistration(1, presetsViewModelHasPresets);


                if (presetsViewModelHasPresets != null) {
                    // read PresetsViewModel.hasPresets.get()
                    presetsViewModelHasPresetsGet = presetsViewModelHasPresets.get();
                }
            if((dirtyFlags & 0x23L) != 0) {
                if(presetsViewModelHasPresetsGet) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                }
            }


            // read PresetsViewModel.hasPresets.get() ? View.GONE : View.VISIBLE
            presetsViewModelHasPresetsViewGONEViewVISIBLE = ((presetsViewModelHasPresetsGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            // read PresetsViewModel.hasPresets.get() ? View.VISIBLE : View.GONE
            presetsViewModelHasPresetsViewVISIBLEViewGONE = ((presetsViewModelHasPresetsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x25L) != 0) {


                if (presetsViewModel != null) {
                    // read PresetsViewModel.hasFailedToFetchPresets
                    presetsViewModelHasFailedToFetchPresets = presetsViewModel.getHasFailedToFetchPresets();
                }
                updateRegistration(2, presetsViewModelHasFailedToFetchPresets);


                if (presetsViewModelHasFailedToFetchPresets != null) {
                    // read PresetsViewModel.hasFailedToFetchPresets.get()
                    presetsViewModelHasFailedToFetchPresetsGet = presetsViewModelHasFailedToFetchPresets.get();
                }
            if((dirtyFlags & 0x25L) != 0) {
                if(presetsViewModelHasFailedToFetchPresetsGet) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }


            // read PresetsViewModel.hasFailedToFetchPresets.get() ? View.VISIBLE : View.GONE
            presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE = ((presetsViewModelHasFailedToFetchPresetsGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Also reached by 0x10 alone, when only initialPtzModeState was notified.
        if ((dirtyFlags & 0x31L) != 0) {


                if (presetsViewModel != null) {
                    // read PresetsViewModel.initialPtzModeState
                    presetsViewModelInitialPtzModeState = presetsViewModel.getInitialPtzModeState();
                }
        }
    }
    // 0x28: the close listener was replaced or everything was invalidated; this does not depend on
    // the view model.
    if ((dirtyFlags & 0x28L) != 0) {

        if (closeClickListener != null) {
            // read closeClickListener::onClose
            closeClickListenerOnCloseAndroidViewViewOnClickListener = (((mCloseClickListenerOnCloseAndroidViewViewOnClickListener == null) ? (mCloseClickListenerOnCloseAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCloseClickListenerOnCloseAndroidViewViewOnClickListener).setValue(closeClickListener));
        }
    }
    if ((dirtyFlags & 0x23L) != 0) {

        this.list.setVisibility(presetsViewModelHasPresetsViewVISIBLEViewGONE);
        this.videoProgressWheel.setVisibility(presetsViewModelHasPresetsViewGONEViewVISIBLE);
    }
    if ((dirtyFlags & 0x28L) != 0) {

        // The root layout is the click target; a null close listener installs null, so clicks are
        // no longer handled.
        this.mboundView0.setOnClickListener(closeClickListenerOnCloseAndroidViewViewOnClickListener);
    }
    if ((dirtyFlags & 0x25L) != 0) {

        this.presetErrorText.setVisibility(presetsViewModelHasFailedToFetchPresetsViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x31L) != 0) {

        // Sets the switch from the view model's initial state; a null model leaves false.
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.ptzModeSwitch, presetsViewModelInitialPtzModeState);
    }
    if ((dirtyFlags & 0x21L) != 0) {

        // No inverse-binding listener is passed, so the view model's handler is the only
        // checked-change callback set here.
        androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.ptzModeSwitch, presetsViewModelOnSwitchToggledAndroidWidgetCompoundButtonOnCheckedChangeListener, null);
    }
  }
  // Listener Stub Implementations
  public static class OnCheckedChangeListenerImpl implements android.widget.CompoundButton.OnCheckedChangeListener{
    private com.dortedex.lib.ptz.presets.PtzPresetsViewModel value;
    /**
     * Returning null for a null value lets the caller install no listener instead of one that
     * would call through a null reference.
     */
    public OnCheckedChangeListenerImpl setValue(com.dortedex.lib.ptz.presets.PtzPresetsViewModel value) {
      this.value = value;
      return value == null ? null : this;
    }
    @Override
    public void onCheckedChanged(android.widget.CompoundButton arg0, boolean arg1) {
      // Passes the switch and its new checked state to the view model's onSwitchToggled.
      value.onSwitchToggled(arg0,arg1);
    }
  }
  public static class OnClickListenerImpl implements android.view.View.OnClickListener{
    private com.dortedex.lib.ptz.presets.PtzPresetsFragment value;
    public OnClickListenerImpl setValue(com.dortedex.lib.ptz.presets.PtzPresetsFragment value) {
      this.value = value;
      // Same null rule as the checked-change listener, so a null fragment removes the click
      // handler.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Passes the clicked root view to the fragment's onClose.
      value.onClose(arg0);
    }
  }
}
