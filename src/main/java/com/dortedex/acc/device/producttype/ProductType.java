package com.dortedex.acc.device.producttype;

/**
 * Enumeration on product type.
 */
public enum ProductType {

    CAMERA,

    VIDEO_ENCODER,

    DOOR_STATION,

    INTERCOM,
    
    /**
     * Also returned when the type parameter is missing or empty.
     */
    UNSUPPORTED,

    UNKNOWN
}
