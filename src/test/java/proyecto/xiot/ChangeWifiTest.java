/*
 * Walks the ChangeWifi flow with Robolectric's Bluetooth and Wi-Fi shadows: the Wi-Fi list, the
 * device list filled from the scan callback, connection and service discovery, and finally the
 * bytes written to the characteristic. The shadows stand in for the box, so the test controls when
 * the connection happens and which service is found.
 */
package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowScanResult;
import proyecto.xiot.Class.SampleGattAttributes;
import proyecto.xiot.Fragments.ChangeWifi;

public class ChangeWifiTest extends AppTest {

    @Test
    public void sendsTheChosenNetworkAndPasswordToTheBox() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Two results share the SSID "Casa", so after de-duplication the list holds 2 rows, "Casa"
        // and then "Vecinos".
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Casa", "aa:bb:cc:dd:ee:01", "[WPA2]", -40, 2412),
                ShadowScanResult.newInstance("Casa", "aa:bb:cc:dd:ee:02", "[WPA2]", -60, 5180),
                ShadowScanResult.newInstance("Vecinos", "aa:bb:cc:dd:ee:03", "[WPA2]", -70, 2437)));
        ChangeWifi screen = start(ChangeWifi.class);
        ListView redes = screen.findViewById(R.id.lvredes);
        assertEquals(2, redes.getAdapter().getCount());

        BluetoothDevice box = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
        shadowOf(box).setName("XIOT-CAJA");
        // The only callback registered is the one ChangeWifi passed to startScan in onCreate.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        scan.onScanResult(1, new ScanResult(box, null, -50, 0));
        // The same device reported twice must still give a single row.
        scan.onScanResult(1, new ScanResult(box, null, -48, 1));
        ListView dispositivos = screen.findViewById(R.id.lvdispositivos);
        assertEquals(1, dispositivos.getAdapter().getCount());
        assertEquals("XIOT-CAJA", ((TextView) dispositivos.getAdapter().getView(0, null, dispositivos).findViewById(R.id.txtnombre)).getText());

        // Before any device is tapped caracteristica is null, so the first check answers.
        assertEquals("¡Conecte primero la caja!", toastAfter(() -> click(screen, R.id.btnenviar)));
        dispositivos.performItemClick(null, 0, 0);
        BluetoothGatt gatt = shadowOf(box).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(SampleGattAttributes.XIOT_SERVICE_BLE), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(SampleGattAttributes.XIOT_CHARACTERISTIC_BLE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection drives onConnectionStateChange, then discoverServices, which
        // finds the service added above and reaches onServicesDiscovered.
        shadowOf(gatt).notifyConnection(box.getAddress());
        TextView caja = screen.findViewById(R.id.txtcaja);
        // txtcaja is changed through runOnUiThread, so the text has to be waited for.
        waitFor(() -> caja.getText().toString().contains("UUID CUSTOM SERVICE"));
        assertTrue(caja.getText().toString().contains("UUID TO WRITE, READ AND NOTIFY"));

        // Row 1 is "Vecinos", the second distinct SSID in scan order.
        redes.performItemClick(null, 1, 1);
        assertEquals("¡Elija la red y escriba su contraseña!", toastAfter(() -> click(screen, R.id.btnenviar)));
        // With an empty password the send is refused and nothing reaches the characteristic.
        assertNull(shadowOf(gatt).getLatestWrittenBytes());
        ((EditText) screen.findViewById(R.id.edtpass)).setText("secreta");
        assertEquals("¡Red enviada a la caja!", toastAfter(() -> click(screen, R.id.btnenviar)));
        // The payload is the network name, a line break and the password.
        assertEquals("Vecinos\nsecreta", new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8));
    }
}
