/*
 * Plain data holder for one Wi-Fi network seen by the phone: its name (SSID), as ChangeWifi lists it.
 */
package proyecto.xiot.Class;

public class WifiClass {

    private String nombre;

    public WifiClass(String nombre) {
        this.nombre = nombre;
    }

    public String getnombre() {
        return nombre;
    }

}
