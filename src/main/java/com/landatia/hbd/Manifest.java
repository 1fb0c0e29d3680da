/*
 * Holds one constant: the app's custom permission name for push messages.
 */
package com.landatia.hbd;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.landatia.hbd.permission.JPUSH_MESSAGE";
    }
}
