/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.hk1949.jkhypat;

public final class Manifest {
    public static final class permission {

        public static final String MIPUSH_RECEIVE = "com.hk1949.jkhypat.permission.MIPUSH_RECEIVE";
    }
}
