/*
 * Holds the package's custom permission name as a compile-time string constant.
 */
package com.galrotix.sport.archerystar;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.galrotix.sport.archerystar.permission.C2D_MESSAGE";
    }
}
