/*
 * Provides the typed handle for the activity_site_configuration layout: eight non-null view
 * references fixed at construction, plus two bindable variables, a view model and the activity
 * that handles site-name clicks. Callers get an instance through the static inflate or bind
 * factories, and every one of them resolves to that same layout resource. They then call the
 * abstract setters, whose subclass stores the value and schedules a rebind. The getters only
 * return the last value held in the protected fields.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dortedex.acc.R;
import com.dortedex.acc.configuration.site.SiteConfigurationActivity;
import com.dortedex.acc.configuration.site.SiteConfigurationViewModel;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public abstract class ActivitySiteConfigurationBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton addTvFab;

  @NonNull
  public final TextView cameraGroupLabel;

  @NonNull
  public final RecyclerView confCameraListView;

  @NonNull
  public final View horizontalSeparator;

  @NonNull
  public final RelativeLayout scrollViewContainer;

  @NonNull
  public final LinearLayout siteNameContainer;

  @NonNull
  public final TextView siteNameGroupLabel;

  @NonNull
  public final View siteNameSeparator;

  /**
   * Read by the subclass when it rebinds. Write it through setViewModel rather than directly,
   * because assigning the field alone schedules no rebind.
   */
  @Bindable
  protected SiteConfigurationViewModel mViewModel;

  @Bindable
  protected SiteConfigurationActivity mSiteNameClickListener;

  /**
   * The views arrive already resolved from the inflated hierarchy, so each final field is assigned
   * exactly once here. _localFieldCount tells the base class how many observable objects this
   * binding may track.
   */
  protected ActivitySiteConfigurationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FloatingActionButton addTvFab, TextView cameraGroupLabel,
      RecyclerView confCameraListView, View horizontalSeparator, RelativeLayout scrollViewContainer,
      LinearLayout siteNameContainer, TextView siteNameGroupLabel, View siteNameSeparator) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addTvFab = addTvFab;
    this.cameraGroupLabel = cameraGroupLabel;
    this.confCameraListView = confCameraListView;
    this.horizontalSeparator = horizontalSeparator;
    this.scrollViewContainer = scrollViewContainer;
    this.siteNameContainer = siteNameContainer;
    this.siteNameGroupLabel = siteNameGroupLabel;
    this.siteNameSeparator = siteNameSeparator;
  }

  /**
   * The subclass also starts observing the model passed here. Null is accepted, and the next
   * rebind then shows no site name and makes the site-name row not clickable.
   */
  public abstract void setViewModel(@Nullable SiteConfigurationViewModel viewModel);

  @Nullable
  public SiteConfigurationViewModel getViewModel() {
    return mViewModel;
  }

  public abstract void setSiteNameClickListener(@Nullable SiteConfigurationActivity siteNameClickListener);

  @Nullable
  public SiteConfigurationActivity getSiteNameClickListener() {
    return mSiteNameClickListener;
  }

  /**
   * Uses the process-wide default binding component. With attachToRoot true, the inflated
   * hierarchy is added to root.
   */
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the fixed layout resource and wraps the result in this binding
    // type. The explicit type argument only fixes the return type.
    return ViewDataBinding.<ActivitySiteConfigurationBinding>inflateInternal(inflater, R.layout.activity_site_configuration, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySiteConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and attachToRoot false, so no container layout parameters are
    // applied and nothing is attached.
    return ViewDataBinding.<ActivitySiteConfigurationBinding>inflateInternal(inflater, R.layout.activity_site_configuration, null, false, component);
  }

  @NonNull
  public static ActivitySiteConfigurationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivitySiteConfigurationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches a binding to a view already inflated from activity_site_configuration, and casts
    // the result down from the base binding type.
    return (ActivitySiteConfigurationBinding)bind(component, view, R.layout.activity_site_configuration);
  }
}
