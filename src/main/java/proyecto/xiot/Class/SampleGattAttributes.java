/*
 * Maps the two BLE UUID strings of the custom service and its read, write and notify
 * characteristic to readable labels; lookup returns the label, or the caller's default for any
 * UUID not registered.
 */
package proyecto.xiot.Class;

import java.util.HashMap;

public class SampleGattAttributes {
    private static HashMap<String, String> attributes = new HashMap<>();
    public static String XIOT_CHARACTERISTIC_BLE = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static String XIOT_SERVICE_BLE = "0000ffe0-0000-1000-8000-00805f9b34fb";

    static {
        attributes.put(XIOT_CHARACTERISTIC_BLE, "UUID TO WRITE, READ AND NOTIFY");
        attributes.put(XIOT_SERVICE_BLE, "UUID CUSTOM SERVICE");
    }

    public static String lookup(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
