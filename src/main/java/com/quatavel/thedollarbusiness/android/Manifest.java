package com.quatavel.thedollarbusiness.android;

/** Permissions that you should hold to receive registration IDs and messages
 * from GCM.
 */
public final class Manifest {
    /**
     * Holds this app's C2D_MESSAGE permission name for GCM.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.quatavel.thedollarbusiness.android.permission.C2D_MESSAGE";
    }
}
