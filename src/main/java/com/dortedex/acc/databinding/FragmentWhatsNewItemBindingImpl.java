/*
 * Copies a FeatureItemViewModel's title, description and image into the item's views. setFeature
 * stores the model, sets dirty bit 0x1 and requests a rebind; executeBindings takes and clears the
 * flags, then reads and writes all three values together. The model is never registered for
 * observation and onFieldChange always returns false, so changes inside it appear only after
 * another setFeature or invalidateAll.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class FragmentWhatsNewItemBindingImpl extends FragmentWhatsNewItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    // 0x1: feature, 0x2: rebind everything
    private long mDirtyFlags = -1L;

    public FragmentWhatsNewItemBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // There are no includes or id-only views. The four slots hold the root at 0, the image at
        // 1, the title at 2 and the description at 3, which is not the order of the constructor's
        // parameters.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentWhatsNewItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 local fields mean nothing is observed, consistent with onFieldChange.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.whatsNewDescription.setTag(null);
        this.whatsNewImage.setTag(null);
        this.whatsNewTitle.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 requests a full rebind.
                mDirtyFlags = 0x2L;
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
        // Only variable id 6 is accepted. Other ids return false.
        if (6 == variableId) {
            setFeature((com.dortedex.acc.whatsnew.FeatureItemViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setFeature(@Nullable com.dortedex.acc.whatsnew.FeatureItemViewModel Feature) {
        // The model is stored without updateRegistration, so its own property changes are not
        // tracked.
        this.mFeature = Feature;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so no change is ever reported.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing under the lock keeps bits set during the pass for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String featureDescription = null;
        java.lang.String featureTitle = null;
        android.graphics.drawable.Drawable featureImage = null;
        com.dortedex.acc.whatsnew.FeatureItemViewModel feature = mFeature;

        // 0x3 covers both the feature bit and the full-rebind bit, so either one refreshes all
        // three views. A null feature leaves all three values null, which clears the texts and the
        // image.
        if ((dirtyFlags & 0x3L) != 0) {

                if (feature != null) {
                    // read feature.description
                    featureDescription = feature.getDescription();
                    // read feature.title
                    featureTitle = feature.getTitle();
                    // read feature.image
                    featureImage = feature.getImage();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.whatsNewDescription, featureDescription);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.whatsNewImage, featureImage);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.whatsNewTitle, featureTitle);
        }
    }
}
