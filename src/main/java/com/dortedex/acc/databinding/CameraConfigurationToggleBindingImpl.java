/*
 * Binds a toggle row (title and subtitle text, a switch, a progress wheel and a tappable icon) to
 * a SwitchViewModel, and sends the switch's checked, touch and icon click events back to that
 * model. Three things lead to a rebind: setSwitchViewModel, the model's own property
 * notifications, and changes to its observable fields. Each reaches onFieldChange or its helpers,
 * which set one bit in mDirtyFlags under the object lock. executeBindings then takes and clears
 * those bits, re-reads only the model values whose masks match, and pushes them into the views.
 * Bit 0x1000, set by invalidateAll, is in every mask, so it forces a full refresh plus the
 * one-time listener setup.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.R;

public class CameraConfigurationToggleBindingImpl extends CameraConfigurationToggleBinding implements com.dortedex.acc.generated.callback.OnTouchListener.Listener, com.dortedex.acc.generated.callback.OnClickListener.Listener, com.dortedex.acc.generated.callback.OnCheckedChangeListener.Listener {

    /**
     * No included layouts, so mapBindings receives null here.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Views that are found by resource id rather than by binding tag, each mapped to its slot in
     * the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // The container takes slot 6, the last of the 7 slots passed to mapBindings, and reaches
        // the base constructor as bindings[6].
        sViewsWithIds.put(R.id.toggle_cell_progress_and_warning_container, 6);
    }
    // callbacks
    @Nullable
    private final android.view.View.OnTouchListener mCallback2;
    /**
     * The listener objects are built once in the constructor and stay attached; they read
     * mSwitchViewModel only when an event fires.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener toggleCellSwitchandroidCheckedAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs when the switch's checked state changes and copies it into viewModel.switchOn. That
        // set comes back through onChangeSwitchViewModelSwitchOn as bit 0x40, so the next bind
        // writes the same value back to the switch.
        @Override
        public void onChange() {
            // Inverse of viewModel.switchOn.get()
            //         is viewModel.switchOn.set((boolean) viewModelSwitchOn)
            boolean viewModelSwitchOn = toggleCellSwitch.isChecked();
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            com.dortedex.acc.configuration.camera.SwitchViewModel viewModel = mSwitchViewModel;
            // viewModel.switchOn != null
            boolean viewModelSwitchOnJavaLangObjectNull = false;
            // viewModel.switchOn
            androidx.databinding.ObservableBoolean viewModelSwitchOn1 = null;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            // With no model, or with a model whose switchOn is null, the user's toggle is stored
            // nowhere.
            if (viewModelJavaLangObjectNull) {




                viewModelSwitchOn1 = viewModel.switchOn;

                viewModelSwitchOnJavaLangObjectNull = (viewModelSwitchOn1) != (null);
                if (viewModelSwitchOnJavaLangObjectNull) {




                    viewModelSwitchOn1.set(((boolean) (viewModelSwitchOn)));
                }
            }
        }
    };

    /**
     * Finds the 7 views of the row, six through their binding tags and the container through
     * sViewsWithIds, then hands the array to the private constructor.
     */
    public CameraConfigurationToggleBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationToggleBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 9 is the number of observable slots (0 to 8) that updateRegistration and onFieldChange
        // use. Index 6, the container, keeps its tag because it was found by id.
        super(bindingComponent, root, 9
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[4]
            , (android.widget.RelativeLayout) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (androidx.appcompat.widget.SwitchCompat) bindings[2]
            , (android.widget.ImageView) bindings[3]
            );
        // mapBindings located these views through their tags; once the views are held in fields,
        // the tags are cleared.
        this.toggleCell.setTag(null);
        this.toggleCellLabel.setTag(null);
        this.toggleCellProgress.setTag(null);
        this.toggleCellSubtitle.setTag(null);
        this.toggleCellSwitch.setTag(null);
        this.toggleCellWarning.setTag(null);
        // Tags the root with this binding so that bind or getBinding on the same root view can
        // find it again.
        setRootTag(root);
        // listeners
        mCallback2 = new com.dortedex.acc.generated.callback.OnTouchListener(this, 2);
        mCallback3 = new com.dortedex.acc.generated.callback.OnClickListener(this, 3);
        mCallback1 = new com.dortedex.acc.generated.callback.OnCheckedChangeListener(this, 1);
        // Marks everything dirty so that the first executeBindings fills every view and attaches
        // the listeners.
        invalidateAll();
    }

    /**
     * Assigns 0x1000 instead of ORing it in; that bit is part of every mask in executeBindings, so
     * the other pending bits are not needed.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * True while any change bit is still waiting for executeBindings.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 34 is the only one this layout accepts. Any other id returns false and changes
     * nothing, while a value of the wrong type for id 34 fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (34 == variableId) {
            setSwitchViewModel((com.dortedex.acc.configuration.camera.SwitchViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSwitchViewModel(@Nullable com.dortedex.acc.configuration.camera.SwitchViewModel SwitchViewModel) {
        // Slot 2 listens to the model itself, so its notifyPropertyChanged calls reach
        // onChangeSwitchViewModel. Passing null drops that listener, and executeBindings then
        // falls back to its defaults.
        updateRegistration(2, SwitchViewModel);
        this.mSwitchViewModel = SwitchViewModel;
        synchronized(this) {
            // 0x4 is in every mask that reads from the model, so a new model refreshes all
            // model-driven views but does not repeat the listener setup (0x1000).
            mDirtyFlags |= 0x4L;
        }
        // Tells observers of this binding that variable 34 changed, then schedules the bind.
        notifyPropertyChanged(34);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 iconVisible, 1 switchVisible, 2 the
     * model, 3 subtitle, 4 iconDrawable, 5 subtitleVisible, 6 switchOn, 7 title, 8 switchEnabled.
     * A true result marks a bit and lets the base class schedule a rebind; unknown slots give
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeSwitchViewModelIconVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeSwitchViewModelSwitchVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeSwitchViewModel((com.dortedex.acc.configuration.camera.SwitchViewModel) object, fieldId);
            case 3 :
                return onChangeSwitchViewModelSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeSwitchViewModelIconDrawable((androidx.databinding.ObservableField<android.graphics.drawable.Drawable>) object, fieldId);
            case 5 :
                return onChangeSwitchViewModelSubtitleVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeSwitchViewModelSwitchOn((androidx.databinding.ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeSwitchViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 8 :
                return onChangeSwitchViewModelSwitchEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    /**
     * The observable fields report their changes as BR._all, so only that id is matched and any
     * other id is ignored.
     */
    private boolean onChangeSwitchViewModelIconVisible(androidx.databinding.ObservableBoolean SwitchViewModelIconVisible, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSwitchVisible(androidx.databinding.ObservableBoolean SwitchViewModelSwitchVisible, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * A full change (BR._all) sets 0x4, so everything is re-read from the model, while single
     * properties set only their own bit. For example, notifyPropertyChanged(14) sets 0x800, and
     * then only the 0x1804 blocks in executeBindings run, re-reading isLoadingIndicationVisible
     * and updating the progress wheel.
     */
    private boolean onChangeSwitchViewModel(com.dortedex.acc.configuration.camera.SwitchViewModel SwitchViewModel, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    // 0x200 belongs to masks 0x1204 and 0x1304, so the row's enabled state and the
                    // switch's enabled state are both recomputed.
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // iconAlphaValue
        else if (fieldId == 7) {
            synchronized(this) {
                    // 0x400 feeds only the icon alpha (mask 0x1404).
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // loadingIndicationVisible
        else if (fieldId == 14) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSubtitle(androidx.databinding.ObservableField<java.lang.String> SwitchViewModelSubtitle, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelIconDrawable(androidx.databinding.ObservableField<android.graphics.drawable.Drawable> SwitchViewModelIconDrawable, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSubtitleVisible(androidx.databinding.ObservableBoolean SwitchViewModelSubtitleVisible, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSwitchOn(androidx.databinding.ObservableBoolean SwitchViewModelSwitchOn, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelTitle(androidx.databinding.ObservableField<java.lang.String> SwitchViewModelTitle, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSwitchEnabled(androidx.databinding.ObservableBoolean SwitchViewModelSwitchEnabled, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Each mask joins 0x1000 (full refresh), 0x4 (new model) and the value's own bit; for example,
     * switchOn (0x40) gives 0x1044.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means that changes arriving during this pass
        // set fresh bits and are handled by a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when the model or one of its fields is null: texts null, alpha 0
        // and booleans false, so the visibilities end up GONE or INVISIBLE and the switch and row
        // end up disabled.
        androidx.databinding.ObservableBoolean switchViewModelIconVisible = null;
        boolean switchViewModelIconVisibleGet = false;
        int switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable switchViewModelIconDrawableGet = null;
        androidx.databinding.ObservableField<java.lang.String> switchViewModelSubtitle = null;
        int switchViewModelIconVisibleViewVISIBLEViewINVISIBLE = 0;
        androidx.databinding.ObservableField<java.lang.String> switchViewModelTitle = null;
        androidx.databinding.ObservableBoolean switchViewModelSwitchVisible = null;
        boolean switchViewModelSwitchVisibleGet = false;
        java.lang.String switchViewModelTitleGet = null;
        float switchViewModelIconAlphaValue = 0;
        androidx.databinding.ObservableField<android.graphics.drawable.Drawable> switchViewModelIconDrawable = null;
        int switchViewModelSubtitleVisibleViewVISIBLEViewGONE = 0;
        boolean switchViewModelViewEnabled = false;
        androidx.databinding.ObservableBoolean switchViewModelSubtitleVisible = null;
        boolean switchViewModelSubtitleVisibleGet = false;
        com.dortedex.acc.configuration.camera.SwitchViewModel switchViewModel = mSwitchViewModel;
        boolean switchViewModelLoadingIndicationVisible = false;
        boolean switchViewModelSwitchOnGet = false;
        int switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE = 0;
        androidx.databinding.ObservableBoolean switchViewModelSwitchOn = null;
        androidx.databinding.ObservableBoolean switchViewModelSwitchEnabled = null;
        boolean switchViewModelSwitchEnabledGet = false;
        boolean switchViewModelSwitchEnabledSwitchViewModelViewEnabledBooleanFalse = false;
        java.lang.String switchViewModelSubtitleGet = null;

        // 0x1fff covers all 13 trigger bits; with none of them set, no model values are read.
        if ((dirtyFlags & 0x1fffL) != 0) {


            // The loading indicator is re-read on 0x1000, 0x800 or 0x4.
            if ((dirtyFlags & 0x1804L) != 0) {
                    if (switchViewModel != null) {
                        // read viewModel.loadingIndicationVisible
                        switchViewModelLoadingIndicationVisible = switchViewModel.isLoadingIndicationVisible();
                    }
                // The bits ORed in here stay local to this pass and record which branch of the
                // ternary was taken.
                if((dirtyFlags & 0x1804L) != 0) {
                    if(switchViewModelLoadingIndicationVisible) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }


                    // read viewModel.loadingIndicationVisible ? View.VISIBLE : View.GONE
                    switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE = ((switchViewModelLoadingIndicationVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1005L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.iconVisible
                        switchViewModelIconVisible = switchViewModel.iconVisible;
                    }
                    // Moves slot 0's listener to the iconVisible object now held and drops the old
                    // one, so a replaced field is watched instead of its predecessor; null leaves
                    // nothing watched.
                    updateRegistration(0, switchViewModelIconVisible);


                    if (switchViewModelIconVisible != null) {
                        // read viewModel.iconVisible.get()
                        switchViewModelIconVisibleGet = switchViewModelIconVisible.get();
                    }
                if((dirtyFlags & 0x1005L) != 0) {
                    if(switchViewModelIconVisibleGet) {
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x200000L;
                    }
                }


                    // read viewModel.iconVisible.get() ? View.VISIBLE : View.INVISIBLE
                    switchViewModelIconVisibleViewVISIBLEViewINVISIBLE = ((switchViewModelIconVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x1006L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.switchVisible
                        switchViewModelSwitchVisible = switchViewModel.switchVisible;
                    }
                    updateRegistration(1, switchViewModelSwitchVisible);


                    if (switchViewModelSwitchVisible != null) {
                        // read viewModel.switchVisible.get()
                        switchViewModelSwitchVisibleGet = switchViewModelSwitchVisible.get();
                    }
                if((dirtyFlags & 0x1006L) != 0) {
                    if(switchViewModelSwitchVisibleGet) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }


                    // read viewModel.switchVisible.get() ? View.VISIBLE : View.INVISIBLE
                    switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE = ((switchViewModelSwitchVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE));
            }
            if ((dirtyFlags & 0x100cL) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.subtitle
                        switchViewModelSubtitle = switchViewModel.subtitle;
                    }
                    updateRegistration(3, switchViewModelSubtitle);


                    if (switchViewModelSubtitle != null) {
                        // read viewModel.subtitle.get()
                        switchViewModelSubtitleGet = switchViewModelSubtitle.get();
                    }
            }
            // iconAlphaValue comes from a plain getter, not an observable field, so it is re-read
            // only on 0x400 (the model's notification), 0x4 or 0x1000.
            if ((dirtyFlags & 0x1404L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.iconAlphaValue
                        switchViewModelIconAlphaValue = switchViewModel.getIconAlphaValue();
                    }
            }
            if ((dirtyFlags & 0x1014L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.iconDrawable
                        switchViewModelIconDrawable = switchViewModel.iconDrawable;
                    }
                    updateRegistration(4, switchViewModelIconDrawable);


                    if (switchViewModelIconDrawable != null) {
                        // read viewModel.iconDrawable.get()
                        switchViewModelIconDrawableGet = switchViewModelIconDrawable.get();
                    }
            }
            if ((dirtyFlags & 0x1024L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.subtitleVisible
                        switchViewModelSubtitleVisible = switchViewModel.subtitleVisible;
                    }
                    updateRegistration(5, switchViewModelSubtitleVisible);


                    if (switchViewModelSubtitleVisible != null) {
                        // read viewModel.subtitleVisible.get()
                        switchViewModelSubtitleVisibleGet = switchViewModelSubtitleVisible.get();
                    }
                if((dirtyFlags & 0x1024L) != 0) {
                    if(switchViewModelSubtitleVisibleGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read viewModel.subtitleVisible.get() ? View.VISIBLE : View.GONE
                    switchViewModelSubtitleVisibleViewVISIBLEViewGONE = ((switchViewModelSubtitleVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0x1044L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.switchOn
                        switchViewModelSwitchOn = switchViewModel.switchOn;
                    }
                    // Slot 6 keeps the switch in sync: any set on switchOn, including the one from
                    // the inverse listener, returns through onFieldChange as 0x40.
                    updateRegistration(6, switchViewModelSwitchOn);


                    if (switchViewModelSwitchOn != null) {
                        // read viewModel.switchOn.get()
                        switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
                    }
            }
            if ((dirtyFlags & 0x1084L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.title
                        switchViewModelTitle = switchViewModel.title;
                    }
                    updateRegistration(7, switchViewModelTitle);


                    if (switchViewModelTitle != null) {
                        // read viewModel.title.get()
                        switchViewModelTitleGet = switchViewModelTitle.get();
                    }
            }
            // 0x1304 joins switchEnabled (0x100) with viewEnabled (0x200), because the switch's
            // enabled state depends on both.
            if ((dirtyFlags & 0x1304L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.switchEnabled
                        switchViewModelSwitchEnabled = switchViewModel.switchEnabled;
                    }
                    updateRegistration(8, switchViewModelSwitchEnabled);


                    if (switchViewModelSwitchEnabled != null) {
                        // read viewModel.switchEnabled.get()
                        switchViewModelSwitchEnabledGet = switchViewModelSwitchEnabled.get();
                    }
                // 0x40000 records that switchEnabled is true, so viewEnabled is needed and is read
                // below.
                if((dirtyFlags & 0x1304L) != 0) {
                    if(switchViewModelSwitchEnabledGet) {
                            dirtyFlags |= 0x40000L;
                    }
                    else {
                            dirtyFlags |= 0x20000L;
                    }
                }
            }
            // viewEnabled is read here only on 0x1000, 0x200 or 0x4.
            if ((dirtyFlags & 0x1204L) != 0) {


                    if (switchViewModel != null) {
                        // read viewModel.viewEnabled
                        switchViewModelViewEnabled = switchViewModel.isViewEnabled();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x40000L) != 0) {

                // Covers the case where only switchEnabled changed. For example, bit 0x100 alone
                // skips the 0x1204 block, so when switchEnabled is true, viewEnabled must be read
                // here to keep the result correct.
                if (switchViewModel != null) {
                    // read viewModel.viewEnabled
                    switchViewModelViewEnabled = switchViewModel.isViewEnabled();
                }
        }
        // The switch is enabled only when both values hold. switchEnabled true with viewEnabled
        // false gives false, and switchEnabled false gives false without consulting viewEnabled.
        if ((dirtyFlags & 0x1304L) != 0) {

                // read viewModel.switchEnabled ? viewModel.viewEnabled : false
                switchViewModelSwitchEnabledSwitchViewModelViewEnabledBooleanFalse = ((switchViewModelSwitchEnabledGet) ? (switchViewModelViewEnabled) : (false));
        }
        // batch finished
        if ((dirtyFlags & 0x1204L) != 0) {

                // read viewModel.viewEnabled
                this.toggleCell.setClickable(switchViewModelViewEnabled);
                // read viewModel.viewEnabled
                this.toggleCellLabel.setEnabled(switchViewModelViewEnabled);
                // read viewModel.viewEnabled
                this.toggleCellSubtitle.setEnabled(switchViewModelViewEnabled);
        }
        if ((dirtyFlags & 0x1084L) != 0) {

                // The label shows the title text, or nothing when the title is null.
                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toggleCellLabel, switchViewModelTitleGet);
        }
        if ((dirtyFlags & 0x1804L) != 0) {

                // The progress wheel is VISIBLE while loading and GONE otherwise.
                this.toggleCellProgress.setVisibility(switchViewModelLoadingIndicationVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x100cL) != 0) {

                androidx.databinding.adapters.TextViewBindingAdapter.setText(this.toggleCellSubtitle, switchViewModelSubtitleGet);
        }
        if ((dirtyFlags & 0x1024L) != 0) {

                // With GONE the subtitle collapses and takes no space when hidden.
                this.toggleCellSubtitle.setVisibility(switchViewModelSubtitleVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1044L) != 0) {

                // The adapter calls setChecked only when the state differs, so writing back a
                // value the user just set fires no second checked-change event.
                androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleCellSwitch, switchViewModelSwitchOnGet);
        }
        if ((dirtyFlags & 0x1304L) != 0) {

                this.toggleCellSwitch.setEnabled(switchViewModelSwitchEnabledSwitchViewModelViewEnabledBooleanFalse);
        }
        // Listeners are attached only on a full invalidate. They read mSwitchViewModel when an
        // event fires, so swapping the model later needs no reattach.
        if ((dirtyFlags & 0x1000L) != 0) {
            // api target 1

            this.toggleCellSwitch.setOnTouchListener(mCallback2);
            // One checked-change event drives both mCallback1 (switchToggled) and the inverse
            // listener that stores the value in switchOn.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.toggleCellSwitch, mCallback1, toggleCellSwitchandroidCheckedAttrChanged);
            this.toggleCellWarning.setOnClickListener(mCallback3);
        }
        if ((dirtyFlags & 0x1006L) != 0) {

                // INVISIBLE keeps the switch's space in the row, unlike the GONE used for the
                // subtitle and the progress wheel.
                this.toggleCellSwitch.setVisibility(switchViewModelSwitchVisibleViewVISIBLEViewINVISIBLE);
        }
        // View.setAlpha needs API 11, hence the runtime check.
        if ((dirtyFlags & 0x1404L) != 0) {
            // api target 11

            if (getBuildSdkInt() >= 11) {

                    this.toggleCellWarning.setAlpha(switchViewModelIconAlphaValue);
            }
        }
        if ((dirtyFlags & 0x1014L) != 0) {

                androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.toggleCellWarning, switchViewModelIconDrawableGet);
        }
        if ((dirtyFlags & 0x1005L) != 0) {

                // INVISIBLE keeps the icon's space, so the row layout does not shift when it
                // hides.
                this.toggleCellWarning.setVisibility(switchViewModelIconVisibleViewVISIBLEViewINVISIBLE);
        }
    }
    // callback impls
    @Override
    public final boolean _internalCallbackOnTouch(int sourceId , android.view.View callbackArg_0, android.view.MotionEvent callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dortedex.acc.configuration.camera.SwitchViewModel viewModel = mSwitchViewModel;
        // viewModel.onTouch(callbackArg_1)
        boolean viewModelOnTouchCallbackArg1 = false;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // The model's result is returned as it is: true consumes the touch so the switch does
            // not get it, and with no model, false lets the switch handle it normally.
            viewModelOnTouchCallbackArg1 = viewModel.onTouch(callbackArg_1);
        }
        return viewModelOnTouchCallbackArg1;
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dortedex.acc.configuration.camera.SwitchViewModel viewModel = mSwitchViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // Taps on the icon go to iconTapped; they are ignored while no model is set.
            viewModel.iconTapped();
        }
    }
    @Override
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.dortedex.acc.configuration.camera.SwitchViewModel viewModel = mSwitchViewModel;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            // callbackArg_1 is the switch's new checked state.
            viewModel.switchToggled(callbackArg_1);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
