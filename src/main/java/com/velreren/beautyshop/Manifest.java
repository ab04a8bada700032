/*
 * Holds the app's custom receive-permission name as a string constant.
 */
package com.velreren.beautyshop;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.velreren.beautyshop.permission.MIPUSH_RECEIVE";
  }
}
