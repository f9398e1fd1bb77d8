/*
 * Declares the binding type for one what's-new item: its title, description and image views plus
 * the bound FeatureItemViewModel. Every inflate and bind helper ends in ViewDataBinding's
 * inflateInternal or bind with R.layout.fragment_whats_new_item. The variants without a component
 * pass DataBindingUtil's default component. How the feature reaches the views is left to the
 * subclass's setFeature.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.whatsnew.FeatureItemViewModel;

public abstract class FragmentWhatsNewItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView whatsNewDescription;

  @NonNull
  public final ImageView whatsNewImage;

  @NonNull
  public final TextView whatsNewTitle;

  /**
   * getFeature reads this field. Only the subclass setter writes it.
   */
  @Bindable
  protected FeatureItemViewModel mFeature;

  /**
   * The view fields are final and set once here from the views the subclass extracted.
   */
  protected FragmentWhatsNewItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView whatsNewDescription, ImageView whatsNewImage, TextView whatsNewTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.whatsNewDescription = whatsNewDescription;
    this.whatsNewImage = whatsNewImage;
    this.whatsNewTitle = whatsNewTitle;
  }

  public abstract void setFeature(@Nullable FeatureItemViewModel feature);

  @Nullable
  public FeatureItemViewModel getFeature() {
    return mFeature;
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot decides whether the inflated view is added to root. root may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root view
    // itself.
    return ViewDataBinding.<FragmentWhatsNewItemBinding>inflateInternal(inflater, R.layout.fragment_whats_new_item, null, false, component);
  }

  @NonNull
  public static FragmentWhatsNewItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentWhatsNewItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view that is already inflated from fragment_whats_new_item instead of inflating a
    // new one. The cast narrows the generic result.
    return (FragmentWhatsNewItemBinding)bind(component, view, R.layout.fragment_whats_new_item);
  }
}
