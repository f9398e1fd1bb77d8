/*
 * Binds the video-and-audio group layout to three variables: a group view model (title text and
 * audio row visibility), a video quality item view model (resolution and fps subtitles, plus an
 * enabled state), and a fragment that handles clicks on the video quality row. Setters and
 * observable callbacks only OR bits into mDirtyFlags and request a rebind. executeBindings later
 * takes and clears those bits under the lock, reads only the values whose bits are set,
 * re-registers the observables, pushes the values to the views and then runs the included audio
 * toggle binding. Bit 0x200 is set by invalidateAll and is part of every mask, so a full
 * invalidation refreshes every view.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

/**
 * Each view-updating block in executeBindings is guarded by a mask built from the flag mapping at
 * the bottom of the class, so only views whose inputs changed are touched.
 */
public class CameraConfigurationGroupVideoAndAudioBindingImpl extends CameraConfigurationGroupVideoAndAudioBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Eight binding slots are mapped; slot 6 (the mboundView6 LinearLayout) hosts the
        // camera_configuration_toggle layout, whose binding lands in slot 7 and becomes
        // audioSetting.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        sIncludes.setIncludes(6, 
            new String[] {"camera_configuration_toggle"},
            new int[] {7},
            new int[] {com.dortedex.acc.R.layout.camera_configuration_toggle});
        // With no extra id table, views are located only through their binding tags.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.TextView mboundView4;
    @NonNull
    private final android.widget.TextView mboundView5;
    @NonNull
    private final android.widget.LinearLayout mboundView6;
    // listeners
    private OnClickListenerImpl mVideoQualityOnClickListener;

    public CameraConfigurationGroupVideoAndAudioBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and fills an 8-entry array indexed by each view's binding tag
        // number, which the private constructor then casts slot by slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private CameraConfigurationGroupVideoAndAudioBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count of 6 matches the observable slots 0 to 5 handled in onFieldChange; bindings[7]
        // is the included toggle binding and bindings[3] the videoQualityConfig TextView.
        super(bindingComponent, root, 6
            , (com.dortedex.acc.databinding.CameraConfigurationToggleBinding) bindings[7]
            , (android.widget.TextView) bindings[3]
            );
        // Registers audioSetting as a child binding of this one, so the included toggle is bound
        // together with this layout.
        setContainedBinding(this.audioSetting);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the tag removes the binding marker that mapBindings used to find the view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (android.widget.TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.LinearLayout) bindings[6];
        this.mboundView6.setTag(null);
        this.videoQualityConfig.setTag(null);
        // Stores this binding on the root view so later lookups from the view return this
        // instance.
        setRootTag(root);
        // Runs last because it requests a rebind, which needs every view field assigned above.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment rather than OR: any pending bits are replaced by 0x200, which every
                // mask in executeBindings contains, so nothing is skipped.
                mDirtyFlags = 0x200L;
        }
        // The included toggle is invalidated too, so a full refresh reaches it as well.
        audioSetting.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Work is pending if this binding has dirty bits or the included toggle still has
            // unapplied bindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (audioSetting.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Routes data-binding variable IDs to the typed setters; an unknown ID returns false so
        // the caller can tell the variable does not belong to this layout.
        if (38 == variableId) {
            setVideoAudioGroupViewModel((com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel) variable);
        }
        else if (41 == variableId) {
            setVideoQualityItemViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel) variable);
        }
        else if (40 == variableId) {
            setVideoQualityClickListener((com.dortedex.acc.configuration.camera.CameraConfigurationFragment) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Unlike the item view model, the group model object itself is not registered for change
     * notifications; only its title and audioVisibility observables are registered later in
     * executeBindings, so replacing the model is detected only through this setter.
     */
    public void setVideoAudioGroupViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel VideoAudioGroupViewModel) {
        this.mVideoAudioGroupViewModel = VideoAudioGroupViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(38);
        super.requestRebind();
    }
    public void setVideoQualityItemViewModel(@Nullable com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel VideoQualityItemViewModel) {
        // Slot 3 observes the item model itself, so its property notifications reach
        // onChangeVideoQualityItemViewModel.
        updateRegistration(3, VideoQualityItemViewModel);
        this.mVideoQualityItemViewModel = VideoQualityItemViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    public void setVideoQualityClickListener(@Nullable com.dortedex.acc.configuration.camera.CameraConfigurationFragment VideoQualityClickListener) {
        // Only the fragment is stored here; the click listener that wraps it is built in
        // executeBindings.
        this.mVideoQualityClickListener = VideoQualityClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(40);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwards the lifecycle owner to the included toggle so both bindings observe the same
        // owner.
        audioSetting.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The switch key is the slot number given to updateRegistration, and slot n sets dirty bit
        // 1<<n; for example, slot 5 sets 0x20. A true result tells the framework that a rebind is
        // needed.
        switch (localFieldId) {
            case 0 :
                return onChangeVideoQualityItemViewModelCurrentFpsSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1 :
                return onChangeVideoAudioGroupViewModelTitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeVideoQualityItemViewModelCurrentResolutionSubtitle((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeVideoQualityItemViewModel((com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel) object, fieldId);
            case 4 :
                return onChangeAudioSetting((com.dortedex.acc.databinding.CameraConfigurationToggleBinding) object, fieldId);
            case 5 :
                return onChangeVideoAudioGroupViewModelAudioVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoQualityItemViewModelCurrentFpsSubtitle(androidx.databinding.ObservableField<java.lang.String> VideoQualityItemViewModelCurrentFpsSubtitle, int fieldId) {
        // Only whole-object change notifications mark the fps subtitle dirty; any other field id
        // is ignored.
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoAudioGroupViewModelTitle(androidx.databinding.ObservableField<java.lang.String> VideoAudioGroupViewModelTitle, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoQualityItemViewModelCurrentResolutionSubtitle(androidx.databinding.ObservableField<java.lang.String> VideoQualityItemViewModelCurrentResolutionSubtitle, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * A whole-object change sets 0x8, which re-reads everything taken from the item model. Field
     * 44 sets only 0x100, the viewEnabled bit. For example, after field 44 the masks 0x388 and
     * 0x308 match but 0x209 and 0x20c do not, so the subtitles are not re-read.
     */
    private boolean onChangeVideoQualityItemViewModel(com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel VideoQualityItemViewModel, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 44) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAudioSetting(com.dortedex.acc.databinding.CameraConfigurationToggleBinding AudioSetting, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVideoAudioGroupViewModelAudioVisibility(androidx.databinding.ObservableInt VideoAudioGroupViewModelAudioVisibility, int fieldId) {
        if (fieldId == com.dortedex.acc.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking a snapshot and clearing the flags under the lock means a change arriving during
        // this pass sets fresh bits for the next pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String videoQualityItemViewModelCurrentFpsSubtitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> videoQualityItemViewModelCurrentFpsSubtitle = null;
        com.dortedex.acc.configuration.camera.videoaudio.VideoAudioGroupViewModel videoAudioGroupViewModel = mVideoAudioGroupViewModel;
        boolean videoQualityItemViewModelViewEnabled = false;
        android.view.View.OnClickListener videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener = null;
        java.lang.String videoQualityItemViewModelCurrentResolutionSubtitleGet = null;
        androidx.databinding.ObservableField<java.lang.String> videoAudioGroupViewModelTitle = null;
        androidx.databinding.ObservableField<java.lang.String> videoQualityItemViewModelCurrentResolutionSubtitle = null;
        com.dortedex.acc.configuration.camera.videoaudio.videoquality.VideoQualityItemViewModel videoQualityItemViewModel = mVideoQualityItemViewModel;
        com.dortedex.acc.configuration.camera.CameraConfigurationFragment videoQualityClickListener = mVideoQualityClickListener;
        java.lang.String videoAudioGroupViewModelTitleGet = null;
        androidx.databinding.ObservableInt videoAudioGroupViewModelAudioVisibility = null;
        int videoAudioGroupViewModelAudioVisibilityGet = 0;

        // 0x262 is the union of the two inner masks below, covering all reads from the group
        // model.
        if ((dirtyFlags & 0x262L) != 0) {


                // 0x242 means a full refresh, a replaced group model or a changed title.
                if ((dirtyFlags & 0x242L) != 0) {
                        if (videoAudioGroupViewModel != null) {
                            // read videoAudioGroupViewModel.title
                            videoAudioGroupViewModelTitle = videoAudioGroupViewModel.title;
                        }
                        // Re-points slot 1 at whichever title observable the current model holds,
                        // so later title changes reach onChangeVideoAudioGroupViewModelTitle.
                        updateRegistration(1, videoAudioGroupViewModelTitle);


                        if (videoAudioGroupViewModelTitle != null) {
                            // read videoAudioGroupViewModel.title.get()
                            videoAudioGroupViewModelTitleGet = videoAudioGroupViewModelTitle.get();
                        }
                }
                if ((dirtyFlags & 0x260L) != 0) {

                        if (videoAudioGroupViewModel != null) {
                            // read videoAudioGroupViewModel.audioVisibility
                            videoAudioGroupViewModelAudioVisibility = videoAudioGroupViewModel.audioVisibility;
                        }
                        updateRegistration(5, videoAudioGroupViewModelAudioVisibility);


                        if (videoAudioGroupViewModelAudioVisibility != null) {
                            // read videoAudioGroupViewModel.audioVisibility.get()
                            videoAudioGroupViewModelAudioVisibilityGet = videoAudioGroupViewModelAudioVisibility.get();
                        }
                }
        }
        // 0x38d is the union of the masks 0x388, 0x209 and 0x20c used for reads from the item
        // model.
        if ((dirtyFlags & 0x38dL) != 0) {


                // viewEnabled is read through a plain getter, so it refreshes on a replaced model
                // (0x8), field 44 (0x100), a full refresh (0x200) or a replaced fragment (0x80),
                // because setOnClick needs the enabled value too.
                if ((dirtyFlags & 0x388L) != 0) {

                        if (videoQualityItemViewModel != null) {
                            // read videoQualityItemViewModel.viewEnabled
                            videoQualityItemViewModelViewEnabled = videoQualityItemViewModel.isViewEnabled();
                        }
                }
                if ((dirtyFlags & 0x209L) != 0) {

                        if (videoQualityItemViewModel != null) {
                            // read videoQualityItemViewModel.currentFpsSubtitle
                            videoQualityItemViewModelCurrentFpsSubtitle = videoQualityItemViewModel.currentFpsSubtitle;
                        }
                        updateRegistration(0, videoQualityItemViewModelCurrentFpsSubtitle);


                        if (videoQualityItemViewModelCurrentFpsSubtitle != null) {
                            // read videoQualityItemViewModel.currentFpsSubtitle.get()
                            videoQualityItemViewModelCurrentFpsSubtitleGet = videoQualityItemViewModelCurrentFpsSubtitle.get();
                        }
                }
                if ((dirtyFlags & 0x20cL) != 0) {

                        if (videoQualityItemViewModel != null) {
                            // read videoQualityItemViewModel.currentResolutionSubtitle
                            videoQualityItemViewModelCurrentResolutionSubtitle = videoQualityItemViewModel.currentResolutionSubtitle;
                        }
                        updateRegistration(2, videoQualityItemViewModelCurrentResolutionSubtitle);


                        if (videoQualityItemViewModelCurrentResolutionSubtitle != null) {
                            // read videoQualityItemViewModel.currentResolutionSubtitle.get()
                            videoQualityItemViewModelCurrentResolutionSubtitleGet = videoQualityItemViewModelCurrentResolutionSubtitle.get();
                        }
                }
        }
        if ((dirtyFlags & 0x388L) != 0) {

                // A single OnClickListenerImpl is created lazily and reused; with no fragment the
                // listener stays null, so the row gets no click handler.
                if (videoQualityClickListener != null) {
                    // read videoQualityClickListener::onClickVideoQuality
                    videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener = (((mVideoQualityOnClickListener == null) ? (mVideoQualityOnClickListener = new OnClickListenerImpl()) : mVideoQualityOnClickListener).setValue(videoQualityClickListener));
                }
        }
        if ((dirtyFlags & 0x242L) != 0) {

            // The text is null when either the group model or its title field is null.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, videoAudioGroupViewModelTitleGet);
        }
        if ((dirtyFlags & 0x388L) != 0) {

            // The enabled state is passed as the clickable flag, so a disabled item also stops the
            // row from taking clicks.
            androidx.databinding.adapters.ViewBindingAdapter.setOnClick(this.mboundView2, videoQualityClickListenerOnClickVideoQualityAndroidViewViewOnClickListener, videoQualityItemViewModelViewEnabled);
        }
        if ((dirtyFlags & 0x308L) != 0) {

            // Mask 0x308 leaves out 0x80 because the enabled state does not depend on the
            // fragment.
            this.mboundView4.setEnabled(videoQualityItemViewModelViewEnabled);
            this.mboundView5.setEnabled(videoQualityItemViewModelViewEnabled);
            this.videoQualityConfig.setEnabled(videoQualityItemViewModelViewEnabled);
        }
        if ((dirtyFlags & 0x20cL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, videoQualityItemViewModelCurrentResolutionSubtitleGet);
        }
        if ((dirtyFlags & 0x209L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView5, videoQualityItemViewModelCurrentFpsSubtitleGet);
        }
        if ((dirtyFlags & 0x260L) != 0) {

            // The value defaults to 0, which equals View.VISIBLE, so the audio row is shown when
            // there is no group model.
            this.mboundView6.setVisibility(videoAudioGroupViewModelAudioVisibilityGet);
        }
        // The included toggle's pending bindings run at the end of every pass.
        executeBindingsOn(audioSetting);
    }
    // callback impls
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The fragment that receives clicks; it is replaced on each rebind through setValue.
         */
        private com.dortedex.acc.configuration.camera.CameraConfigurationFragment value;
        /**
         * Returning this lets the caller assign the listener in one expression; a null fragment
         * yields a null listener instead.
         */
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.camera.CameraConfigurationFragment value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the fragment's onClickVideoQuality handler.
            this.value.onClickVideoQuality(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): videoQualityItemViewModel.currentFpsSubtitle
        flag 1 (0x2L): videoAudioGroupViewModel.title
        flag 2 (0x4L): videoQualityItemViewModel.currentResolutionSubtitle
        flag 3 (0x8L): videoQualityItemViewModel
        flag 4 (0x10L): audioSetting
        flag 5 (0x20L): videoAudioGroupViewModel.audioVisibility
        flag 6 (0x40L): videoAudioGroupViewModel
        flag 7 (0x80L): videoQualityClickListener
        flag 8 (0x100L): videoQualityItemViewModel.viewEnabled
        flag 9 (0x200L): null
    flag mapping end*/
}
