/*
 * Binds a slider row (a SeekBar, a title label and a value label inside a RelativeLayout) to two
 * view models: an FpsSliderViewModel that supplies steps, progress, title, value label and an
 * enabled check, and an FpsSwitchViewModel whose switchOn flag disables the slider and hides its
 * value label. Setters and observable callbacks only set bits in mDirtyFlags and request a rebind.
 * executeBindings later copies and clears those bits under the lock, reads only the model parts
 * those bits name, and pushes the results into the views. User drags flow back into
 * seekbarProgress through sliderProgressAttrChanged, and seekbar events reach the slider model
 * through two reusable listener stubs.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CameraConfigurationSliderBindingImpl extends CameraConfigurationSliderBinding  {

    /**
     * Both tables are null because the layout has no included layouts and no id-only views, so
     * mapBindings collects only the four tagged views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // listeners
    private CameraConfigurationSliderBindingImpl.OnStopTrackingTouchImpl mOnStopTrackingTouch;
    private CameraConfigurationSliderBindingImpl.OnProgressChangedImpl mOnProgressChanged;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener sliderProgressAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of sliderModel.seekbarProgress.get()
            //         is sliderModel.seekbarProgress.set((int) callbackArg_0)
            int callbackArg_0 = slider.getProgress();
            // localize variables for thread safety
            // sliderModel
            com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel sliderModel = mSliderModel;
            // sliderModel.seekbarProgress != null
            boolean sliderModelSeekbarProgressJavaLangObjectNull = false;
            // sliderModel != null
            boolean sliderModelJavaLangObjectNull = false;
            // sliderModel.seekbarProgress
            androidx.databinding.ObservableInt sliderModelSeekbarProgress = null;



            // If the slider model or its seekbarProgress is null, the user's position is not
            // stored anywhere, and the next rebind with a model overwrites it.
            sliderModelJavaLangObjectNull = (sliderModel) != (null);
            if (sliderModelJavaLangObjectNull) {


                sliderModelSeekbarProgress = sliderModel.seekbarProgress;

                sliderModelSeekbarProgressJavaLangObjectNull = (sliderModelSeekbarProgress) != (null);
                if (sliderModelSeekbarProgressJavaLangObjectNull) {




                    // This binding also observes seekbarProgress in slot 1, so this set marks bit
                    // 0x2 dirty and triggers a rebind that sets the same progress on the slider.
                    sliderModelSeekbarProgress.set(((int) (callbackArg_0)));
                }
            }
        }
    };

    public CameraConfigurationSliderBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 4 is the number of views mapBindings collects, and the constructor below casts
        // them by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationSliderBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Seven observable slots match localFieldId 0 to 6 in onFieldChange. Index 0 is the root
        // RelativeLayout, 1 the title label, 2 the value label and 3 the SeekBar.
        super(bindingComponent, root, 7
            , (android.widget.SeekBar) bindings[3]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        // Clearing the tags removes the binding markers that mapBindings matched on, so the views
        // keep no layout tags.
        this.slider.setTag(null);
        this.sliderSetting.setTag(null);
        this.sliderTitleLabel.setTag(null);
        this.sliderValueLabel.setTag(null);
        setRootTag(root);
        // Invalidating last means the first executeBindings pass sees fully constructed views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x100 is part of every mask in executeBindings (0x124, 0x1ff, 0x141, 0x140,
                // 0x142, 0x148, 0x150, 0x1e4, 0x1c0), so this one bit forces every view to
                // refresh. Assigning it also replaces the all-ones starting value.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This stays true from any invalidation until executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 34 selects the switch model and id 30 selects the slider model. Any other id returns
        // false, so the caller learns that this layout has no such variable.
        if (34 == variableId) {
            setSwitchViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel) variable);
        }
        else if (30 == variableId) {
            setSliderModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setSwitchViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel SwitchViewModel) {
        // Slot 2 watches the switch model object itself. Registering a new object in the slot
        // replaces the listener on the previous one.
        updateRegistration(2, SwitchViewModel);
        this.mSwitchViewModel = SwitchViewModel;
        synchronized(this) {
            // Bit 0x4 falls in masks 0x124 (value label visibility) and 0x1e4 (enabled state), so
            // both are recomputed for the new switch model.
            mDirtyFlags |= 0x4L;
        }
        // The property is announced to observers of this binding before a rebind is scheduled.
        notifyPropertyChanged(34);
        super.requestRebind();
    }
    public void setSliderModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel SliderModel) {
        // Slot 6 watches the slider model. Its bit 0x40 is in every slider mask, so a new model
        // refreshes max, progress, listeners, title, value label, enabled and clickable state.
        updateRegistration(6, SliderModel);
        this.mSliderModel = SliderModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration, and each case casts to the type
        // registered in that slot. Unknown slots report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeSliderModelSeekbarSteps((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeSliderModelSeekbarProgress((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeSwitchViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel) object, fieldId);
            case 3 :
                return onChangeSliderModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeSliderModelSeekbarValueLabel((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeSwitchViewModelSwitchOn((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeSliderModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Every handler returns true only for fieldId 0, a whole-object change, which tells the base
     * class to rebind. Any other property id is ignored.
     */
    private boolean onChangeSliderModelSeekbarSteps(androidx.databinding.ObservableInt SliderModelSeekbarSteps, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelSeekbarProgress(androidx.databinding.ObservableInt SliderModelSeekbarProgress, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel SwitchViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelTitle(androidx.databinding.ObservableField<java.lang.String> SliderModelTitle, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModelSeekbarValueLabel(androidx.databinding.ObservableField<java.lang.String> SliderModelSeekbarValueLabel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSwitchViewModelSwitchOn(androidx.databinding.ObservableBoolean SwitchViewModelSwitchOn, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSliderModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel SliderModel, int fieldId) {
        // Field id 0 sets 0x40 and refreshes everything slider-related. Field id 44 sets only
        // 0x80, which falls in masks 0x1e4 and 0x1c0, so only the enabled and clickable states are
        // recomputed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and zeroing the flags under the lock means a change that arrives during binding
        // sets fresh bits and schedules another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null model these defaults are what get applied: max 0, progress 0, null texts and
        // switchOn read as false.
        int androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarSteps = 0;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSwitchViewModel switchViewModel = mSwitchViewModel;
        java.lang.String sliderModelTitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> sliderModelSeekbarValueLabel = null;
        boolean switchViewModelSwitchOnGet = false;
        androidx.databinding.ObservableInt sliderModelSeekbarSteps = null;
        androidx.databinding.ObservableInt sliderModelSeekbarProgress = null;
        boolean sliderModelViewEnabled = false;
        androidx.databinding.ObservableField<java.lang.String> sliderModelTitle = null;
        androidx.databinding.ObservableBoolean switchViewModelSwitchOn = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel sliderModel = mSliderModel;
        java.lang.String sliderModelSeekbarValueLabelGet = null;
        boolean booleanSwitchViewModelSwitchOn = false;
        boolean booleanAndroidxDatabindingViewDataBindingSafeUnboxSwitchViewModelSwitchOn = false;
        int switchViewModelSwitchOnViewVISIBLEViewINVISIBLE = 0;
        int androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarProgress = 0;
        CameraConfigurationSliderBindingImpl.OnStopTrackingTouchImpl javaLangObjectNullSliderModel = null;
        CameraConfigurationSliderBindingImpl.OnProgressChangedImpl sliderModelAndroidxDatabindingViewAdapterSeekBarOnProgressChanged = null;
        CameraConfigurationSliderBindingImpl.OnProgressChangedImpl sliderModelJavaLangObjectNullSliderModel = null;
        CameraConfigurationSliderBindingImpl.OnStopTrackingTouchImpl sliderModelAndroidxDatabindingViewAdapterSeekBarOnStopTrackingTouch = null;

        // Mask 0x124 covers invalidation, a new switch model and a switchOn change. Slot 5 is
        // re-registered each time so that a replaced ObservableBoolean is the one being watched.
        if ((dirtyFlags & 0x124L) != 0) {



                    if (switchViewModel != null) {
                        // read switchViewModel.switchOn
                        switchViewModelSwitchOn = switchViewModel.switchOn;
                    }
                    updateRegistration(5, switchViewModelSwitchOn);


                    // A null switch model or flag leaves switchOn false, which makes the value
                    // label VISIBLE.
                    if (switchViewModelSwitchOn != null) {
                        // read switchViewModel.switchOn.get()
                        switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
                    }
            // read !switchViewModel.switchOn.get()
            booleanSwitchViewModelSwitchOn = !switchViewModelSwitchOnGet;
        if((dirtyFlags & 0x124L) != 0) {
            if(booleanSwitchViewModelSwitchOn) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
                // read !switchViewModel.switchOn.get() ? View.VISIBLE : View.INVISIBLE
                switchViewModelSwitchOnViewVISIBLEViewINVISIBLE = (booleanSwitchViewModelSwitchOn) ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
        }
        // Mask 0x1ff means any model bit is dirty, and each nested mask below picks out one view
        // property.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Mask 0x141 covers invalidation, a new slider model and a seekbarSteps change. For
            // example, steps 10 becomes setMax(10), so the slider spans 0 to 10.
            if ((dirtyFlags & 0x141L) != 0) {

                    if (sliderModel != null) {
                        // read sliderModel.seekbarSteps
                        sliderModelSeekbarSteps = sliderModel.seekbarSteps;
                    }
                    updateRegistration(0, sliderModelSeekbarSteps);


                    if (sliderModelSeekbarSteps != null) {
                        // read sliderModel.seekbarSteps.get()
                        androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarSteps = sliderModelSeekbarSteps.get();
                    }
            }


            // The listeners are rebuilt only when the slider model object changes (mask 0x140).
            // With a null model, setValue returns null and the seekbar gets no stop or progress
            // callbacks, although the inverse listener is still attached.
            if ((dirtyFlags & 0x140L) != 0) {

                        if (sliderModel != null) {
                            // read (sliderModel::onStopTrackingTouch)::onStopTrackingTouch
                            javaLangObjectNullSliderModel = ((mOnStopTrackingTouch == null) ? (mOnStopTrackingTouch = new CameraConfigurationSliderBindingImpl.OnStopTrackingTouchImpl()) : mOnStopTrackingTouch).setValue(sliderModel);
                        }
                sliderModelAndroidxDatabindingViewAdapterSeekBarOnStopTrackingTouch = (javaLangObjectNullSliderModel);


                        if (sliderModel != null) {
                            // read (sliderModel::onValueChanged)::onProgressChanged
                            sliderModelJavaLangObjectNullSliderModel = ((mOnProgressChanged == null) ? (mOnProgressChanged = new CameraConfigurationSliderBindingImpl.OnProgressChangedImpl()) : mOnProgressChanged).setValue(sliderModel);
                        }
                sliderModelAndroidxDatabindingViewAdapterSeekBarOnProgressChanged = (sliderModelJavaLangObjectNullSliderModel);
            }
            // Mask 0x142 covers a model change or a seekbarProgress change. Slot 1 is
            // re-registered so that user drags and model writes both lead back here.
            if ((dirtyFlags & 0x142L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.seekbarProgress
                            sliderModelSeekbarProgress = sliderModel.seekbarProgress;
                        }
                        updateRegistration(1, sliderModelSeekbarProgress);


                        if (sliderModelSeekbarProgress != null) {
                            // read sliderModel.seekbarProgress.get()
                            androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarProgress = sliderModelSeekbarProgress.get();
                        }
            }
            // Mask 0x148 refreshes the title text when the model or its title field changes.
            if ((dirtyFlags & 0x148L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.title
                            sliderModelTitle = sliderModel.title;
                        }
                        updateRegistration(3, sliderModelTitle);


                        if (sliderModelTitle != null) {
                            // read sliderModel.title.get()
                            sliderModelTitleGet = sliderModelTitle.get();
                        }
            }
            // Mask 0x150 refreshes the value label text when the model or its seekbarValueLabel
            // changes.
            if ((dirtyFlags & 0x150L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.seekbarValueLabel
                            sliderModelSeekbarValueLabel = sliderModel.seekbarValueLabel;
                        }
                        updateRegistration(4, sliderModelSeekbarValueLabel);


                        if (sliderModelSeekbarValueLabel != null) {
                            // read sliderModel.seekbarValueLabel.get()
                            sliderModelSeekbarValueLabelGet = sliderModelSeekbarValueLabel.get();
                        }
            }
            // Mask 0x1e4 recomputes the enabled state on invalidation, a slider model change (0x40
            // or 0x80), or a switch model or switchOn change.
            if ((dirtyFlags & 0x1e4L) != 0) {


                        if (sliderModel != null) {
                            // read sliderModel.isViewEnabled()
                            sliderModelViewEnabled = sliderModel.isViewEnabled();
                        }
        if((dirtyFlags & 0x1e4L) != 0) {
            // Bit 0x1000 records that the slider model reports enabled, which requires switchOn to
            // be read below.
            if(sliderModelViewEnabled) {
                    dirtyFlags |= 0x1000L;
            }
            else {
                    dirtyFlags |= 0x800L;
            }
        }
            }
        }
        // When isViewEnabled is true, switchOn is needed even if the 0x124 block was skipped, for
        // example when only field 44 changed. When it is false the result is false anyway, so the
        // read is skipped.
        if ((dirtyFlags & 0x1000L) != 0) {



                    if (switchViewModel != null) {
                        // read switchViewModel.switchOn
                        switchViewModelSwitchOn = switchViewModel.switchOn;
                    }
                    updateRegistration(5, switchViewModelSwitchOn);


                    if (switchViewModelSwitchOn != null) {
                        // read switchViewModel.switchOn.get()
                        switchViewModelSwitchOnGet = switchViewModelSwitchOn.get();
                    }
            // read !switchViewModel.switchOn.get()
            booleanSwitchViewModelSwitchOn = !switchViewModelSwitchOnGet;
        if((dirtyFlags & 0x124L) != 0) {
            if(booleanSwitchViewModelSwitchOn) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
        }
        // Examples: isViewEnabled true with switchOn false gives enabled true; isViewEnabled true
        // with switchOn true gives false.
        if ((dirtyFlags & 0x1e4L) != 0) {

                // read sliderModel.isViewEnabled() && !switchViewModel.switchOn.get()
                booleanAndroidxDatabindingViewDataBindingSafeUnboxSwitchViewModelSwitchOn = ((sliderModelViewEnabled) && (booleanSwitchViewModelSwitchOn));
        }
        // batch finished
        if ((dirtyFlags & 0x1e4L) != 0) {

            // One flag enables or disables the seekbar and both labels together.
            this.slider.setEnabled(booleanAndroidxDatabindingViewDataBindingSafeUnboxSwitchViewModelSwitchOn);
            this.sliderTitleLabel.setEnabled(booleanAndroidxDatabindingViewDataBindingSafeUnboxSwitchViewModelSwitchOn);
            this.sliderValueLabel.setEnabled(booleanAndroidxDatabindingViewDataBindingSafeUnboxSwitchViewModelSwitchOn);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            this.slider.setMax(androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarSteps);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            androidx.databinding.adapters.SeekBarBindingAdapter.setProgress(this.slider, androidxDatabindingViewDataBindingSafeUnboxSliderModelSeekbarProgress);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // Start-tracking is left null. Passing the inverse listener means each progress change
            // both calls onValueChanged and writes seekbarProgress.
            androidx.databinding.adapters.SeekBarBindingAdapter.setOnSeekBarChangeListener(this.slider, (androidx.databinding.adapters.SeekBarBindingAdapter.OnStartTrackingTouch)null, (androidx.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch)sliderModelAndroidxDatabindingViewAdapterSeekBarOnStopTrackingTouch, (androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged)sliderModelAndroidxDatabindingViewAdapterSeekBarOnProgressChanged, sliderProgressAttrChanged);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // Clickability of the row follows isViewEnabled alone under mask 0x1c0, independent of
            // the switch.
            this.sliderSetting.setClickable(sliderModelViewEnabled);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sliderTitleLabel, sliderModelTitleGet);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.sliderValueLabel, sliderModelSeekbarValueLabelGet);
        }
        if ((dirtyFlags & 0x124L) != 0) {

            // INVISIBLE keeps the label's layout space. For example, switchOn true hides the value
            // while the row keeps its size.
            this.sliderValueLabel.setVisibility(switchViewModelSwitchOnViewVISIBLEViewINVISIBLE);
        }
    }
    // Listener Stub Implementations
    public static class OnStopTrackingTouchImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnStopTrackingTouch {
        /**
         * The slider model that events are forwarded to. It is replaced on each rebind through
         * setValue.
         */
        private com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel value;
        public OnStopTrackingTouchImpl setValue(com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel value) {
            this.value = value;
            // Returning null for a null model means the seekbar adapter receives no listener
            // rather than one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onStopTrackingTouch(android.widget.SeekBar arg0) {
            // This is reached only while the model is non-null, because a null model yields no
            // installed listener.
            this.value.onStopTrackingTouch(arg0); 
        }
    }
    public static class OnProgressChangedImpl implements androidx.databinding.adapters.SeekBarBindingAdapter.OnProgressChanged {
        private com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel value;
        public OnProgressChangedImpl setValue(com.dortedex.acc.configuration.camera.videoaudio.videoquality.fps.FpsSliderViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onProgressChanged(android.widget.SeekBar arg0, int arg1, boolean arg2) {
            // The seekbar, new progress and from-user flag are forwarded unchanged to
            // onValueChanged.
            this.value.onValueChanged(arg0, arg1, arg2); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
