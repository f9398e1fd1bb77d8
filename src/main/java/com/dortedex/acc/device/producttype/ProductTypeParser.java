/*
 * Maps a device's product-type parameter text to a ProductType by case-sensitive substring tests.
 * Callers fetch the names in PRODUCT_TYPE_PARAMETERS from the device, then pass the resulting
 * name-to-value map to parseProductType.
 */
package com.dortedex.acc.device.producttype;

import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ProductTypeParser {

    private static final String PARAM_PROD_TYPE = "Brand.ProdType";

    private static final String PROD_TYPE_VALUE_DOOR_STATION = "Door Station";
    private static final String PROD_TYPE_VALUE_VIDEO_ENCODER = "Video Encoder";
    private static final String PROD_TYPE_VALUE_CAMERA = "Camera";
    private static final String PROD_TYPE_VALUE_SPEAKER = "Speaker";
    private static final String PROD_TYPE_VALUE_SWITCH = "Switch";
    private static final String PROD_TYPE_VALUE_INTERCOM = "Intercom";
    private static final String PROD_TYPE_VALUE_PACS = "PACS";

    /**
     * Names of the parameters parseProductType reads; it holds the single product-type key and
     * cannot be changed after class initialization.
     */
    public static final Set<String> PRODUCT_TYPE_PARAMETERS;
    static {
        Set<String> params = new HashSet<>();
        params.add(PARAM_PROD_TYPE);
        PRODUCT_TYPE_PARAMETERS = Collections.unmodifiableSet(params);
    }

    private ProductTypeParser() { }

    public static ProductType parseProductType(Map<String,String> vapixParams) {
        String deviceTypeString = vapixParams.get(PARAM_PROD_TYPE);
        // A missing or empty value yields UNSUPPORTED, not UNKNOWN.
        if (!TextUtils.isEmpty(deviceTypeString)) {
            // The unsupported words are tested first, so a value containing both kinds, such as
            // "Camera Switch", yields UNSUPPORTED.
            if (deviceTypeString.contains(PROD_TYPE_VALUE_SPEAKER)
                    || deviceTypeString.contains(PROD_TYPE_VALUE_SWITCH)
                    || deviceTypeString.contains(PROD_TYPE_VALUE_PACS)) {
                // Speakers, switches and PACS devices are not supported.
                return ProductType.UNSUPPORTED;
            }
            // The order of these tests settles mixed values, with "Camera" winning over the later
            // ones. Matching is by substring, so "PTZ Network Camera" yields CAMERA.
            if (deviceTypeString.contains(PROD_TYPE_VALUE_CAMERA)) {
                return ProductType.CAMERA;
            } else if (deviceTypeString.contains(PROD_TYPE_VALUE_VIDEO_ENCODER)) {
                return ProductType.VIDEO_ENCODER;
            } else if (deviceTypeString.contains(PROD_TYPE_VALUE_DOOR_STATION)) {
                return ProductType.DOOR_STATION;
            } else if (deviceTypeString.contains(PROD_TYPE_VALUE_INTERCOM)) {
                return ProductType.INTERCOM;
            }
            // Reached for non-empty text that contains none of the known words.
            return ProductType.UNKNOWN;
        }
        return ProductType.UNSUPPORTED;
    }
}
