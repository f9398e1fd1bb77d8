/*
 * Concrete binding for the promotion layout. It locates the fifteen views that have ids plus the
 * root, hands them to the parent constructor, and tracks a dirty flag for rebinding. The layout
 * has no variables or observed fields, so executeBindings only clears the flag and never updates a
 * view.
 */
package com.dortedex.acc.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.debug.R;

public class ActivityAc4PromotionBindingImpl extends ActivityAc4PromotionBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array. Slot 0 is the root, so the id slots run
     * from 1 to 15 and mapBindings is asked for 16 entries.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.dortedex.acc.R.id.installation_card, 2);
        sViewsWithIds.put(com.dortedex.acc.R.id.partial_background, 3);
        sViewsWithIds.put(com.dortedex.acc.R.id.icon_backplate, 4);
        sViewsWithIds.put(com.dortedex.acc.R.id.icon, 5);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_title, 6);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_row1, 7);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_row2, 8);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_row3, 9);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_row4, 10);
        sViewsWithIds.put(com.dortedex.acc.R.id.content_row5, 11);
        sViewsWithIds.put(com.dortedex.acc.R.id.banner_title, 12);
        sViewsWithIds.put(com.dortedex.acc.R.id.title, 13);
        sViewsWithIds.put(com.dortedex.acc.R.id.download_button_area, 14);
        sViewsWithIds.put(R.id.download_button, 15);
    }
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityAc4PromotionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    /**
     * Each cast takes the slot registered for that view: banner_title was put at 12, so
     * bindings[12] becomes bannerTitle. The arguments follow the parent constructor's order, not
     * slot order.
     */
    private ActivityAc4PromotionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (AppCompatTextView) bindings[12]
            , (AppCompatTextView) bindings[7]
            , (AppCompatTextView) bindings[8]
            , (AppCompatTextView) bindings[9]
            , (AppCompatTextView) bindings[10]
            , (AppCompatTextView) bindings[11]
            , (TextView) bindings[6]
            , (Button) bindings[15]
            , (ConstraintLayout) bindings[14]
            , (ImageView) bindings[5]
            , (ImageView) bindings[4]
            , (CardView) bindings[2]
            , (ImageView) bindings[3]
            , (AppCompatTextView) bindings[13]
            , (Toolbar) bindings[1]
            );
        // The root ConstraintLayout has no field in the parent, so it is kept here. Its tag is
        // cleared, and setRootTag then tags the root with this binding.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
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
        // Accepts any variable id, stores nothing and reports the variable as set.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields (the parent was given a local field count of 0), so no
        // field change triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under the same lock that invalidateAll uses, so an
        // invalidation that arrives between the read and the clear is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    /**
     * Starts with every bit set. This initializer runs before the constructor body, and the body's
     * invalidateAll then narrows the flags to 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
