/*
 * Holds typed references to the views of the activity_ac4_promotion layout and offers static
 * factories that either inflate that layout or attach to a view that already holds it. Every
 * inflate overload ends in inflateInternal with the layout id, and every bind overload ends in
 * ViewDataBinding.bind with the same id. The subclass fills the view fields through the protected
 * constructor.
 */
package com.dortedex.acc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dortedex.acc.R;

public abstract class ActivityAc4PromotionBinding extends ViewDataBinding {
  /**
   * Every view field is final and marked NonNull, set once in the constructor, so callers can
   * reach the views without findViewById or null checks.
   */
  @NonNull
  public final AppCompatTextView bannerTitle;

  @NonNull
  public final AppCompatTextView contentRow1;

  @NonNull
  public final AppCompatTextView contentRow2;

  @NonNull
  public final AppCompatTextView contentRow3;

  @NonNull
  public final AppCompatTextView contentRow4;

  @NonNull
  public final AppCompatTextView contentRow5;

  @NonNull
  public final TextView contentTitle;

  @NonNull
  public final Button downloadButton;

  @NonNull
  public final ConstraintLayout downloadButtonArea;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView iconBackplate;

  @NonNull
  public final CardView installationCard;

  @NonNull
  public final ImageView partialBackground;

  @NonNull
  public final AppCompatTextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The view arguments must arrive in exactly this order, because the subclass passes them by
   * position. _localFieldCount is forwarded to ViewDataBinding as the number of observable fields
   * it tracks.
   */
  protected ActivityAc4PromotionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView bannerTitle, AppCompatTextView contentRow1,
      AppCompatTextView contentRow2, AppCompatTextView contentRow3,
      AppCompatTextView contentRow4, AppCompatTextView contentRow5, TextView contentTitle,
      Button downloadButton, ConstraintLayout downloadButtonArea, ImageView icon,
      ImageView iconBackplate, CardView installationCard, ImageView partialBackground,
      AppCompatTextView title, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bannerTitle = bannerTitle;
    this.contentRow1 = contentRow1;
    this.contentRow2 = contentRow2;
    this.contentRow3 = contentRow3;
    this.contentRow4 = contentRow4;
    this.contentRow5 = contentRow5;
    this.contentTitle = contentTitle;
    this.downloadButton = downloadButton;
    this.downloadButtonArea = downloadButtonArea;
    this.icon = icon;
    this.iconBackplate = iconBackplate;
    this.installationCard = installationCard;
    this.partialBackground = partialBackground;
    this.title = title;
    this.toolbar = toolbar;
  }

  /**
   * With attachToRoot false, root only supplies layout parameters; with true, the inflated layout
   * is added to root.
   */
  @NonNull
  public static ActivityAc4PromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAc4PromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityAc4PromotionBinding>inflateInternal(inflater, R.layout.activity_ac4_promotion, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and never attaches, so the caller must add the returned root view
   * itself, for example with setContentView.
   */
  @NonNull
  public static ActivityAc4PromotionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityAc4PromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAc4PromotionBinding>inflateInternal(inflater, R.layout.activity_ac4_promotion, null, false, component);
  }

  /**
   * Binds to a view that already holds the inflated activity_ac4_promotion layout instead of
   * inflating a new one.
   */
  public static ActivityAc4PromotionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The layout id lets ViewDataBinding pick the binding for this layout, and the result is cast to
   * this type.
   */
  @Deprecated
  public static ActivityAc4PromotionBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAc4PromotionBinding)bind(component, view, R.layout.activity_ac4_promotion);
  }
}
