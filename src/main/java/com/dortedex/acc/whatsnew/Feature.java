package com.dortedex.acc.whatsnew;

import android.graphics.drawable.Drawable;

/**
 * One feature of the what's new carousel: a title, a description and an optional image.
 */
public class Feature {
  private final String title;
  private final String description;
  private final Drawable image;

  public Feature(String title, String description, Drawable image) {
    this.title = title;
    this.description = description;
    this.image = image;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public Drawable getImage() {
    return image;
  }
}
