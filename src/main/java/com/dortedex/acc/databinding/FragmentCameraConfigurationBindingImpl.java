/*
 * Binds a scrolling camera-configuration screen made of three included sub-layouts: name,
 * recording, and video and audio. The static tables tell mapBindings where each include sits, and
 * the private constructor casts the resulting view array into the base-class fields.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each pass on to all
 * three child bindings. Change events from a child arrive through onFieldChange and set one bit in
 * mDirtyFlags. executeBindings clears those bits under the object lock and then runs each child's
 * own bindings.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.R;

public class FragmentCameraConfigurationBindingImpl extends FragmentCameraConfigurationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Five view slots: 0 is the ScrollView root, 1 is the LinearLayout that holds the
        // includes, and 2 to 4 are the included bindings.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(5);
        // The includes are declared inside the view at slot 1. Each name is paired by position
        // with a slot and a layout resource, so the three arrays must keep the same length and
        // order.
        sIncludes.setIncludes(1, 
            new String[] {"camera_configuration_group_name", "camera_configuration_group_recording", "camera_configuration_group_video_and_audio"},
            new int[] {2, 3, 4},
            new int[] {R.layout.camera_configuration_group_name,
                R.layout.camera_configuration_group_recording,
                R.layout.camera_configuration_group_video_and_audio});
        // No view is located by id alone; every slot is filled from tags or includes.
        sViewsWithIds = null;
    }
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;

    public FragmentCameraConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view once and returns an array of size 5. The private
        // constructor then casts each entry by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentCameraConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 reserves one observable slot per included binding. These are the localFieldId
        // values 0 to 2 that onFieldChange handles.
        super(bindingComponent, root, 3
            , (com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding) bindings[2]
            , (com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding) bindings[3]
            , (com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding) bindings[4]
            );
        // Links each child binding to this one so that the child's rebinding runs as part of this
        // binding's pass.
        setContainedBinding(this.groupName);
        setContainedBinding(this.groupRecording);
        setContainedBinding(this.groupVideoAndAudio);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tag that mapBindings used to find the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Marks the whole binding dirty and schedules the first bind pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit from the flag map. Plain assignment replaces any
                // single-child bits, because the whole screen will be redone anyway.
                mDirtyFlags = 0x8L;
        }
        groupName.invalidateAll();
        groupRecording.invalidateAll();
        groupVideoAndAudio.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (groupName.hasPendingBindings()) {
            return true;
        }
        if (groupRecording.hasPendingBindings()) {
            return true;
        }
        if (groupVideoAndAudio.hasPendingBindings()) {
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
        // Each child receives the same owner, so LiveData inside the includes is observed under
        // the same lifecycle.
        super.setLifecycleOwner(lifecycleOwner);
        groupName.setLifecycleOwner(lifecycleOwner);
        groupRecording.setLifecycleOwner(lifecycleOwner);
        groupVideoAndAudio.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers do not follow the order of the includes: 0 is video and audio, 1 is
        // recording and 2 is name. The bits set below follow the flag map.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupVideoAndAudio((com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding) object, fieldId);
            case 1 :
                return onChangeGroupRecording((com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding) object, fieldId);
            case 2 :
                return onChangeGroupName((com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGroupVideoAndAudio(com.dortedex.acc.databinding.CameraConfigurationGroupVideoAndAudioBinding GroupVideoAndAudio, int fieldId) {
        // Only fieldId 0, a change to the whole child, is recorded. Any other field id returns
        // false and leaves the flags as they are.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupRecording(com.dortedex.acc.databinding.CameraConfigurationGroupRecordingBinding GroupRecording, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeGroupName(com.dortedex.acc.databinding.CameraConfigurationGroupNameBinding GroupName, int fieldId) {
        if (fieldId == 0) {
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
        synchronized(this) {
            // Copies and resets the flags in one locked step, so a change that arrives during the
            // pass is kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The pass sets nothing on this layout's own views; it only runs each child's bindings in
        // turn.
        executeBindingsOn(groupName);
        executeBindingsOn(groupRecording);
        executeBindingsOn(groupVideoAndAudio);
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll replaces this with 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): groupVideoAndAudio
        flag 1 (0x2L): groupRecording
        flag 2 (0x4L): groupName
        flag 3 (0x8L): null
    flag mapping end*/
}
