/*
 * Concrete binding that keeps the name TextView and the clickable row in step with a
 * CameraNameViewModel and a CameraConfigurationFragment. Setters and observable callbacks never
 * touch views directly: they OR bits into mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits and updates only the views they affect. Bit 0x1 marks the
 * cameraNameText field, 0x2 the view model itself, 0x4 the click listener, 0x8 its viewEnabled
 * property and 0x10 a full invalidation. Local field 0 observes cameraNameText and local field 1
 * observes the view model, both routed through onFieldChange.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

public class CameraConfigurationGroupNameBindingImpl extends CameraConfigurationGroupNameBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null tables tell mapBindings that there are no included layouts and no extra id-only
        // views to collect.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    // variables
    private OnClickListenerImpl mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener;

    public CameraConfigurationGroupNameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Maps three views from the inflated tree: index 0 is the outer LinearLayout, 1 the
        // clickable inner LinearLayout and 2 the name TextView.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupNameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Reserves two observable local fields, matching the two cases handled in onFieldChange.
        super(bindingComponent, root, 2
            , (android.widget.TextView) bindings[2]
            );
        // Clears each mapped view's tag once mapBindings has used it to locate the view.
        this.cameraNameTextView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first executeBindings pass fills every view even before
        // any variable is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-invalidation bit, and every mask tested in executeBindings
                // includes it, so each view update runs.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means a rebind is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 35: textFieldViewModel, 4: cameraNameClickListener
        if (35 == variableId) {
            setTextFieldViewModel((com.dortedex.acc.configuration.camera.name.CameraNameViewModel) variable);
        }
        else if (4 == variableId) {
            setCameraNameClickListener((com.dortedex.acc.configuration.camera.CameraConfigurationFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setTextFieldViewModel(@Nullable com.dortedex.acc.configuration.camera.name.CameraNameViewModel TextFieldViewModel) {
        // Registers the new view model as local field 1 so that its property changes reach
        // onChangeTextFieldViewModel. This replaces the registration held for the previous view
        // model.
        updateRegistration(1, TextFieldViewModel);
        this.mTextFieldViewModel = TextFieldViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Notifies observers of this binding that variable 35 changed, before the rebind is
        // requested.
        notifyPropertyChanged(35);
        super.requestRebind();
    }
    @Override
    public void setCameraNameClickListener(@Nullable com.dortedex.acc.configuration.camera.CameraConfigurationFragment CameraNameClickListener) {
        // Unlike the view model, the listener is not observed, so only this setter marks bit 0x4.
        this.mCameraNameClickListener = CameraNameClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Fired when the cameraNameText field's value changes; fieldId 0 stands for that
                // value as a whole.
                return onChangeTextFieldViewModelCameraNameText((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeTextFieldViewModel((com.dortedex.acc.configuration.camera.name.CameraNameViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTextFieldViewModelCameraNameText(androidx.databinding.ObservableField<java.lang.String> TextFieldViewModelCameraNameText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTextFieldViewModel(com.dortedex.acc.configuration.camera.name.CameraNameViewModel TextFieldViewModel, int fieldId) {
        // fieldId 0 signals that any property may have changed, so it dirties the whole view model
        // (0x2) rather than a single property.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // 44: viewEnabled
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // Other property ids are ignored, so changes to properties the layout does not read cause
        // no rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives while
            // binding runs is kept for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean textFieldViewModelViewEnabled = false;
        java.lang.String textFieldViewModelCameraNameTextGet = null;
        OnClickListenerImpl cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = null;
        com.dortedex.acc.configuration.camera.name.CameraNameViewModel textFieldViewModel = mTextFieldViewModel;
        androidx.databinding.ObservableField<java.lang.String> textFieldViewModelCameraNameText = null;
        com.dortedex.acc.configuration.camera.CameraConfigurationFragment cameraNameClickListener = mCameraNameClickListener;

        // 0x1f covers every bit, so values are read only when something is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {


            // viewEnabled is also read when only the listener changed (0x4), because setOnClick
            // below needs it as the clickable value. A null view model leaves it false.
            if ((dirtyFlags & 0x1eL) != 0) {
                    // read textFieldViewModel.viewEnabled
                    if (textFieldViewModel != null) {textFieldViewModelViewEnabled = textFieldViewModel.isViewEnabled();}
            }
            // The text is read on 0x13: the text field changed, the view model was replaced, or
            // everything was invalidated.
            if ((dirtyFlags & 0x13L) != 0) {

                    if (textFieldViewModel != null) {
                        // read textFieldViewModel.cameraNameText
                        textFieldViewModelCameraNameText = textFieldViewModel.cameraNameText;
                    }
                    // Re-registers local field 0 on each text pass, so the binding follows
                    // whichever ObservableField the current view model holds, including null when
                    // there is no view model.
                    updateRegistration(0, textFieldViewModelCameraNameText);


                    if (textFieldViewModelCameraNameText != null) {
                        // read textFieldViewModel.cameraNameText.get()
                        textFieldViewModelCameraNameTextGet = textFieldViewModelCameraNameText.get();
                    }
            }
        }
        // The wrapper is reused across rebinds. When the fragment is null this branch is skipped
        // and the local listener stays null, so setOnClick removes the row's handler.
        if ((dirtyFlags & 0x1eL) != 0) {

                if (cameraNameClickListener != null) {
                    // read (cameraNameClickListener)::onClickCameraName
                    cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = (((mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener == null) ? (mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mCameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener).setValue(cameraNameClickListener));
                }
        }
        // Example: a viewEnabled change sets 0x8. That matches 0x1a and 0x1e, so the TextView's
        // enabled state and the row's click setup update, while the text (mask 0x13) is left
        // alone.
        if ((dirtyFlags & 0x1aL) != 0) {

            this.cameraNameTextView.setEnabled(textFieldViewModelViewEnabled);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.cameraNameTextView, textFieldViewModelCameraNameTextGet);
        }
        if ((dirtyFlags & 0x1eL) != 0) {

            // The row's clickable state follows viewEnabled, so when the view model reports it
            // disabled the row is not clickable even with a listener set.
            ViewBindingAdapter.setOnClick(this.mboundView1, cameraNameClickListenerOnClickCameraNameAndroidViewViewOnClickListener, textFieldViewModelViewEnabled);
        }
    }
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.camera.CameraConfigurationFragment value;
        /**
         * Returns null for a null value so that the caller installs no listener at all.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.camera.CameraConfigurationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards every click on the row, with the clicked view, to the fragment's
            // onClickCameraName.
            this.value.onClickCameraName(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
