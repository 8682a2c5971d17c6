/*
 * Exposes one permission name string as a constant in a nested class.
 */
package com.mellelia.captain283.global;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.mellelia.captain283.global.permission.C2D_MESSAGE";
  }
}
