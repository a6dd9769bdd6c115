/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.eltatix.cupwinner;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.eltatix.cupwinner.permission.C2D_MESSAGE";
    }
}
