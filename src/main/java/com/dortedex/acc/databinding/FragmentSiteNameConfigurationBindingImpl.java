/*
 * Binds a site-name view model to a layout that holds an editable name field and an included
 * two-button group. Setters and observed property changes OR a bit into mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits under the lock, reads the view model's
 * name and text-change callback, and writes them into the edit text. The included button binding
 * is invalidated, checked for pending work, given the lifecycle owner and executed together with
 * this one, so the two stay in step.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

public class FragmentSiteNameConfigurationBindingImpl extends FragmentSiteNameConfigurationBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The array is sized for the four binding slots. The two_bottom_buttons layout is included
        // under root slot 0, and its binding is placed at index 2 of the bindings array.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, 
            new String[] {"two_bottom_buttons"},
            new int[] {2},
            new int[] {com.dortedex.acc.R.layout.two_bottom_buttons});
        // edit_name_layout has an id but no expression, so it is mapped to index 3 only so the
        // constructor can pass it to the superclass as the TextInputLayout.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dortedex.acc.R.id.edit_name_layout, 3);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    // listeners
    private  com.dortedex.acc.databinding.FragmentSiteNameConfigurationBindingImpl.OnTextChangedImpl mViewModelOnTextChanged;

    // 0x1: groupSiteNameTwoBottomButtons, 0x2: viewModel, 0x4: viewModel.name, 0x8: rebind everything
    private long mDirtyFlags = -1L;

    public FragmentSiteNameConfigurationBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root view and fills a four-slot array using sIncludes and
        // sViewsWithIds. The private constructor then casts each slot to its view type.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentSiteNameConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching the local ids 0 and 1 that
        // onFieldChange dispatches on.
        super(bindingComponent, root, 2
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.dortedex.acc.databinding.TwoBottomButtonsBinding) bindings[2]
            , (com.dortedex.lib.ui.EditTextNoErrorText) bindings[1]
            );
        this.siteNameEditText.setTag(null);
        // Registers the included button binding as contained by this binding, so it is tied to
        // this one's rebind cycle.
        setContainedBinding(this.groupSiteNameTwoBottomButtons);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Starts with a full rebind, so the first executeBindings pass writes the name and the
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the rebind-everything bit. It falls inside both masks used in
                // executeBindings (0xe and 0xa), so the text and the watcher are both rewritten.
                mDirtyFlags = 0x8L;
        }
        // The included binding is invalidated as well, so it also rebinds from scratch.
        groupSiteNameTwoBottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit means work is waiting. Otherwise the answer depends on the included
            // binding.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (groupSiteNameTwoBottomButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 45 is accepted. Any other id returns false and changes nothing.
        if (45 == variableId) {
            setViewModel((com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel ViewModel) {
        // Moves observation to the new view model under local field id 1, so its property changes
        // reach onFieldChange.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 lies in both masks, so a new view model, even null, refreshes both the text and
            // the listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        groupSiteNameTwoBottomButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Dispatches on the local field id. Unknown ids return false, which means the change is
        // ignored.
        switch (localFieldId) {
            case 0 :
                return onChangeGroupSiteNameTwoBottomButtons((com.dortedex.acc.databinding.TwoBottomButtonsBinding) object, fieldId);
            case 1 :
                return onChangeViewModel((com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeGroupSiteNameTwoBottomButtons(com.dortedex.acc.databinding.TwoBottomButtonsBinding GroupSiteNameTwoBottomButtons, int fieldId) {
        // 0x1 is outside both masks in executeBindings, so this bit only marks pending work and
        // writes no view here.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel ViewModel, int fieldId) {
        // Field id 0 marks the whole view model changed (bit 0x2). Field id 15 sets 0x4, which
        // only mask 0xe contains. For example, flags 0x4 give 0x4 & 0xe = 4, so the text is
        // rewritten, and 0x4 & 0xa = 0, so the listener is left alone.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 15) {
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
            // Copying and then clearing the flags inside the lock means a change that arrives
            // during this pass sets a fresh bit for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged viewModelOnTextChanged = null;
        com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel viewModel = mViewModel;

        // 0xe covers the name, view model and full-rebind bits. With a null view model the name
        // stays null.
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                }
        }
        // 0xa covers only the view model and full-rebind bits, so a name change alone does not
        // rebuild the callback.
        if ((dirtyFlags & 0xaL) != 0) {

                // One OnTextChangedImpl is created lazily and reused; each pass only retargets it
                // to the current view model.
                if (viewModel != null) {
                    // read viewModel::onTextChanged
                    viewModelOnTextChanged = (((mViewModelOnTextChanged == null) ? (mViewModelOnTextChanged = new OnTextChangedImpl()) : mViewModelOnTextChanged).setValue(viewModel));
                }
        }
        if ((dirtyFlags & 0xeL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.siteNameEditText, viewModelName);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // Only the on-change callback is installed. The before-change, after-change and
            // inverse listeners are passed as null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.siteNameEditText, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)viewModelOnTextChanged, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        // Runs the included button binding's pending work after this binding's own views are
        // written.
        executeBindingsOn(groupSiteNameTwoBottomButtons);
    }
    // Listener Stub Implementations
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        /**
         * This is the view model that receives every forwarded text change. setValue replaces it.
         */
        private com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel value;
        @Override
        public void onTextChanged(java.lang.CharSequence s, int start, int before, int count) { 
            // Passes all four text-change arguments through unchanged.
            this.value.onTextChanged(s, start, before, count);
        }
        public OnTextChangedImpl setValue(com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel value) {
            this.value = value;
            // Returns null for a null value, so the caller installs no callback rather than one
            // with no target.
            return value == null ? null : this;
        }
    }
}
