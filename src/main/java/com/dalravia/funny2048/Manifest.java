/*
 * Declares the package's C2D_MESSAGE permission name as a string constant.
 */
package com.dalravia.funny2048;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dalravia.funny2048.permission.C2D_MESSAGE";
    }
}
