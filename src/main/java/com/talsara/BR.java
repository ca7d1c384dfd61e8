/*
 * Defines a single constant, _all, equal to zero, and nothing else.
 */
package com.talsara;

public class BR {
  public static final int _all = 0;
}
