/*
 * Exposes one permission name string as a compile-time constant.
 */
package com.zalnolin;

@SuppressWarnings("all")
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.second.permission.C2D_MESSAGE";
    }
}
