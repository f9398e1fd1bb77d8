/*
 * Holds web link constants. The private constructor prevents instantiation.
 */
package com.dortedex.acc.links;

public class WebLinks {
    public static final String URL_ACC_TUTORIALS  = "https://www.vendor.example/products/tutorials";

    private WebLinks() {}
}
