/*
 * Holds typed references to the site-name configuration layout, plus the static inflate and bind
 * entry points that produce them. Every overload ends in ViewDataBinding.inflateInternal or bind
 * with R.layout.fragment_site_name_configuration. DataBindingUtil.getDefaultComponent() is used
 * when no component is given. The constructor stores the input layout, the nested two-button
 * binding and the edit text it is given by a subclass, which also implements setViewModel.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.site.name.SiteNameConfigurationViewModel;
import com.dortedex.lib.ui.EditTextNoErrorText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class FragmentSiteNameConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final TextInputLayout editNameLayout;

  /**
   * A nested binding object, not a view: the buttons inside it are reached through its own fields.
   */
  @NonNull
  public final TwoBottomButtonsBinding groupSiteNameTwoBottomButtons;

  @NonNull
  public final EditTextNoErrorText siteNameEditText;

  /**
   * The constructor leaves this null, so getViewModel returns null until the subclass stores a
   * model.
   */
  @Bindable
  protected SiteNameConfigurationViewModel mViewModel;

  protected FragmentSiteNameConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextInputLayout editNameLayout,
      TwoBottomButtonsBinding groupSiteNameTwoBottomButtons,
      EditTextNoErrorText siteNameEditText) {
    // _localFieldCount goes to ViewDataBinding to size its observable registrations. The three
    // references are stored exactly as passed.
    super(_bindingComponent, _root, _localFieldCount);
    this.editNameLayout = editNameLayout;
    this.groupSiteNameTwoBottomButtons = groupSiteNameTwoBottomButtons;
    this.siteNameEditText = siteNameEditText;
  }

  /**
   * Implemented by the layout's subclass. getViewModel reflects a model only after that
   * implementation stores it in mViewModel.
   */
  public abstract void setViewModel(@Nullable SiteNameConfigurationViewModel viewModel);

  @Nullable
  public SiteNameConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the site-name layout and returns its binding. root supplies layout params and
    // becomes the parent only when attachToRoot is true.
    return ViewDataBinding.<FragmentSiteNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_site_name_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentSiteNameConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so no parent layout params are applied to the root view.
    return ViewDataBinding.<FragmentSiteNameConfigurationBinding>inflateInternal(inflater, R.layout.fragment_site_name_configuration, null, false, component);
  }

  public static FragmentSiteNameConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentSiteNameConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an already inflated view of this layout. The cast relies on bind resolving the binding
    // class for this layout id.
    return (FragmentSiteNameConfigurationBinding)bind(component, view, R.layout.fragment_site_name_configuration);
  }
}
