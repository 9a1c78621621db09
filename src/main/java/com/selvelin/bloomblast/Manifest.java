/*
 * Holds the package's custom C2D_MESSAGE permission name as a constant.
 */
package com.selvelin.bloomblast;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.selvelin.bloomblast.permission.C2D_MESSAGE";
    }
}
