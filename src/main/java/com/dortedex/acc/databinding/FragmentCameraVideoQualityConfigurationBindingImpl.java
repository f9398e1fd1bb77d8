/*
 * Wires the video-quality screen. A RelativeLayout root holds the two-button bar, and an inner
 * LinearLayout holds the spinner, toggle and slider includes. The static tables guide mapBindings
 * to six slots, and the private constructor casts each slot into the field the base class expects.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings pass on to all four
 * children. Change events from a child come through onFieldChange and each sets one bit in
 * mDirtyFlags.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.R;

public class FragmentCameraVideoQualityConfigurationBindingImpl extends FragmentCameraVideoQualityConfigurationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Six slots: 0 is the root, 1 the inner LinearLayout, 2 the spinner, 3 the toggle, 4 the
        // slider and 5 the button bar.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(6);
        // The button bar is included directly under the root at slot 0.
        sIncludes.setIncludes(0, 
            new String[] {"two_bottom_buttons"},
            new int[] {5},
            new int[] {R.layout.two_bottom_buttons});
        // The three settings includes sit inside the LinearLayout at slot 1. Names, slots and
        // layouts are matched by position.
        sIncludes.setIncludes(1, 
            new String[] {"camera_configuration_spinner", "camera_configuration_toggle", "camera_configuration_slider"},
            new int[] {2, 3, 4},
            new int[] {R.layout.camera_configuration_spinner,
                R.layout.camera_configuration_toggle,
                R.layout.camera_configuration_slider});
        // No view is located by id alone; every slot comes from tags or includes.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCameraVideoQualityConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentCameraVideoQualityConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Four observable slots, one per child. Views are passed in the base constructor's
        // parameter order, not slot order, so slot 2, the spinner, comes last.
        super(bindingComponent, root, 4
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[3]
            , (com.dortedex.acc.databinding.CameraConfigurationSliderBinding) bindings[4]
            , (com.dortedex.acc.databinding.TwoBottomButtonsBinding) bindings[5]
            , (com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding) bindings[2]
            );
        setContainedBinding(this.fpsAutoSetting);
        setContainedBinding(this.fpsSliderSetting);
        setContainedBinding(this.groupVideoQualityTwoBottomButtons);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setContainedBinding(this.resolutionSetting);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the full-rebind bit, the one above the four child bits.
                mDirtyFlags = 0x10L;
        }
        resolutionSetting.invalidateAll();
        fpsAutoSetting.invalidateAll();
        fpsSliderSetting.invalidateAll();
        groupVideoQualityTwoBottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Checks this object's flags first, then the children in the same order invalidateAll
        // uses. The first true ends the check.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (resolutionSetting.hasPendingBindings()) {
            return true;
        }
        if (fpsAutoSetting.hasPendingBindings()) {
            return true;
        }
        if (fpsSliderSetting.hasPendingBindings()) {
            return true;
        }
        if (groupVideoQualityTwoBottomButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for every id.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        resolutionSetting.setLifecycleOwner(lifecycleOwner);
        fpsAutoSetting.setLifecycleOwner(lifecycleOwner);
        fpsSliderSetting.setLifecycleOwner(lifecycleOwner);
        groupVideoQualityTwoBottomButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field ids follow neither slot order nor invalidateAll order: 0 is the toggle, 1
        // the spinner, 2 the slider and 3 the button bar. Each handler sets the matching bit from
        // the flag map.
        switch (localFieldId) {
            case 0 :
                return onChangeFpsAutoSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 1 :
                return onChangeResolutionSetting((com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding) object, fieldId);
            case 2 :
                return onChangeFpsSliderSetting((com.dortedex.acc.databinding.CameraConfigurationSliderBinding) object, fieldId);
            case 3 :
                return onChangeGroupVideoQualityTwoBottomButtons((com.dortedex.acc.databinding.TwoBottomButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeFpsAutoSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding FpsAutoSetting, int fieldId) {
        // Only fieldId 0, a change to the whole child, is recorded. Any other field id returns
        // false.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeResolutionSetting(com.dortedex.acc.databinding.CameraConfigurationSpinnerBinding ResolutionSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFpsSliderSetting(com.dortedex.acc.databinding.CameraConfigurationSliderBinding FpsSliderSetting, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupVideoQualityTwoBottomButtons(com.dortedex.acc.databinding.TwoBottomButtonsBinding GroupVideoQualityTwoBottomButtons, int fieldId) {
        if (fieldId == 0) {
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
            // Takes and resets the flags in one locked step, so a change that arrives mid-pass
            // waits for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Nothing on this layout's own views is set; the pass only runs each child's bindings, in
        // this order.
        executeBindingsOn(resolutionSetting);
        executeBindingsOn(fpsAutoSetting);
        executeBindingsOn(fpsSliderSetting);
        executeBindingsOn(groupVideoQualityTwoBottomButtons);
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll replaces this with 0x10.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): fpsAutoSetting
        flag 1 (0x2L): resolutionSetting
        flag 2 (0x4L): fpsSliderSetting
        flag 3 (0x8L): groupVideoQualityTwoBottomButtons
        flag 4 (0x10L): null
    flag mapping end*/
}
