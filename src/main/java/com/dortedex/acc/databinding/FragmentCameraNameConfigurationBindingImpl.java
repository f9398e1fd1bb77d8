/*
 * Binds the camera-name form: an edit text whose text and text-change callback come from a
 * CameraNameConfigurationViewModel, plus an included two-button bar. setViewModel registers the
 * model in observable slot 0 and sets bit 0x1. Change events from the model arrive through
 * onFieldChange and set 0x1, or 0x4 for the name. executeBindings takes and clears the flags,
 * pushes the name and the text watcher only when their masks match, and then runs the button bar's
 * bindings. OnTextChangedImpl is a reused adapter that forwards text changes to the current model.
 */
package com.dortedex.acc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortedex.acc.R;

public class FragmentCameraNameConfigurationBindingImpl extends FragmentCameraNameConfigurationBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Four slots: 0 is the RelativeLayout root, 1 the edit text, 2 the included button bar and
        // 3 the text input layout.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(4);
        // The button bar is included directly under the root view at slot 0.
        sIncludes.setIncludes(0, 
            new String[] {"two_bottom_buttons"},
            new int[] {2},
            new int[] {com.dortedex.acc.R.layout.two_bottom_buttons});
        sViewsWithIds = new  android.util.SparseIntArray();
        // The text input layout has no binding tag, so it is found by its id and placed in slot 3.
        sViewsWithIds.put(R.id.edit_camera_name_layout, 3);
    }
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    /**
     * Listener adapter created the first time executeBindings needs it and reused after that. Only
     * its view-model reference is swapped.
     */
    private OnTextChangedImpl mViewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull;

    public FragmentCameraNameConfigurationBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentCameraNameConfigurationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Two observable slots: 0 for the view model and 1 for the included button bar, matching
        // the cases in onFieldChange.
        super(bindingComponent, root, 2
            , (com.dortedex.lib.ui.EditTextNoErrorText) bindings[1]
            , (com.google.android.material.textfield.TextInputLayout) bindings[3]
            , (com.dortedex.acc.databinding.TwoBottomButtonsBinding) bindings[2]
            );
        this.editCameraName.setTag(null);
        setContainedBinding(this.groupCameraNameTwoBottomButtons);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is the full-rebind bit, and both masks in executeBindings include it.
                mDirtyFlags = 0x8L;
        }
        groupCameraNameTwoBottomButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (groupCameraNameTwoBottomButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 45 is the id this binding maps to the view model; any other id returns false.
        if (45 == variableId) {
            setViewModel((com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel ViewModel) {
        // Moves the change registration from the old model to the new one, or drops it when the
        // model is null. Property changes on the new model then reach onChangeViewModel.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is in both masks in executeBindings, so a new model refreshes both the text
            // and the watcher.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that its view-model property changed.
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        groupCameraNameTwoBottomButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel) object, fieldId);
            case 1 :
                return onChangeGroupCameraNameTwoBottomButtons((com.dortedex.acc.databinding.TwoBottomButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel ViewModel, int fieldId) {
        // fieldId 0 means the whole model reported a change and is handled like a new model. 15
        // maps to the name bit 0x4, which refreshes only the text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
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
    private boolean onChangeGroupCameraNameTwoBottomButtons(com.dortedex.acc.databinding.TwoBottomButtonsBinding GroupCameraNameTwoBottomButtons, int fieldId) {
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
            // Takes and resets the flags under the lock, so changes raised during this pass are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelName = null;
        androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged viewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull = null;
        com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel viewModel = mViewModel;

        // 0xd is 0x1|0x4|0x8: a new model, a name change or a full rebind. A name change alone
        // sets 0x4. Then 0x4 & 0xd is 4, so the text is read and set, while 0x4 & 0x9 is 0, so the
        // watcher is left as it is.
        if ((dirtyFlags & 0xdL) != 0) {
                // With no model, the name stays null and that null is what setText receives below.
                if (viewModel != null) {
                    // read viewModel.name
                    viewModelName = viewModel.getName();
                }
        }
        // 0x9 is 0x1|0x8, so only a new model or a full rebind replaces the watcher.
        if ((dirtyFlags & 0x9L) != 0) {



                // Inside this null check, setValue always returns the adapter itself.
                if (viewModel != null) {
                    // read viewModel::onTextChanged
                    viewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull = (((mViewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull == null) ? (mViewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull = new OnTextChangedImpl()) : mViewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull).setValue(viewModel));
                }
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.editCameraName, viewModelName);
        }
        if ((dirtyFlags & 0x9L) != 0) {

            // Only the on-text-changed callback is wired. The before and after callbacks and the
            // inverse listener are passed as null.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.editCameraName, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, viewModelOnTextChangedAndroidWidgetTextViewOnTextChangedEditTextNoErrorTextAndroidTextAfterTextChangedAndroidTextBeforeTextChangedCharSequenceIntIntIntNull, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, (androidx.databinding.InverseBindingListener)null);
        }
        // The included bar binds last, after this layout's own view.
        executeBindingsOn(groupCameraNameTwoBottomButtons);
    }
    public static class OnTextChangedImpl implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel value;
        /**
         * Returning null for a null model lets the caller install no listener, because
         * onTextChanged uses value without checking it.
         */
        public OnTextChangedImpl setValue(com.dortedex.acc.configuration.camera.name.CameraNameConfigurationViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            // Forwards the TextWatcher arguments unchanged: the text, the start, the length
            // replaced and the new length.
            this.value.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll replaces this with 0x8.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewModel
        flag 1 (0x2L): groupCameraNameTwoBottomButtons
        flag 2 (0x4L): viewModel.name
        flag 3 (0x8L): null
    flag mapping end*/
}
