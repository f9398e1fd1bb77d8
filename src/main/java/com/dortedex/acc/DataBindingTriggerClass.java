/*
 * Declares an empty public class with no fields or methods.
 */
package com.dortedex.acc;

public class DataBindingTriggerClass {
}
