/*
 * Plain data holder for one Bluetooth LE device found by ChangeWifi: the name shown in the list and
 * the device itself, to connect to when its row is tapped.
 */
package proyecto.xiot.Class;

import android.bluetooth.BluetoothDevice;

public class BluetoothClass {

    private String nombre;
    private BluetoothDevice device;

    public BluetoothClass(String nombre, BluetoothDevice device) {
        this.nombre = nombre;
        this.device = device;
    }

    public String getnombre() {
        return nombre;
    }

    public BluetoothDevice getdevice() {
        return device;
    }

}
