/*
 * Declares an empty public class with no fields or methods.
 */
package com.talsara;

public class DataBindingInfo {
}
