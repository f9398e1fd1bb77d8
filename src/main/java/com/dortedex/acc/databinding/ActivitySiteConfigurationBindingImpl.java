/*
 * Binds the site configuration screen. It resolves the layout's views into an array, keeps a bit
 * set of which inputs changed, and on rebind puts the view model's site name into a text view and
 * wires the site-name row's click handler and clickable state. Setters and observable-field
 * callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later snapshots and
 * clears those bits under the object lock, then reads only the inputs whose bits are set. The view
 * model is observed through local field slot 0, so its property changes arrive through
 * onFieldChange.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.dortedex.acc.R;

public class ActivitySiteConfigurationBindingImpl extends ActivitySiteConfigurationBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to their slot in the bindings array. Slots 0 to 2 are absent here; they are
     * the three views whose tags the constructor clears.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.site_name_group_label, 3);
        sViewsWithIds.put(R.id.site_name_separator, 4);
        sViewsWithIds.put(R.id.horizontal_separator, 5);
        sViewsWithIds.put(R.id.camera_group_label, 6);
        sViewsWithIds.put(R.id.conf_camera_list_view, 7);
        sViewsWithIds.put(R.id.add_tv_fab, 8);
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView2;
    // variables
    @Nullable
    private OnClickListenerImpl mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener;

    public ActivitySiteConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, indices 0 to 8, as the private constructor casts them, with slot 0 being the
        // root container.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivitySiteConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 matches the single observed object, the view model, which
        // setViewModel registers in slot 0.
        super(bindingComponent, root, 1
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (android.view.View) bindings[5]
            , (android.widget.RelativeLayout) bindings[0]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[3]
            , (android.view.View) bindings[4]
            );
        this.mboundView2 = (android.widget.TextView) bindings[2];
        // Clears the tags on the three views not listed in sViewsWithIds, once mapping has located
        // them.
        this.mboundView2.setTag(null);
        this.scrollViewContainer.setTag(null);
        this.siteNameContainer.setTag(null);
        setRootTag(root);
        // Marks everything stale so the first pass binds all views, even before any variable is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 is the catch-all flag. Every mask tested in executeBindings includes it, so
                // it forces each branch to run. The assignment replaces any earlier bits rather
                // than adding to them.
                mDirtyFlags = 0x10L;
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
        // Dispatches by variable id: 28 goes to the click listener and 45 to the view model. Any
        // other id returns false, so the caller knows this layout has no such variable. A value of
        // the wrong type throws ClassCastException.
        if (28 == variableId) {
            setSiteNameClickListener((com.dortedex.acc.configuration.site.SiteConfigurationActivity) variable);
        }
        else if (45 == variableId) {
            setViewModel((com.dortedex.acc.configuration.site.SiteConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setSiteNameClickListener(@Nullable com.dortedex.acc.configuration.site.SiteConfigurationActivity SiteNameClickListener) {
        this.mSiteNameClickListener = SiteNameClickListener;
        synchronized(this) {
            // Only flag 1 is set. The activity is not observed, so later changes inside it do not
            // trigger a rebind.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    @Override
    public void setViewModel(@Nullable com.dortedex.acc.configuration.site.SiteConfigurationViewModel ViewModel) {
        // Moves observation in slot 0 from the previous model to the new one before the field is
        // replaced.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.acc.configuration.site.SiteConfigurationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acc.configuration.site.SiteConfigurationViewModel ViewModel, int fieldId) {
        // fieldId 0 means the whole model reported a change, so it is treated like a new model.
        // Ids 29 and 27 map to the clickable flag and the site-name flag, as the flag mapping
        // below lists. Returning true tells the base class a rebind is needed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 27) {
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
        // Snapshots and clears under the lock so that changes arriving during binding set fresh
        // bits and schedule another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean androidDatabindingViewStubsSetLocalObjectViewModelSiteNameConfigurationClickable = false;
        java.lang.String androidDatabindingViewStubsSetLocalObjectViewModelSiteName = null;
        com.dortedex.acc.configuration.site.SiteConfigurationActivity siteNameClickListener = mSiteNameClickListener;
        android.view.View.OnClickListener siteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener = null;
        com.dortedex.acc.configuration.site.SiteConfigurationViewModel viewModel = mViewModel;

        // 0x17 covers the view model, listener, clickable and catch-all bits. For example, a new
        // listener sets 0x2, and 0x2 & 0x17 is nonzero, so the click handler is rebuilt and
        // reapplied.
        if ((dirtyFlags & 0x17L) != 0) {



                // One OnClickListenerImpl is created lazily and reused. With a null listener the
                // local stays null, so the row gets no handler.
                if (siteNameClickListener != null) {
                    // read siteNameClickListener::onClickSiteName
                    siteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener = (((mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener == null) ? (mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mSiteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener).setValue(siteNameClickListener));
                }
        }
        // Each getter is read only when its own mask matches; otherwise the default false or null
        // is kept. If only the site name changed, dirtyFlags is 0x8. Then 0x8 & 0x17 is 0, so
        // getSiteNameConfigurationClickable is skipped, while 0x8 & 0x19 is nonzero, so
        // getSiteName runs.
        if ((dirtyFlags & 0x1fL) != 0) {


                // read androidDatabindingViewStubsSetLocalObjectViewModelSiteNameConfigurationClickable
                androidDatabindingViewStubsSetLocalObjectViewModelSiteNameConfigurationClickable = ((dirtyFlags & 0x17L) != 0 && viewModel != null) ? viewModel.getSiteNameConfigurationClickable()
                    : androidDatabindingViewStubsSetLocalObjectViewModelSiteNameConfigurationClickable;
                // read androidDatabindingViewStubsSetLocalObjectViewModelSiteName
                androidDatabindingViewStubsSetLocalObjectViewModelSiteName = ((dirtyFlags & 0x19L) != 0 && viewModel != null) ? viewModel.getSiteName()
                    : androidDatabindingViewStubsSetLocalObjectViewModelSiteName;
        }
        if ((dirtyFlags & 0x19L) != 0) {

            // A null view model leaves the string null, so the text view shows no text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, androidDatabindingViewStubsSetLocalObjectViewModelSiteName);
        }
        if ((dirtyFlags & 0x17L) != 0) {

            // Applies the handler and the clickable state together. The state comes from the view
            // model, so a null model leaves the row not clickable even when a listener is set.
            ViewBindingAdapter.setOnClick(this.siteNameContainer, siteNameClickListenerOnClickSiteNameAndroidViewViewOnClickListener, androidDatabindingViewStubsSetLocalObjectViewModelSiteNameConfigurationClickable);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        private com.dortedex.acc.configuration.site.SiteConfigurationActivity value;
        public OnClickListenerImpl setValue(com.dortedex.acc.configuration.site.SiteConfigurationActivity value) {
            this.value = value;
            // Returning null for a null activity lets the caller install no handler rather than
            // one with nothing to call.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the activity stored by the most recent setValue.
            this.value.onClickSiteName(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): siteNameClickListener
        flag 2 (0x4L): viewModel.siteNameConfigurationClickable
        flag 3 (0x8L): viewModel.siteName
        flag 4 (0x10L): null
    flag mapping end*/
}
