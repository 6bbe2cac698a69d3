/*
 * Holds the package's custom permission name for C2DM messaging as a constant.
 */
package allerix.accuratetallyoffline;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to use C2DM messaging.
         */
        public static final String C2D_MESSAGE = "allerix.accuratetallyoffline.permission.C2D_MESSAGE";
    }
}
