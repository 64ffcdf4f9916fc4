/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.syvovio;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.syvovio.permission.C2D_MESSAGE";
  }
}
