/*
 * Declares the binding type for the two_bottom_buttons layout: negative and positive buttons, a
 * ProgressWheel, and the bound TwoBottomButtonsViewModel. Every inflate and bind helper ends in
 * ViewDataBinding's inflateInternal or bind with R.layout.two_bottom_buttons, and the variants
 * without a component use DataBindingUtil's default. The same type serves as the included button
 * group that the site-name binding invalidates, checks and executes together with itself.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.TwoBottomButtonsViewModel;
import com.pnikosis.materialishprogress.ProgressWheel;

public abstract class TwoBottomButtonsBinding extends ViewDataBinding {
  @NonNull
  public final Button negativeBottomButton;

  @NonNull
  public final Button positiveBottomButton;

  @NonNull
  public final ProgressWheel positiveBottomButtonProgressWheel;

  /**
   * Read through getTwoBottomButtonsViewModel and written only by the subclass's setter.
   */
  @Bindable
  protected TwoBottomButtonsViewModel mTwoBottomButtonsViewModel;

  /**
   * The three view references are final and fixed once at construction.
   */
  protected TwoBottomButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button negativeBottomButton, Button positiveBottomButton,
      ProgressWheel positiveBottomButtonProgressWheel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.negativeBottomButton = negativeBottomButton;
    this.positiveBottomButton = positiveBottomButton;
    this.positiveBottomButtonProgressWheel = positiveBottomButtonProgressWheel;
  }

  /**
   * The subclass decides how the view model is stored, observed and pushed into the buttons.
   */
  public abstract void setTwoBottomButtonsViewModel(
      @Nullable TwoBottomButtonsViewModel twoBottomButtonsViewModel);

  @Nullable
  public TwoBottomButtonsViewModel getTwoBottomButtonsViewModel() {
    return mTwoBottomButtonsViewModel;
  }

  @NonNull
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root may be null. attachToRoot chooses whether the inflated view joins it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<TwoBottomButtonsBinding>inflateInternal(inflater, R.layout.two_bottom_buttons, root, attachToRoot, component);
  }

  @NonNull
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TwoBottomButtonsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the view.
    return ViewDataBinding.<TwoBottomButtonsBinding>inflateInternal(inflater, R.layout.two_bottom_buttons, null, false, component);
  }

  @NonNull
  public static TwoBottomButtonsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TwoBottomButtonsBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an existing two_bottom_buttons view instead of inflating. The cast narrows the generic
    // result.
    return (TwoBottomButtonsBinding)bind(component, view, R.layout.two_bottom_buttons);
  }
}
