/*
 * Read-only wrapper around one Feature whose getters forward its title, description and image to
 * the item layout's data binding.
 */
package com.dortedex.acc.whatsnew;

import android.graphics.drawable.Drawable;

public class FeatureItemViewModel {
  private Feature feature;

  FeatureItemViewModel(Feature feature) {
    this.feature = feature;
  }

  public String getTitle() {
    return feature.getTitle();
  }

  public String getDescription() {
    return feature.getDescription();
  }

  public Drawable getImage() {
    return feature.getImage();
  }
}
