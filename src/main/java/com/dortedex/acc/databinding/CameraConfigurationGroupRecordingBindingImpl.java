/*
 * Concrete binding whose work is to own the two included toggle bindings and pass lifecycle,
 * invalidation and binding passes down to them. Its own dirty bits are 0x1 for the motion toggle,
 * 0x2 for the continuous toggle and 0x4 for full invalidation. These bits only signal that a pass
 * is owed: executeBindings clears them and then runs binding on both children.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class CameraConfigurationGroupRecordingBindingImpl extends CameraConfigurationGroupRecordingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The root (index 0) includes camera_configuration_toggle twice, placed at indexes 1 and 2
        // of a three-slot binding table.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, 
            new String[] {"camera_configuration_toggle", "camera_configuration_toggle"},
            new int[] {1, 2},
            new int[] {com.dortedex.acc.R.layout.camera_configuration_toggle,
                com.dortedex.acc.R.layout.camera_configuration_toggle});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public CameraConfigurationGroupRecordingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupRecordingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Index 2 becomes continuousSetting and index 1 becomes motionSetting, matching the
        // superclass parameter order rather than the index order.
        super(bindingComponent, root, 2
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[2]
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[1]
            );
        // Links each child to this binding so that a rebind the child requests is routed through
        // this binding.
        setContainedBinding(this.continuousSetting);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setContainedBinding(this.motionSetting);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        // The children are invalidated too, so one call refreshes the whole group.
        motionSetting.invalidateAll();
        continuousSetting.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in either child counts, since their bindings run from this binding's
        // executeBindings.
        if (motionSetting.hasPendingBindings()) {
            return true;
        }
        if (continuousSetting.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        // Passes the same owner to both toggles so that they observe under the same lifecycle as
        // the group.
        super.setLifecycleOwner(lifecycleOwner);
        motionSetting.setLifecycleOwner(lifecycleOwner);
        continuousSetting.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeMotionSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 1 :
                return onChangeContinuousSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Local field 0 is the motion toggle; a whole-object change (fieldId 0) sets bit 0x1.
     */
    private boolean onChangeMotionSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding MotionSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeContinuousSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding ContinuousSetting, int fieldId) {
        if (fieldId == 0) {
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
            // The copied flags select nothing here, because every pass delegates to both children
            // whichever bit was set.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The motion toggle is bound before the continuous toggle on each pass.
        executeBindingsOn(motionSetting);
        executeBindingsOn(continuousSetting);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
