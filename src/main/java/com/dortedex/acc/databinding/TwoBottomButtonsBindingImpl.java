/*
 * Keeps two buttons and a progress wheel inside a LinearLayout in step with the observable fields
 * of a TwoBottomButtonsViewModel. setTwoBottomButtonsViewModel stores the model and listens to it,
 * and every observable registered here reports changes through onFieldChange, which turns its
 * local field id into one bit of mDirtyFlags. requestRebind then leads to executeBindings. That
 * method takes and clears the bits under the object lock, re-reads and re-registers only the
 * observables whose bits are set, and writes text, enabled state, visibility and click listeners
 * onto the views. Bits 0x100 (set by invalidateAll) and 0x40 (set when the model itself changes)
 * are in every mask, so either one forces a full refresh.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Dirty bits map as follows: 0x1 positive visible, 0x2 positive text, 0x4 wheel visible, 0x8
 * negative visible, 0x10 negative text, 0x20 negative enabled, 0x40 model, 0x80 positive enabled
 * and 0x100 full refresh. Local field ids 0 to 7 map to the first eight bits in that order.
 */
public class TwoBottomButtonsBindingImpl extends TwoBottomButtonsBinding  {

    /**
     * Both tables are null, which tells mapBindings that this layout has no included layouts and
     * no extra views to collect by id.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // variables
    private com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl mTwoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener;
    /**
     * These listener objects are created lazily and then reused across rebinds; a later rebind
     * only swaps the model they forward to.
     */
    private com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl1 mTwoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener;

    public TwoBottomButtonsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the number of view slots mapBindings fills: index 0 is the root LinearLayout,
        // indexes 1 and 2 are the two buttons and index 3 is the progress wheel.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private TwoBottomButtonsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the number of local observable slots, matching ids 0 to 7 used by
        // updateRegistration and handled in onFieldChange.
        super(bindingComponent, root, 8
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[2]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[3]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tags that were used to locate the views, so the views no longer carry binding
        // lookup data.
        this.mboundView0.setTag(null);
        this.negativeBottomButton.setTag(null);
        this.positiveBottomButton.setTag(null);
        this.positiveBottomButtonProgressWheel.setTag(null);
        // Links the root view to this binding so the binding can later be found from the view.
        setRootTag(root);
        // Marks everything dirty so that the first executeBindings pass writes every view
        // property, even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The value is assigned rather than ORed, so it replaces any earlier bits,
                // including the all-ones starting value. This is enough because 0x100 is part of
                // every mask in executeBindings, so each section runs.
                mDirtyFlags = 0x100L;
        }
        // Schedules executeBindings. The bits stay in mDirtyFlags until that pass clears them.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any unprocessed bit counts as pending work, whether it came from invalidateAll, the
            // model or one of its observables.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 36 belongs to this layout. Any other id returns false so the caller
        // knows nothing was set. A value of the wrong type for id 36 fails at the cast.
        if (36 == variableId) {
            setTwoBottomButtonsViewModel((com.dortedex.acc.configuration.TwoBottomButtonsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTwoBottomButtonsViewModel(@Nullable com.dortedex.acc.configuration.TwoBottomButtonsViewModel TwoBottomButtonsViewModel) {
        // Registers the new model in slot 6, which also drops the listener on any previous model;
        // a null model just leaves the slot empty. The field is assigned afterwards, and bit 0x40
        // makes the next pass re-read every observable of the new model.
        updateRegistration(6, TwoBottomButtonsViewModel);
        this.mTwoBottomButtonsViewModel = TwoBottomButtonsViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        // Notifies listeners of this binding itself that variable 36 changed, then asks for a
        // rebind.
        notifyPropertyChanged(36);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches a change from local slot 0 to 7 to its handler. A true result means a dirty
        // bit was set and a rebind is needed; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeTwoBottomButtonsViewModelProgressWheelVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonVisible((androidx.databinding.ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeTwoBottomButtonsViewModelNegativeButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 6 :
                return onChangeTwoBottomButtonsViewModel((com.dortedex.acc.configuration.TwoBottomButtonsViewModel) object, fieldId);
            case 7 :
                return onChangeTwoBottomButtonsViewModelPositiveButtonEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelPositiveButtonVisible, int fieldId) {
        // Only a change reported with field id 0 marks the bit. Any other id returns false, and
        // the views are left unchanged.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonText(androidx.databinding.ObservableField<java.lang.String> TwoBottomButtonsViewModelPositiveButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelProgressWheelVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelProgressWheelVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonVisible(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelNegativeButtonVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonText(androidx.databinding.ObservableField<java.lang.String> TwoBottomButtonsViewModelNegativeButtonText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelNegativeButtonEnabled(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelNegativeButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * For the model object, only a notification carrying field id 0 sets 0x40 and so re-reads all
     * observables. Notifications with other ids return false and cause no rebind.
     */
    private boolean onChangeTwoBottomButtonsViewModel(com.dortedex.acc.configuration.TwoBottomButtonsViewModel TwoBottomButtonsViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTwoBottomButtonsViewModelPositiveButtonEnabled(androidx.databinding.ObservableBoolean TwoBottomButtonsViewModelPositiveButtonEnabled, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The defaults matter when the model or one of its fields is null. In that case visibility
        // ends up GONE, enabled becomes false, text becomes null and the listeners become null.
        long dirtyFlags = 0;
        int twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE = 0;
        boolean twoBottomButtonsViewModelPositiveButtonVisibleGet = false;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelPositiveButtonVisible = null;
        androidx.databinding.ObservableField<java.lang.String> twoBottomButtonsViewModelPositiveButtonText = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelProgressWheelVisible = null;
        java.lang.String twoBottomButtonsViewModelNegativeButtonTextGet = null;
        boolean twoBottomButtonsViewModelPositiveButtonEnabledGet = false;
        com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl twoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelNegativeButtonVisible = null;
        androidx.databinding.ObservableField<java.lang.String> twoBottomButtonsViewModelNegativeButtonText = null;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelNegativeButtonEnabled = null;
        boolean twoBottomButtonsViewModelNegativeButtonEnabledGet = false;
        int twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE = 0;
        java.lang.String twoBottomButtonsViewModelPositiveButtonTextGet = null;
        com.dortedex.acc.configuration.TwoBottomButtonsViewModel twoBottomButtonsViewModel = mTwoBottomButtonsViewModel;
        com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl1 twoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener = null;
        boolean twoBottomButtonsViewModelProgressWheelVisibleGet = false;
        androidx.databinding.ObservableBoolean twoBottomButtonsViewModelPositiveButtonEnabled = null;
        boolean twoBottomButtonsViewModelNegativeButtonVisibleGet = false;
        int twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE = 0;

        synchronized(this) {
            // The bits are copied and cleared in one locked step. A change that arrives during
            // this pass sets fresh bits and schedules another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // 0x1ff covers all nine input bits, so nothing is read when none of them is set.
        if ((dirtyFlags & 0x1ffL) != 0) {


            // Example: a change to positiveButtonVisible alone gives dirty 0x1. 0x1 & 0x141 is
            // non-zero, so this block and the visibility write further down run, while the text
            // block (0x142) is skipped.
            if ((dirtyFlags & 0x141L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonVisible
                        twoBottomButtonsViewModelPositiveButtonVisible = twoBottomButtonsViewModel.positiveButtonVisible;
                    }
                    // Registration happens before get(), so a change made right after the read
                    // still marks bit 0x1. Registering null when the model is absent drops the old
                    // observable.
                    updateRegistration(0, twoBottomButtonsViewModelPositiveButtonVisible);


                    if (twoBottomButtonsViewModelPositiveButtonVisible != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonVisible.get()
                        twoBottomButtonsViewModelPositiveButtonVisibleGet = twoBottomButtonsViewModelPositiveButtonVisible.get();
                    }
                if((dirtyFlags & 0x141L) != 0) {
                    if(twoBottomButtonsViewModelPositiveButtonVisibleGet) {
                            // These extra bits go only into the local copy and never into
                            // mDirtyFlags, so they don't carry into the next pass.
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }


                    // read TwoBottomButtonsViewModel.positiveButtonVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelPositiveButtonVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x142 reacts to positiveButtonText (0x2), the model or a full refresh. A null field
            // leaves the text null.
            if ((dirtyFlags & 0x142L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonText
                        twoBottomButtonsViewModelPositiveButtonText = twoBottomButtonsViewModel.positiveButtonText;
                    }
                    updateRegistration(1, twoBottomButtonsViewModelPositiveButtonText);


                    if (twoBottomButtonsViewModelPositiveButtonText != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonText.get()
                        twoBottomButtonsViewModelPositiveButtonTextGet = twoBottomButtonsViewModelPositiveButtonText.get();
                    }
            }
            // Same pattern as the positive visibility block, but in slot 2 for the progress wheel.
            // A false or missing value maps to GONE.
            if ((dirtyFlags & 0x144L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.progressWheelVisible
                        twoBottomButtonsViewModelProgressWheelVisible = twoBottomButtonsViewModel.progressWheelVisible;
                    }
                    updateRegistration(2, twoBottomButtonsViewModelProgressWheelVisible);


                    if (twoBottomButtonsViewModelProgressWheelVisible != null) {
                        // read TwoBottomButtonsViewModel.progressWheelVisible.get()
                        twoBottomButtonsViewModelProgressWheelVisibleGet = twoBottomButtonsViewModelProgressWheelVisible.get();
                    }
                if((dirtyFlags & 0x144L) != 0) {
                    if(twoBottomButtonsViewModelProgressWheelVisibleGet) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                    // read TwoBottomButtonsViewModel.progressWheelVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelProgressWheelVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Click listeners depend only on the model reference, so only 0x40 or 0x100 rebuilds
            // them.
            if ((dirtyFlags & 0x140L) != 0) {



                    // The cached listener is created on first use, and setValue returns it because
                    // the model here is non-null. With a null model both locals stay null, and the
                    // buttons lose their listeners when they are written below.
                    if (twoBottomButtonsViewModel != null) {

                        // read (TwoBottomButtonsViewModel::onNegativeClick).setValue(twoBottomButtonsViewModel)
                        twoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener = (((mTwoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener == null) ? (mTwoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener = new com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl()) : mTwoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener).setValue(twoBottomButtonsViewModel));
                    }
                    if (twoBottomButtonsViewModel != null) {

                        // read (TwoBottomButtonsViewModel::onPositiveClick).setValue(twoBottomButtonsViewModel)
                        twoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener = (((mTwoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener == null) ? (mTwoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener = new com.dortedex.acc.databinding.TwoBottomButtonsBindingImpl.OnClickListenerImpl1()) : mTwoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener).setValue(twoBottomButtonsViewModel));
                    }
            }
            // Negative button visibility in slot 3. It follows the same register-then-read order,
            // and a false or absent value becomes GONE.
            if ((dirtyFlags & 0x148L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonVisible
                        twoBottomButtonsViewModelNegativeButtonVisible = twoBottomButtonsViewModel.negativeButtonVisible;
                    }
                    updateRegistration(3, twoBottomButtonsViewModelNegativeButtonVisible);


                    if (twoBottomButtonsViewModelNegativeButtonVisible != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonVisible.get()
                        twoBottomButtonsViewModelNegativeButtonVisibleGet = twoBottomButtonsViewModelNegativeButtonVisible.get();
                    }
                if((dirtyFlags & 0x148L) != 0) {
                    if(twoBottomButtonsViewModelNegativeButtonVisibleGet) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }


                    // read TwoBottomButtonsViewModel.negativeButtonVisible.get() ? View.VISIBLE : View.GONE
                    twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE = ((twoBottomButtonsViewModelNegativeButtonVisibleGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // Negative text in slot 4, read under mask 0x150.
            if ((dirtyFlags & 0x150L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonText
                        twoBottomButtonsViewModelNegativeButtonText = twoBottomButtonsViewModel.negativeButtonText;
                    }
                    updateRegistration(4, twoBottomButtonsViewModelNegativeButtonText);


                    if (twoBottomButtonsViewModelNegativeButtonText != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonText.get()
                        twoBottomButtonsViewModelNegativeButtonTextGet = twoBottomButtonsViewModelNegativeButtonText.get();
                    }
            }
            // Negative enabled in slot 5 under mask 0x160. A missing field leaves the button
            // disabled.
            if ((dirtyFlags & 0x160L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonEnabled
                        twoBottomButtonsViewModelNegativeButtonEnabled = twoBottomButtonsViewModel.negativeButtonEnabled;
                    }
                    updateRegistration(5, twoBottomButtonsViewModelNegativeButtonEnabled);


                    if (twoBottomButtonsViewModelNegativeButtonEnabled != null) {
                        // read TwoBottomButtonsViewModel.negativeButtonEnabled.get()
                        twoBottomButtonsViewModelNegativeButtonEnabledGet = twoBottomButtonsViewModelNegativeButtonEnabled.get();
                    }
            }
            // 0x1c0 combines positiveButtonEnabled (0x80) with the model and full-refresh bits.
            if ((dirtyFlags & 0x1c0L) != 0) {

                    if (twoBottomButtonsViewModel != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonEnabled
                        twoBottomButtonsViewModelPositiveButtonEnabled = twoBottomButtonsViewModel.positiveButtonEnabled;
                    }
                    updateRegistration(7, twoBottomButtonsViewModelPositiveButtonEnabled);


                    if (twoBottomButtonsViewModelPositiveButtonEnabled != null) {
                        // read TwoBottomButtonsViewModel.positiveButtonEnabled.get()
                        twoBottomButtonsViewModelPositiveButtonEnabledGet = twoBottomButtonsViewModelPositiveButtonEnabled.get();
                    }
            }
        }
        // From here on, each view property is written only when its own mask matches. These are
        // the same masks as in the read phase above, so every value written was actually computed
        // in this pass.
        if ((dirtyFlags & 0x160L) != 0) {

            this.negativeBottomButton.setEnabled(twoBottomButtonsViewModelNegativeButtonEnabledGet);
        }
        if ((dirtyFlags & 0x140L) != 0) {

            // Both listeners are written together because they share mask 0x140; either may be
            // null, which clears the click handler.
            this.negativeBottomButton.setOnClickListener(twoBottomButtonsViewModelOnNegativeClickAndroidViewViewOnClickListener);
            this.positiveBottomButton.setOnClickListener(twoBottomButtonsViewModelOnPositiveClickAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x150L) != 0) {

            // The text goes through the data binding TextView adapter; a null string from a
            // missing model or field is passed on as is.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.negativeBottomButton, twoBottomButtonsViewModelNegativeButtonTextGet);
        }
        if ((dirtyFlags & 0x148L) != 0) {

            // The negative button's visibility, VISIBLE or GONE, computed from slot 3.
            this.negativeBottomButton.setVisibility(twoBottomButtonsViewModelNegativeButtonVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {

            // The positive button's enabled state from slot 7, defaulting to false.
            this.positiveBottomButton.setEnabled(twoBottomButtonsViewModelPositiveButtonEnabledGet);
        }
        if ((dirtyFlags & 0x142L) != 0) {

            // The positive text from slot 1.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.positiveBottomButton, twoBottomButtonsViewModelPositiveButtonTextGet);
        }
        if ((dirtyFlags & 0x141L) != 0) {

            // The positive button's visibility from slot 0.
            this.positiveBottomButton.setVisibility(twoBottomButtonsViewModelPositiveButtonVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x144L) != 0) {

            // The progress wheel's visibility is set separately from both buttons, so the model
            // can show the wheel and the positive button at the same time.
            this.positiveBottomButtonProgressWheel.setVisibility(twoBottomButtonsViewModelProgressWheelVisibleViewVISIBLEViewGONE);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * Holds the model that clicks are forwarded to. It is set only through setValue.
         */
        private com.dortedex.acc.configuration.TwoBottomButtonsViewModel value;
        /**
         * Returns null for a null model, so the binding attaches no listener instead of one with
         * nothing to call.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.TwoBottomButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;}
        @Override
        public void onClick(android.view.View arg0) {
            // value is non-null whenever this listener is attached here, because executeBindings
            // calls setValue only with a non-null model.
            this.value.onNegativeClick(arg0); 
        }
    }
    /**
     * Mirror of OnClickListenerImpl for the positive button: forwards clicks to onPositiveClick
     * and returns null from setValue for a null model.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.TwoBottomButtonsViewModel value;
        /**
         * Swaps the target model in place, so the same listener instance stays attached across
         * rebinds with different models.
         */
        public OnClickListenerImpl1 setValue(com.dortedex.acc.configuration.TwoBottomButtonsViewModel value) {
            this.value = value;
            return value == null ? null : this;}
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPositiveClick(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
