/*
 * Binds a VideoActivityViewModel to the video screen's views: the PTZ view, the no-video view, the
 * snapshot image, the progress wheel, and the play and jump-to-previous/next buttons. Setting the
 * model registers it in observed slot 0, so each property change it reports reaches
 * onChangeVideoActivityViewModel, which sets one bit in mDirtyFlags and requests a rebind.
 * executeBindings later takes and clears those bits under the lock. It rereads from the model only
 * the properties whose own bit, the whole-model bit 0x1 or the full-refresh bit 0x20000 is set,
 * and writes them onto the views. Three reusable click listener classes forward button clicks to
 * the current model.
 */
package com.dortedex.acc.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.dortedex.acc.R;
import com.dortedex.acc.video.VideoActivityViewModel;

/**
 * Dirty bits: 0x1 marks the model itself; 0x2 through 0x10000 give one bit per observed property,
 * in the order tested in onChangeVideoActivityViewModel; 0x20000 is the full refresh set by
 * invalidateAll.
 */
public class ActivityVideoBindingImpl extends ActivityVideoBinding {

    /**
     * Null because the layout has no included sub-layouts, so mapBindings gets no include
     * information.
     */
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Puts views with these ids at fixed slots 10 to 17 of the bindings array. Slots 0 to 9
        // are not keyed here, and the constructor reads slot 0 as the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bottom_toolbar, 10);
        sViewsWithIds.put(R.id.export_bottom_toolbar, 11);
        sViewsWithIds.put(R.id.video_view, 12);
        sViewsWithIds.put(R.id.video_information_view, 13);
        sViewsWithIds.put(R.id.video_information_text_view, 14);
        sViewsWithIds.put(R.id.video_information_image_button, 15);
        sViewsWithIds.put(R.id.video_timeline, 16);
        sViewsWithIds.put(R.id.fragment_camera_control_container, 17);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout rootFrameLayout;
    // listeners
    @Nullable
    private ActivityVideoBindingImpl.OnClickListenerImpl jumpToNextListener;
    /**
     * Click listeners are created lazily in executeBindings and then reused. Each rebind that
     * rereads the model points them at it through setValue.
     */
    @Nullable
    private ActivityVideoBindingImpl.OnClickListenerImpl1 jumpToPreviousListener;
    @Nullable
    private ActivityVideoBindingImpl.OnClickListenerImpl2 playListener;

    /**
     * mapBindings walks the root into an 18-element array, one slot for each index 0 to 17, which
     * the private constructor then casts to concrete view types.
     */
    public ActivityVideoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
    }
    private ActivityVideoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed field slots; slot 0 holds the model registered by
        // updateRegistration. The casts must match the superclass constructor's parameter order,
        // or the wrong view lands in a field or the cast fails.
        super(bindingComponent, root, 1
            , (android.widget.LinearLayout) bindings[9]
            , (android.view.View) bindings[10]
            , (android.view.View) bindings[11]
            , (android.widget.LinearLayout) bindings[17]
            , (com.dortedex.lib.ptz.PtzView) bindings[1]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.RelativeLayout) bindings[2]
            , (com.pnikosis.materialishprogress.ProgressWheel) bindings[8]
            , (android.widget.ImageView) bindings[3]
            , (com.dortedex.lib.timeline.TimelineView) bindings[16]
            , (com.dortedex.lib.streaming.ui.VideoView) bindings[12]
            );
        // Clears the tags on the bound views, including the root's.
        this.bottomToolArea.setTag(null);
        this.rootFrameLayout = (android.widget.FrameLayout) bindings[0];
        this.rootFrameLayout.setTag(null);
        this.ptzView.setTag(null);
        this.videoControllerContainer.setTag(null);
        this.videoControllerJumpToNextButton.setTag(null);
        this.videoControllerJumpToPreviousButton.setTag(null);
        this.videoControllerPlayButton.setTag(null);
        this.videoNoVideoView.setTag(null);
        this.videoProgressWheel.setTag(null);
        this.videoSnapshot.setTag(null);
        // Tags the root with this binding so the binding can later be looked up from its root
        // view.
        setRootTag(root);
        // Replaces the all-ones initial value of mDirtyFlags with 0x20000, so the first
        // executeBindings writes every view even before a model is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, which drops any pending property bits. Nothing is lost,
                // because every mask in executeBindings includes 0x20000.
                mDirtyFlags = 0x20000L;
        }
        // Schedules executeBindings instead of running it now, so several changes made before the
        // pass run together in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true while any bit is set; this layout has no child bindings that would also
        // need checking.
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
        // 37 is the id this binding uses for the model, the same id it passes to
        // notifyPropertyChanged. Any other id returns false so the caller can tell that the
        // variable does not belong to this layout.
        if (37 == variableId) {
            setVideoActivityViewModel((VideoActivityViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoActivityViewModel(@Nullable VideoActivityViewModel VideoActivityViewModel) {
        // Moves slot 0's change listener from the old model to the new one. A null model leaves
        // nothing observed.
        updateRegistration(0, VideoActivityViewModel);
        this.mVideoActivityViewModel = VideoActivityViewModel;
        synchronized(this) {
            // Bit 0x1 is in every mask of executeBindings, so a new model, or null, makes every
            // property get reread.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its model variable changed.
        notifyPropertyChanged(37);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is observed. Any other slot returns false, which means no rebind is
        // requested.
        switch (localFieldId) {
            case 0 :
                return onChangeVideoActivityViewModel((VideoActivityViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVideoActivityViewModel(VideoActivityViewModel VideoActivityViewModel, int fieldId) {
        // Field id 0 reports that the whole model changed. It sets the same 0x1 bit as replacing
        // the model, so all properties get reread.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        // ptzViewVisible
        else if (fieldId == 25) {
            // Each branch sets exactly one bit, from 0x2 for field 25 up to 0x10000 for field 39.
            // executeBindings tests that bit in the mask for the same property.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // noVideoViewClickable
        else if (fieldId == 16) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        // videoViewVisible
        else if (fieldId == 43) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // snapshotVisible
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // videoViewControllerViewVisible
        else if (fieldId == 42) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // playButtonTitle
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        // playPauseButtonEnabled
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // playButtonIcon
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        // playButtonColor
        else if (fieldId == 19) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        // playButtonVisibility
        else if (fieldId == 22) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        // jumpToPreviousButtonEnabled
        else if (fieldId == 13) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        // jumpToPreviousButtonColor
        else if (fieldId == 12) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // jumpButtonsVisibility
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        // jumpToNextButtonEnabled
        else if (fieldId == 11) {
            synchronized(this) {
                    mDirtyFlags |= 0x4000L;
            }
            return true;
        }
        // jumpToNextButtonColor
        else if (fieldId == 10) {
            synchronized(this) {
                    mDirtyFlags |= 0x8000L;
            }
            return true;
        }
        // videoProgressVisible
        else if (fieldId == 39) {
            synchronized(this) {
                    mDirtyFlags |= 0x10000L;
            }
            return true;
        }
        // An unrecognised field id sets no bit and returns false, so nothing rebinds.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies the flags and clears them under the lock. A change that arrives while the views
        // are being written sets fresh bits and triggers another pass instead of being cleared by
        // this one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when the model is null: booleans false, ints 0, references null.
        View.OnClickListener jumpToNextClickListener = null;
        int videoControllerVisibility = 0;
        boolean noVideoViewClickable = false;
        int ptzViewVisibility = 0;
        String playButtonTitle = null;
        boolean jumpToNextButtonEnabled = false;
        Drawable playButtonIcon = null;
        int jumpButtonsVisibility = 0;
        boolean snapshotVisible = false;
        View.OnClickListener jumpToPreviousClickListener = null;
        int playButtonColor = 0;
        int jumpToPreviousButtonColor = 0;
        int jumpToNextButtonColor = 0;
        // Reads the model once, and every later read uses this local. A model swapped mid-pass
        // therefore cannot mix values from two models.
        VideoActivityViewModel videoActivityViewModel = mVideoActivityViewModel;
        int noVideoViewVisibility = 0;
        int snapshotVisibility = 0;
        boolean videoControllerViewVisible = false;
        boolean videoProgressVisible = false;
        int videoProgressVisibility = 0;
        boolean videoViewVisible = false;
        int playButtonVisibility = 0;
        boolean playPauseButtonEnabled = false;
        View.OnClickListener playClickListener = null;
        boolean jumpToPreviousButtonEnabled = false;
        boolean ptzViewVisible = false;

        // 0x3ffff covers bits 0 through 17, every bit the property, model and refresh paths can
        // set.
        if ((dirtyFlags & 0x3ffffL) != 0) {

                // The listeners depend only on which model is set, so only 0x1 and 0x20000 rebuild
                // them. With a null model they stay null, and the clicks are detached below.
                if ((dirtyFlags & 0x20001L) != 0) {
                    if(videoActivityViewModel != null) {
                        // read videoActivityViewModel::onJumpToNextButtonClicked
                        jumpToNextClickListener = (((jumpToNextListener == null) ? (jumpToNextListener = new ActivityVideoBindingImpl.OnClickListenerImpl()) : jumpToNextListener).setValue(videoActivityViewModel));
                        // read videoActivityViewModel::onJumpToPreviousButtonClicked
                        jumpToPreviousClickListener = (((jumpToPreviousListener == null) ? (jumpToPreviousListener = new ActivityVideoBindingImpl.OnClickListenerImpl1()) : jumpToPreviousListener).setValue(videoActivityViewModel));
                        // read videoActivityViewModel::onPlayButtonClicked
                        playClickListener = (((playListener == null) ? (playListener = new ActivityVideoBindingImpl.OnClickListenerImpl2()) : playListener).setValue(videoActivityViewModel));
                    }
                }
                // Worked mask: 0x20005 = 0x20000 (full refresh) + 0x4 (noVideoViewClickable) + 0x1
                // (model). The same pattern holds for each property below.
                if ((dirtyFlags & 0x20005L) != 0) {
                    if (videoActivityViewModel != null) {
                        noVideoViewClickable = videoActivityViewModel.isNoVideoViewClickable();
                    }
                }
                if ((dirtyFlags & 0x20041L) != 0) {
                    if (videoActivityViewModel != null) {
                        playButtonTitle = videoActivityViewModel.getPlayButtonTitle();
                    }
                }
                if ((dirtyFlags & 0x24001L) != 0) {
                    if (videoActivityViewModel != null) {
                        jumpToNextButtonEnabled = videoActivityViewModel.isJumpToNextButtonEnabled();
                    }
                }
                if ((dirtyFlags & 0x20101L) != 0) {
                    if (videoActivityViewModel != null) {
                        playButtonIcon = videoActivityViewModel.getPlayButtonIcon();
                    }
                }
                // The model returns a raw visibility int that goes straight to setVisibility. The
                // default 0 equals View.VISIBLE, so with no model both jump buttons stay visible.
                if ((dirtyFlags & 0x22001L) != 0) {
                    if (videoActivityViewModel != null) {
                        jumpButtonsVisibility = videoActivityViewModel.getJumpButtonsVisibility();
                    }
                }
                // With no model, snapshotVisible stays false and the snapshot ends up GONE.
                if ((dirtyFlags & 0x20011L) != 0) {
                    if (videoActivityViewModel != null) {
                        snapshotVisible = videoActivityViewModel.isSnapshotVisible();
                    }
                    if ((dirtyFlags & 0x20011L) != 0) {
                        if (snapshotVisible) {
                            dirtyFlags |= 0x2000000L;
                        } else {
                            dirtyFlags |= 0x1000000L;
                        }
                    }
                    // read snapshotVisible ? View.VISIBLE : View.GONE
                    snapshotVisibility = snapshotVisible ? View.VISIBLE : View.GONE;
                }
                if ((dirtyFlags & 0x20201L) != 0) {
                    if (videoActivityViewModel != null) {
                        playButtonColor = videoActivityViewModel.getPlayButtonColor();
                    }
                }
                if ((dirtyFlags & 0x21001L) != 0) {
                    if (videoActivityViewModel != null) {
                        jumpToPreviousButtonColor = videoActivityViewModel.getJumpToPreviousButtonColor();
                    }
                }
                if ((dirtyFlags & 0x28001L) != 0) {
                    if (videoActivityViewModel != null) {
                        jumpToNextButtonColor = videoActivityViewModel.getJumpToNextButtonColor();
                    }
                }
                // Mask 0x20021 includes 0x20 (videoViewControllerViewVisible); with no model the
                // controller container is GONE.
                if ((dirtyFlags & 0x20021L) != 0) {
                    if (videoActivityViewModel != null) {
                        videoControllerViewVisible = videoActivityViewModel.isVideoViewControllerViewVisible();
                    }
                    if ((dirtyFlags & 0x20021L) != 0) {
                        if (videoControllerViewVisible) {
                            dirtyFlags |= 0x80000L;
                        } else {
                            dirtyFlags |= 0x40000L;
                        }
                    }
                    // read videoControllerViewVisible ? View.VISIBLE : View.GONE
                    videoControllerVisibility = videoControllerViewVisible ? View.VISIBLE : View.GONE;
                }
                // Mask 0x30001 includes the highest property bit, 0x10000, for
                // videoProgressVisible.
                if ((dirtyFlags & 0x30001L) != 0) {
                    if (videoActivityViewModel != null) {
                        videoProgressVisible = videoActivityViewModel.isVideoProgressVisible();
                    }
                    if ((dirtyFlags & 0x30001L) != 0) {
                        if (videoProgressVisible) {
                            dirtyFlags |= 0x8000000L;
                        } else {
                            dirtyFlags |= 0x4000000L;
                        }
                    }
                    // read videoProgressVisible ? View.VISIBLE : View.GONE
                    videoProgressVisibility = videoProgressVisible ? View.VISIBLE : View.GONE;
                }
                // With no model, videoViewVisible stays false, so the no-video view ends up
                // VISIBLE while the snapshot, controller, progress and PTZ views are GONE.
                if ((dirtyFlags & 0x20009L) != 0) {
                    if (videoActivityViewModel != null) {
                        videoViewVisible = videoActivityViewModel.isVideoViewVisible();
                    }
                    if ((dirtyFlags & 0x20009L) != 0) {
                        if (videoViewVisible) {
                            dirtyFlags |= 0x800000L;
                        } else {
                            dirtyFlags |= 0x400000L;
                        }
                    }
                    // the "no video" view is shown only while the video view is hidden
                    noVideoViewVisibility = videoViewVisible ? View.GONE : View.VISIBLE;
                }
                // As with the jump buttons, the default 0 is View.VISIBLE, so the play button
                // shows even without a model.
                if ((dirtyFlags & 0x20401L) != 0) {
                    if (videoActivityViewModel != null) {
                        playButtonVisibility = videoActivityViewModel.getPlayButtonVisibility();
                    }
                }
                if ((dirtyFlags & 0x20081L) != 0) {
                    if (videoActivityViewModel != null) {
                        playPauseButtonEnabled = videoActivityViewModel.isPlayPauseButtonEnabled();
                    }
                }
                if ((dirtyFlags & 0x20801L) != 0) {
                    if (videoActivityViewModel != null) {
                        jumpToPreviousButtonEnabled = videoActivityViewModel.isJumpToPreviousButtonEnabled();
                    }
                }
                // Worked mask: 0x20003 = 0x20000 + 0x2 (ptzViewVisible) + 0x1 (model).
                if ((dirtyFlags & 0x20003L) != 0) {
                    if (videoActivityViewModel != null) {
                        ptzViewVisible = videoActivityViewModel.isPtzViewVisible();
                    }
                    if ((dirtyFlags & 0x20003L) != 0) {
                        if (ptzViewVisible) {
                            dirtyFlags |= 0x200000L;
                        } else {
                            dirtyFlags |= 0x100000L;
                        }
                    }
                    // read ptzViewVisible ? View.VISIBLE : View.GONE
                    ptzViewVisibility = ptzViewVisible ? View.VISIBLE : View.GONE;
                }
        }

        // The write phase repeats the read masks, so each view is touched only when one of its
        // inputs changed. For example, a playButtonIcon change (field 20, bit 0x100) matches only
        // the 0x20101 block, which sets the play button's drawable.
        if ((dirtyFlags & 0x20003L) != 0) {
            this.ptzView.setVisibility(ptzViewVisibility);
        }
        if ((dirtyFlags & 0x20021L) != 0) {
            this.videoControllerContainer.setVisibility(videoControllerVisibility);
        }
        if ((dirtyFlags & 0x24001L) != 0) {
            this.videoControllerJumpToNextButton.setEnabled(jumpToNextButtonEnabled);
        }
        if ((dirtyFlags & 0x20001L) != 0) {
            // The three buttons always get their listeners together, because all three depend only
            // on the 0x20001 bits.
            this.videoControllerJumpToNextButton.setOnClickListener(jumpToNextClickListener);
            this.videoControllerJumpToPreviousButton.setOnClickListener(jumpToPreviousClickListener);
            this.videoControllerPlayButton.setOnClickListener(playClickListener);
        }
        if ((dirtyFlags & 0x28001L) != 0) {
            // api target 21
            if(getBuildSdkInt() >= 21) {
                this.videoControllerJumpToNextButton.setImageTintList(Converters.convertColorToColorStateList(jumpToNextButtonColor));
            }
        }
        if ((dirtyFlags & 0x22001L) != 0) {
            // Both jump buttons share one visibility value from the model.
            this.videoControllerJumpToNextButton.setVisibility(jumpButtonsVisibility);
            this.videoControllerJumpToPreviousButton.setVisibility(jumpButtonsVisibility);
        }
        if ((dirtyFlags & 0x20801L) != 0) {
            this.videoControllerJumpToPreviousButton.setEnabled(jumpToPreviousButtonEnabled);
        }
        if ((dirtyFlags & 0x21001L) != 0) {
            // api target 21
            if(getBuildSdkInt() >= 21) {
                this.videoControllerJumpToPreviousButton.setImageTintList(Converters.convertColorToColorStateList(jumpToPreviousButtonColor));
            }
        }
        if ((dirtyFlags & 0x20041L) != 0) {
            // api target 4
            if(getBuildSdkInt() >= 4) {
                // The title becomes the button's content description, not visible text. With no
                // model it is null.
                this.videoControllerPlayButton.setContentDescription(playButtonTitle);
            }
        }
        if ((dirtyFlags & 0x20081L) != 0) {
            this.videoControllerPlayButton.setEnabled(playPauseButtonEnabled);
        }
        if ((dirtyFlags & 0x20101L) != 0) {
            // A null drawable, as when no model is set, leaves the play button without an image.
            ImageViewBindingAdapter.setImageDrawable(this.videoControllerPlayButton, playButtonIcon);
        }
        if ((dirtyFlags & 0x20201L) != 0) {
            // api target 21
            if(getBuildSdkInt() >= 21) {
                this.videoControllerPlayButton.setImageTintList(Converters.convertColorToColorStateList(playButtonColor));
            }
        }
        if ((dirtyFlags & 0x20401L) != 0) {
            this.videoControllerPlayButton.setVisibility(playButtonVisibility);
        }
        if ((dirtyFlags & 0x20005L) != 0) {
            this.videoNoVideoView.setClickable(noVideoViewClickable);
        }
        if ((dirtyFlags & 0x20009L) != 0) {
            this.videoNoVideoView.setVisibility(noVideoViewVisibility);
        }
        if ((dirtyFlags & 0x30001L) != 0) {
            this.videoProgressWheel.setVisibility(videoProgressVisibility);
        }
        if ((dirtyFlags & 0x20011L) != 0) {
            this.videoSnapshot.setVisibility(snapshotVisibility);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        /**
         * The model that clicks are forwarded to. It is replaced whenever executeBindings rereads
         * the model.
         */
        private VideoActivityViewModel value;
        public OnClickListenerImpl2 setValue(VideoActivityViewModel value) {
            this.value = value;
            // Returns null for a null model, so setOnClickListener(null) detaches the click and
            // the button never calls into a missing model.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on to the model's play handler.
            this.value.onPlayButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern as the play listener, for the jump-to-previous button.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private VideoActivityViewModel value;
        public OnClickListenerImpl1 setValue(VideoActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on to the model's jump-to-previous handler.
            this.value.onJumpToPreviousButtonClicked(arg0); 
        }
    }
    /**
     * Same pattern again, for the jump-to-next button.
     */
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private VideoActivityViewModel value;
        public OnClickListenerImpl setValue(VideoActivityViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Passes the clicked view on to the model's jump-to-next handler.
            this.value.onJumpToNextButtonClicked(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
