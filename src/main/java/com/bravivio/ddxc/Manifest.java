/*
 * Exposes the package-qualified JPUSH_MESSAGE permission name as a string constant.
 */
package com.bravivio.ddxc;

public final class Manifest {

    public static final class permission {

        public static final String JPUSH_MESSAGE = "com.bravivio.ddxc.permission.JPUSH_MESSAGE";
    }
}
