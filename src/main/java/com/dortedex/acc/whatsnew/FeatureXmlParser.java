/*
 * Reads the what's-new features from an XML resource and turns each feature element into a
 * Feature. The text of each child tag is a resource name, resolved in the app package to a string
 * or a drawable. getWhatsNewFeatures drives the pull parser to the end of the document and then
 * closes it, so call it once per instance.
 */
package com.dortedex.acc.whatsnew;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.dortedex.acc.R;
import com.dortedex.lib.log.AxisLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class FeatureXmlParser {
  private static final String FEATURE = "feature";
  private static final String TITLE = "title";
  private static final String DESCRIPTION = "description";
  private static final String IMAGE = "image";
  private static final String RES_TYPE_DRAWABLE = "drawable";
  private static final String RES_TYPE_STRING = "string";

  private static final int WHATS_NEW_FEATURES_XML = R.xml.whatsnewfeatures;

  private final Context context;
  private final XmlResourceParser xmlParser;

  /**
   * Opens the parser on the bundled features resource; getWhatsNewFeatures closes it.
   */
  FeatureXmlParser(Context context) {
    this.context = context;
    xmlParser = context.getResources().getXml(WHATS_NEW_FEATURES_XML);
  }

  /**
   * Takes a caller-supplied parser instead of the bundled resource; this object closes it after
   * parsing.
   */
  FeatureXmlParser(Context context, XmlResourceParser parser) {
    this.context = context;
    xmlParser = parser;
  }

  /**
   * Attempts to extract the features from the R.xml.whatsnewfeatures. If parsing fails, the exception is logged
   * and an empty list is returned.
   *
   * @return a {@link List} of the extracted {@link Feature}s from the XML.
   */
  public List<Feature> getWhatsNewFeatures() {
    List<Feature> features;
    try {
      features = extractFeatures();
    } catch (XmlPullParserException|IOException e) {
      AxisLog.exception(e);
      features = Collections.emptyList();
    } finally {
      xmlParser.close();
    }

    return features;
  }

  /*
    Walks the whole document and collects every {@link Feature} that could be read completely.
   */
  private List<Feature> extractFeatures() throws XmlPullParserException, IOException {
    List<Feature> extractedFeatures = new ArrayList<>();
    int event;
    // Every start tag, not only feature tags, hands control to extractFeature, which consumes
    // events up to the next closing feature tag; a wrapping root tag therefore starts the read of
    // the first feature's children.
    do {
      event = xmlParser.next();
      if (event == XmlResourceParser.START_TAG) {
        Feature extractedFeature = extractFeature();
        if (extractedFeature != null) {
          extractedFeatures.add(extractedFeature);
        }
      }
    } while (event != XmlResourceParser.END_DOCUMENT);

    return extractedFeatures;
  }

  private Feature extractFeature() throws XmlPullParserException, IOException {
    String title = null;
    String description = null;
    Drawable image = null;

    int event;
    String name;
    // Reads child tags until the closing feature tag is reached
    do {
      event = xmlParser.next();
      name = xmlParser.getName();

      // Unknown tag names fall through the switch and are skipped; a repeated tag overwrites the
      // earlier value, so the last one wins.
      if (event == XmlResourceParser.START_TAG) {
        switch (name) {
          case TITLE:
            // nextText returns the element's text and leaves the parser on the matching end tag,
            // which the next step moves past.
            title = parseStringToStringResource(xmlParser.nextText());
            break;
          case DESCRIPTION:
            description = parseStringToStringResource(xmlParser.nextText());
            break;
          case IMAGE:
            image = parseStringToDrawable(xmlParser.nextText());
            break;
        }
      }

    } while (!(name.equals(FEATURE) && event == XmlResourceParser.END_TAG));

    // A feature missing its title or description is dropped with a log entry; a missing image is
    // allowed and stays null.
    if (title == null || description == null) {
      AxisLog.e("Fields were unexpectedly null. \nTitle: " + title + "\nDescription: " + description);
      return null;
    }

    return new Feature(title, description, image);
  }

  private Drawable parseStringToDrawable(String string) {
    // getIdentifier returns 0 when no drawable of that name exists in the app package, so an
    // unknown name yields null.
    int resourceId = context.getResources().getIdentifier(string, RES_TYPE_DRAWABLE, context.getPackageName());

    if (resourceId <= 0) {
      return (Drawable) resourceError(string, Drawable.class);
    }

    return ResourcesCompat.getDrawable(context.getResources(), resourceId, null);
  }

  private String parseStringToStringResource(String string) {
    // Same lookup for string resources; an unresolved name makes the feature be dropped later.
    int resourceId = context.getResources().getIdentifier(string, RES_TYPE_STRING, context.getPackageName());

    if (resourceId <= 0) {
      return (String) resourceError(string, String.class);
    }

    return context.getResources().getString(resourceId);
  }

  /**
   * Logs the missing name and resource type, then returns null, which each caller casts to its own
   * type.
   */
  private Object resourceError(String requestedString, Class requestedResource) {
    AxisLog.e("No " + requestedResource.getSimpleName() + " resource was found with the name " + requestedString +
        ", please re-check.");
    return null;
  }
}
