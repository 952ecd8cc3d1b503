/*
 * Exposes one permission name as a nested compile-time string constant.
 */
package com.velneza.android.deckheroes;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.syvitia.bzbee.magiccarddeluxe.permission.C2D_MESSAGE";
    }
}
