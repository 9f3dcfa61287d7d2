/*
 * Holds this package's C2D_MESSAGE permission name as a string constant.
 */
package com.lannotro.asgard.lovetun;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.lannotro.asgard.lovetun.permission.C2D_MESSAGE";
  }
}
