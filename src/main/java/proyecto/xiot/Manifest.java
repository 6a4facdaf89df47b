/*
 * Exposes the app's custom permission name as a string constant.
 */
package proyecto.xiot;

public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE = "proyecto.xiot.permission.C2D_MESSAGE";
    }
}
