/*
 * Binds a resolution view model to a row holding a text label and a spinner, refreshing only the
 * parts that changed. Setting the model, or a change reported by the model or its observable
 * fields, sets bits in a shared dirty mask and asks for a rebind. executeBindings later snapshots
 * and clears that mask, reads the model, and pushes the label text, the spinner adapter and the
 * enabled state to the views. Each change path guards the mask with the binding's own lock.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The views come from the base class, which the constructor fills from the mapped layout.
 */
public class CameraConfigurationSpinnerBindingImpl extends CameraConfigurationSpinnerBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }

    public CameraConfigurationSpinnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the three views of the layout into an array, which the private
        // constructor unpacks by index.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    /**
     * Index 0 is the root RelativeLayout, 1 the label and 2 the spinner, matching the order the
     * superclass constructor expects.
     */
    private CameraConfigurationSpinnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (android.widget.RelativeLayout) bindings[0]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        // Clearing the tags leaves the views without the markers used to find them during mapping.
        this.resolutionSetting.setTag(null);
        this.resolutionSpinner.setTag(null);
        this.resolutionTextLabel.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first pass writes every view even though no model has
        // been set yet.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x10 alone is matched by every group mask (0x15,
                // 0x16, 0x1c), so it forces all three view updates.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit, including one set by a field change not yet bound, means a refresh
            // is still owed.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns false for any id other than 26 so callers can tell the variable was not handled
        // here.
        boolean variableSet = true;
        // 26: id of the resolutionModel variable
        if (26 == variableId) {
            setResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setResolutionModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel) {
        // Registers this binding as a listener on the new model under local field 2, so later
        // model notifications reach onFieldChange.
        updateRegistration(2, ResolutionModel);
        this.mResolutionModel = ResolutionModel;
        synchronized(this) {
            // Bit 0x4 matches all three group masks, so a new model refreshes the text, the
            // adapter and the enabled state.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches by the local field index used in updateRegistration: 0 title, 1 spinner
        // adapter, 2 the model itself; unknown indexes report no change.
        switch (localFieldId) {
            case 0 :
                return onChangeResolutionModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeResolutionModelSpinnerAdapter((androidx.databinding.ObservableField<android.widget.ArrayAdapter>) object, fieldId);
            case 2 :
                return onChangeResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeResolutionModelTitle(androidx.databinding.ObservableField<java.lang.String> ResolutionModelTitle, int fieldId) {
        // Field id 0 is how the data binding library reports a change of the whole observable;
        // only that marks the title dirty.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionModelSpinnerAdapter(androidx.databinding.ObservableField<android.widget.ArrayAdapter> ResolutionModelSpinnerAdapter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel, int fieldId) {
        // A change of the whole model dirties every group through bit 0x4, while a viewEnabled
        // change sets only 0x8, which reaches just the enabled-state group.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // 44: id of the viewEnabled property
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the mask under the lock lets a change arriving during this pass
            // set fresh bits and schedule another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String resolutionModelTitleGet = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel resolutionModel = mResolutionModel;
        boolean resolutionModelViewEnabled = false;
        androidx.databinding.ObservableField<java.lang.String> resolutionModelTitle = null;
        androidx.databinding.ObservableField<android.widget.ArrayAdapter> resolutionModelSpinnerAdapter = null;
        android.widget.ArrayAdapter resolutionModelSpinnerAdapterGet = null;

        // Example: a title change leaves 0x1; 0x1 & 0x15 is nonzero but 0x1 & 0x16 and 0x1 & 0x1c
        // are zero, so only the label text is rewritten.
        if ((dirtyFlags & 0x1fL) != 0) {


            if ((dirtyFlags & 0x15L) != 0) {

                    if (resolutionModel != null) {
                        // read ResolutionModel.title
                        resolutionModelTitle = resolutionModel.title;
                    }
                    // Re-registering with the current title field moves the listener to it after
                    // the model is replaced; with a null model the registration receives null and
                    // the text stays null.
                    updateRegistration(0, resolutionModelTitle);
                    if (resolutionModelTitle != null) {
                        // read ResolutionModel.title.get()
                        resolutionModelTitleGet = resolutionModelTitle.get();
                    }
            }
            if ((dirtyFlags & 0x16L) != 0) {

                    if (resolutionModel != null) {
                        // read ResolutionModel.spinnerAdapter
                        resolutionModelSpinnerAdapter = resolutionModel.spinnerAdapter;
                    }
                    // Same re-registration for the adapter field, so replacing the ObservableField
                    // instance keeps adapter changes flowing.
                    updateRegistration(1, resolutionModelSpinnerAdapter);


                    if (resolutionModelSpinnerAdapter != null) {
                        // read ResolutionModel.spinnerAdapter.get()
                        resolutionModelSpinnerAdapterGet = resolutionModelSpinnerAdapter.get();
                    }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (resolutionModel != null) {
                        // read ResolutionModel.viewEnabled
                        resolutionModelViewEnabled = resolutionModel.isViewEnabled();
                    }
            }
        }
        if ((dirtyFlags & 0x1cL) != 0) {

            // The label and spinner share one enabled flag, so they are always enabled or disabled
            // together.
            this.resolutionSpinner.setEnabled(resolutionModelViewEnabled);
            this.resolutionTextLabel.setEnabled(resolutionModelViewEnabled);
        }
        if ((dirtyFlags & 0x16L) != 0) {

            // A null adapter is passed through unchanged when the model or its adapter field is
            // null.
            this.resolutionSpinner.setAdapter(resolutionModelSpinnerAdapterGet);
        }
        if ((dirtyFlags & 0x15L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.resolutionTextLabel, resolutionModelTitleGet);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): resolutionModel.title
        flag 1 (0x2L): resolutionModel.spinnerAdapter
        flag 2 (0x4L): resolutionModel
        flag 3 (0x8L): resolutionModel.viewEnabled
        flag 4 (0x10L): null
    flag mapping end*/
}
