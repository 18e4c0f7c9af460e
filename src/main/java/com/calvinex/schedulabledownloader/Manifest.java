/*
 * Holds the name of the package's C2D_MESSAGE permission as a constant.
 */
package com.calvinex.schedulabledownloader;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.calvinex.schedulabledownloader.permission.C2D_MESSAGE";
    }
}
