/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package drarara.roundscounter;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "drarara.roundscounter.permission.C2D_MESSAGE";
    }
}
