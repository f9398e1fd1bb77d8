/*
 * Enables or disables a spinner row's TextView according to ResolutionViewModel.isViewEnabled. The
 * model is observed as local field 0, so replacing it or a change to its viewEnabled property sets
 * a dirty bit and requests a rebind. executeBindings takes and clears the bits and applies the
 * enabled state whenever any of the three bits is set.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class SpinnerRowBindingImpl extends SpinnerRowBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    // 0x1: resolutionModel, 0x2: resolutionModel.viewEnabled, 0x4: rebind everything
    private long mDirtyFlags = -1L;

    public SpinnerRowBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot is enough because the row TextView is the root view itself, at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private SpinnerRowBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The single local field is the observed resolution model.
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[0]
            );
        this.rowText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 requests a full rebind.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 26 is accepted. Other ids return false.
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
        // Moves observation to the new model under local id 0 before storing it, so changes from
        // the old model stop arriving here.
        updateRegistration(0, ResolutionModel);
        this.mResolutionModel = ResolutionModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(26);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeResolutionModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeResolutionModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel ResolutionModel, int fieldId) {
        // Field id 0 means the whole model changed and sets 0x1. Field id 44 sets 0x2. Both bits
        // lie inside mask 0x7, so either one refreshes the enabled state.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing under the lock keeps changes made during this pass for the next one.
            mDirtyFlags = 0;
        }
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.resolution.ResolutionViewModel resolutionModel = mResolutionModel;
        // Defaults to false, so a null model leaves the row disabled.
        boolean resolutionModelViewEnabled = false;

        if ((dirtyFlags & 0x7L) != 0) {

                if (resolutionModel != null) {
                    // read resolutionModel.viewEnabled
                    resolutionModelViewEnabled = resolutionModel.isViewEnabled();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Written for any dirty bit, because mask 0x7 covers all three.
            this.rowText.setEnabled(resolutionModelViewEnabled);
        }
    }
}
