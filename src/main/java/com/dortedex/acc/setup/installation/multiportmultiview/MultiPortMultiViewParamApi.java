/*
 * Holds parameter names and the yes value used for multi port/multi view settings; the per-image
 * name carries a %d format placeholder for an integer image index.
 */
package com.dortedex.acc.setup.installation.multiportmultiview;

public class MultiPortMultiViewParamApi {
    public static final String PARAM_VALUE_YES = "yes";
    public static final String PARAM_IMAGE_ID_ENABLED = "Image.I%d.Enabled";
    public static final String PARAM_IMAGE_SOURCE_NBR_OF_SOURCES = "ImageSource.NbrOfSources";
    public static final String PARAM_PROPERTIES_IMAGE_NBR_OF_VIEWS = "Properties.Image.NbrOfViews";
    public static final String PARAM_IMAGE_ALL_ENABLED = "Image.*.Enabled";
}
