/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.garvonia.allvideodownloader;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.garvonia.allvideodownloader.permission.C2D_MESSAGE";
    }
}
