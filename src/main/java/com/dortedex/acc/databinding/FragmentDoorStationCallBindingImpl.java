/*
 * Binds the door-station call screen to its view model and tracks changed model properties as bits
 * in mDirtyFlags, so a rebind touches only the views that depend on them. setCallViewModel and
 * onChangeCallViewModel set those bits under the instance lock. executeBindings then takes a
 * snapshot of the mask, clears it, reads the changed properties from the model, and writes texts,
 * drawables, visibilities and click listeners. Bit 0x1 (whole model) and bit 0x80 (set by
 * invalidateAll) appear in every branch mask, so either one refreshes every view. Three small
 * listener classes forward button clicks to the current model.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public class FragmentDoorStationCallBindingImpl extends FragmentDoorStationCallBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only the video view is found by id, and it goes in slot 8. Slots 0 to 7 are the root and
        // the tagged views that mapBindings locates by tag, so the array needs 9 slots.
        sViewsWithIds.put(R.id.door_station_texture_view, 8);
    }
    /**
     * Root RelativeLayout from slot 0. It is used only to clear its tag in the constructor.
     */
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Each listener is created the first time executeBindings needs it. Later rebinds reuse it,
     * and setValue points it at the current model.
     */
    private com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl2 mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener;
    private com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl1 mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener;
    private com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener;

    public FragmentDoorStationCallBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view tree and fills a 9-slot array, placing tagged views by
        // their tag index and the video view by the id table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentDoorStationCallBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 means a single observable slot, index 0, which setCallViewModel uses for the
        // model. Array slots map to parameters by position: for example, slot 6 is the accept
        // button, 5 the dismiss button and 8 the video view.
        super(bindingComponent, root, 1
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[1]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[8]
            );
        // Clears the tags that mapBindings used to find these views, so later code reading view
        // tags does not see the binding's internal markers.
        this.btnDoorStationAcceptCall.setTag(null);
        this.btnDoorStationDismissCall.setTag(null);
        this.btnDoorStationUnlockDoor.setTag(null);
        this.doorStationCallStatus.setTag(null);
        this.doorStationCallingName.setTag(null);
        this.doorStationSnapshot.setTag(null);
        this.doorStationSnapshotPlaceholder.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Records this binding on the root view so that a later bind call on the same view can
        // find it.
        setRootTag(root);
        // Makes the first executeBindings fill every view, even before any model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x80 is the refresh-everything bit. Assigning it instead of OR-ing is enough,
                // because every branch mask in executeBindings includes 0x80.
                mDirtyFlags = 0x80L;
        }
        // requestRebind schedules executeBindings instead of running it inline, so several changes
        // in a row collapse into one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending work: from invalidateAll, from a new model, or from a
            // property change not yet applied to the views.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // callViewModel
        if (2 == variableId) {
            // The cast throws ClassCastException if a caller passes an object of another type
            // under this id.
            setCallViewModel((com.dortedex.acc.doorstation.DoorStationCallViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCallViewModel(@Nullable com.dortedex.acc.doorstation.DoorStationCallViewModel CallViewModel) {
        // Puts the model in observable slot 0, so its property changes arrive at onFieldChange
        // with localFieldId 0. Any model already in that slot is unregistered, and null just
        // empties the slot.
        updateRegistration(0, CallViewModel);
        this.mCallViewModel = CallViewModel;
        synchronized(this) {
            // 0x1 marks the whole model as changed. Every update branch in executeBindings tests
            // for it.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding itself that the callViewModel variable changed.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered. Any other localFieldId returns false, which schedules no
        // rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeCallViewModel((com.dortedex.acc.doorstation.DoorStationCallViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Maps a model property id to its own dirty bit and returns true so the base class schedules a
     * rebind; fieldId 0 means all properties changed and maps to 0x1. Unknown ids return false and
     * leave the views unchanged. Example: a statusText change (id 33) sets 0x20, and on the next
     * pass only the 0xa1 branches match, so only the status text is read and written.
     */
    private boolean onChangeCallViewModel(com.dortedex.acc.doorstation.DoorStationCallViewModel CallViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // callViewModel.placeholderVisible
        else if (fieldId == 18) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // callViewModel.snapshot
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // callViewModel.snapshotVisible
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // callViewModel.callerName
        else if (fieldId == 3) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // callViewModel.statusText
        else if (fieldId == 33) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // callViewModel.waitingForDoorUnlockResponse
        else if (fieldId == 46) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together under the lock means a change that arrives
            // during binding sets fresh bits and causes another pass, instead of being erased.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // With a null model these locals keep their null or false defaults. The views then get
        // null texts and snapshot, no listeners, both image views GONE, and the unlock button
        // shows ic_unlock_door with no listener.
        int callViewModelPlaceholderVisibleViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable callViewModelSnapshot = null;
        int callViewModelSnapshotVisibleViewVISIBLEViewGONE = 0;
        android.view.View.OnClickListener callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = null;
        java.lang.String callViewModelCallerName = null;
        android.graphics.drawable.Drawable callViewModelWaitingForDoorUnlockResponseBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabledBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoor = null;
        android.view.View.OnClickListener callViewModelOnDismissCallClickedAndroidViewViewOnClickListener = null;
        boolean callViewModelSnapshotVisible = false;
        boolean callViewModelWaitingForDoorUnlockResponse = false;
        // The field is read once so every branch in this pass works against the same model.
        com.dortedex.acc.doorstation.DoorStationCallViewModel callViewModel = mCallViewModel;
        android.view.View.OnClickListener callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = null;
        boolean callViewModelPlaceholderVisible = false;
        java.lang.String callViewModelStatusText = null;
        boolean callViewModelUnlockDoorClickable = false;

        // 0xff covers bits 0x1 to 0x80, meaning any property or whole-model change. The higher
        // bits are only ever set inside this method.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0x85 = whole model 0x1, snapshot 0x4 and refresh-all 0x80.
            if ((dirtyFlags & 0x85L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.snapshot
                        callViewModelSnapshot = callViewModel.getSnapshot();
                    }
            }
            // 0xc1 = model, waitingForDoorUnlockResponse 0x40 and refresh-all. The unlock listener
            // depends only on the model object, but it is refreshed alongside the flag.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel::onUnlockDoorClicked
                        callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = (((mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener = new com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl()) : mCallViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                    }
            }
            // Example: while waitingForDoorUnlockResponse is true, the button gets
            // ic_unlock_door_disabled, resolved through its own context, and clickable false. When
            // the flag returns to false, the change sets 0x40 again, and the normal icon and
            // clickable true come back.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.waitingForDoorUnlockResponse
                        callViewModelWaitingForDoorUnlockResponse = callViewModel.isWaitingForDoorUnlockResponse();
                    }
                if((dirtyFlags & 0xc1L) != 0) {
                    if(callViewModelWaitingForDoorUnlockResponse) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }

                    // read callViewModel.waitingForDoorUnlockResponse ? @drawable/ic_unlock_door_disabled : @drawable/ic_unlock_door
                    callViewModelWaitingForDoorUnlockResponseBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabledBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoor = androidx.appcompat.content.res.AppCompatResources.getDrawable(btnDoorStationUnlockDoor.getContext(), callViewModelWaitingForDoorUnlockResponse ? R.drawable.ic_unlock_door_disabled : R.drawable.ic_unlock_door);
                    // read callViewModel.waitingForDoorUnlockResponse ? false : true
                    callViewModelUnlockDoorClickable = !callViewModelWaitingForDoorUnlockResponse;
            }
            // 0x91 = model, callerName 0x10 and refresh-all.
            if ((dirtyFlags & 0x91L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.callerName
                        callViewModelCallerName = callViewModel.getCallerName();
                    }
            }
            // 0x81 = model and refresh-all only. Both listeners depend on the model object alone,
            // so a property change never rebuilds them.
            if ((dirtyFlags & 0x81L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel::onDismissCallClicked
                        callViewModelOnDismissCallClickedAndroidViewViewOnClickListener = (((mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener = new com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl1()) : mCallViewModelOnDismissCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                        // read callViewModel::onAcceptCallClicked
                        callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = (((mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener == null) ? (mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener = new com.dortedex.acc.databinding.FragmentDoorStationCallBindingImpl.OnClickListenerImpl2()) : mCallViewModelOnAcceptCallClickedAndroidViewViewOnClickListener).setValue(callViewModel));
                    }
            }
            // 0x89 = model, snapshotVisible 0x8 and refresh-all. A false value maps to View.GONE,
            // which frees the view's layout space.
            if ((dirtyFlags & 0x89L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.snapshotVisible
                        callViewModelSnapshotVisible = callViewModel.isSnapshotVisible();
                    }
                if((dirtyFlags & 0x89L) != 0) {
                    if(callViewModelSnapshotVisible) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read callViewModel.snapshotVisible ? View.VISIBLE : View.GONE
                    callViewModelSnapshotVisibleViewVISIBLEViewGONE = ((callViewModelSnapshotVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0x83 = model, placeholderVisible 0x2 and refresh-all. It follows the same VISIBLE or
            // GONE mapping as the snapshot.
            if ((dirtyFlags & 0x83L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.placeholderVisible
                        callViewModelPlaceholderVisible = callViewModel.isPlaceholderVisible();
                    }
                if((dirtyFlags & 0x83L) != 0) {
                    if(callViewModelPlaceholderVisible) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read callViewModel.placeholderVisible ? View.VISIBLE : View.GONE
                    callViewModelPlaceholderVisibleViewVISIBLEViewGONE = ((callViewModelPlaceholderVisible) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // 0xa1 = model, statusText 0x20 and refresh-all.
            if ((dirtyFlags & 0xa1L) != 0) {

                    if (callViewModel != null) {
                        // read callViewModel.statusText
                        callViewModelStatusText = callViewModel.getStatusText();
                    }
            }
        }
        // View writes reuse the same masks as the reads, so a view is written only when its value
        // was recomputed in this pass. For example, a lone 0x8 change reaches only the snapshot's
        // visibility.
        if ((dirtyFlags & 0x81L) != 0) {

            this.btnDoorStationAcceptCall.setOnClickListener(callViewModelOnAcceptCallClickedAndroidViewViewOnClickListener);
            this.btnDoorStationDismissCall.setOnClickListener(callViewModelOnDismissCallClickedAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.btnDoorStationUnlockDoor, callViewModelWaitingForDoorUnlockResponseBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoorDisabledBtnDoorStationUnlockDoorAndroidDrawableIcUnlockDoor);
            // setOnClick installs the listener and then applies the clickable flag. While waiting
            // for the unlock response, the button keeps its listener but is not clickable.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.btnDoorStationUnlockDoor, callViewModelOnUnlockDoorClickedAndroidViewViewOnClickListener, callViewModelUnlockDoorClickable);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            // Status text and caller name are written through TextViewBindingAdapter, which
            // accepts null and shows an empty view.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallStatus, callViewModelStatusText);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.doorStationCallingName, callViewModelCallerName);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // The snapshot image and its visibility use separate masks, so toggling visibility
            // does not reset the drawable.
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.doorStationSnapshot, callViewModelSnapshot);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            this.doorStationSnapshot.setVisibility(callViewModelSnapshotVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x83L) != 0) {

            this.doorStationSnapshotPlaceholder.setVisibility(callViewModelPlaceholderVisibleViewVISIBLEViewGONE);
        }
    }
    /**
     * Forwards unlock clicks to the model stored in value. setValue returns null for a null model,
     * so no listener ends up calling into a missing model.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onUnlockDoorClicked(arg0); 
        }
    }
    /**
     * Same forwarding pattern, for the dismiss button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl1 setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDismissCallClicked(arg0); 
        }
    }
    /**
     * Same forwarding pattern, for the accept button.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.dortedex.acc.doorstation.DoorStationCallViewModel value;
        public OnClickListenerImpl2 setValue(com.dortedex.acc.doorstation.DoorStationCallViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onAcceptCallClicked(arg0); 
        }
    }
    /**
     * Starts with all bits set. The constructor's invalidateAll then replaces this with 0x80, so
     * hasPendingBindings reports work from the start.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
