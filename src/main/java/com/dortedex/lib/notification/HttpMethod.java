/*
 * Holds the HTTP method names PUT and DELETE as string constants.
 */
package com.dortedex.lib.notification;

public class HttpMethod {
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
}
