/*
 * Sets the alarm box's Wi-Fi over Bluetooth LE. The screen lists the LE devices found nearby
 * (AdapterBluetooth); a tapped one is connected to and its services discovered, keeping the box's
 * characteristic from SampleGattAttributes. It also lists the Wi-Fi networks the phone sees
 * (AdapterWifi); the tapped network and the typed password are written to that characteristic as
 * one text, the network name, a line break, then the password.
 */
package proyecto.xiot.Fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import proyecto.xiot.Adapter.AdapterBluetooth;
import proyecto.xiot.Adapter.AdapterWifi;
import proyecto.xiot.Class.BluetoothClass;
import proyecto.xiot.Class.SampleGattAttributes;
import proyecto.xiot.Class.WifiClass;
import proyecto.xiot.R;

/**
 * The activity keeps one GATT connection at a time and does its Bluetooth LE and Wi-Fi scans only
 * while it exists; the callbacks below can run off the UI thread, which is why every toast goes
 * through mensaje.
 */
public class ChangeWifi extends AppCompatActivity {
    private ImageView btnback;
    private ListView lvdispositivos, lvredes;
    private TextView txtcaja;
    private EditText edtpass;
    private Button btnenviar;
    /**
     * Rows of the device list, one per Bluetooth address, filled by scanCallback; adapterBluetooth
     * reads this same list, so each change must be followed by notifyDataSetChanged.
     */
    private List<BluetoothClass> dispositivos = new ArrayList<>();
    /**
     * Rebuilt by mostrarRedes from the phone's scan results, with one entry per distinct non-empty
     * SSID and shared with adapterWifi.
     */
    private List<WifiClass> redes = new ArrayList<>();
    private AdapterBluetooth adapterBluetooth;
    private AdapterWifi adapterWifi;
    private BluetoothLeScanner scanner;
    /**
     * Connection to the device tapped last; the previous one is closed on each new tap, and the
     * last one in onDestroy.
     */
    private BluetoothGatt gatt;
    /**
     * Stays null until onServicesDiscovered finds the box's service, and also when that service
     * lacks the characteristic; the send button refuses while it is null.
     */
    private BluetoothGattCharacteristic caracteristica;
    private WifiManager wifiManager;
    /**
     * The SSID tapped last; the empty string means none has been chosen yet, which the send button
     * checks.
     */
    private String red = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi);

        btnback = findViewById(R.id.btnback);
        lvdispositivos = findViewById(R.id.lvdispositivos);
        lvredes = findViewById(R.id.lvredes);
        txtcaja = findViewById(R.id.txtcaja);
        edtpass = findViewById(R.id.edtpass);
        btnenviar = findViewById(R.id.btnenviar);

        adapterBluetooth = new AdapterBluetooth(getApplicationContext(), dispositivos, this);
        lvdispositivos.setAdapter(adapterBluetooth);
        adapterWifi = new AdapterWifi(getApplicationContext(), redes, this);
        lvredes.setAdapter(adapterWifi);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getDefaultAdapter is null on hardware without Bluetooth and getBluetoothLeScanner is
        // null while Bluetooth is off, so in both cases scanner stays null and only the toast is
        // shown.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        if (scanner != null) {
            scanner.startScan(scanCallback);
        } else {
            mensaje("¡Active el Bluetooth!");
        }

        lvdispositivos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closing the old connection first keeps a single one open, and clearing
                // caracteristica stops a send from reaching the old device before discovery on the
                // new one completes.
                if (gatt != null) {
                    gatt.close();
                }
                caracteristica = null;
                txtcaja.setText("Conectando con " + dispositivos.get(position).getnombre() + "...");
                // autoConnect false asks for a direct connection now; the outcome arrives in
                // gattCallback, which goes on to discover the services.
                gatt = dispositivos.get(position).getdevice().connectGatt(ChangeWifi.this, false, gattCallback);
            }
        });

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The receiver is registered before startScan so the results of this scan are caught;
        // mostrarRedes fills the list at once from the results the phone already holds.
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        mostrarRedes();
        wifiManager.startScan();

        lvredes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                red = redes.get(position).getnombre();
                mensaje("Red: " + red);
            }
        });

        btnenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: first a connected box, then a chosen network, then a
                // non-empty password; only when all pass is anything written.
                if (caracteristica == null) {
                    mensaje("¡Conecte primero la caja!");
                } else if (red.equals("") || edtpass.getText().toString().equals("")) {
                    mensaje("¡Elija la red y escriba su contraseña!");
                } else {
                    // The value is the SSID, a line break and the password in UTF-8; e.g.
                    // "Vecinos" and "secreta" give the bytes of "Vecinos\nsecreta". Whether the
                    // write worked is reported later in onCharacteristicWrite.
                    caracteristica.setValue((red + "\n" + edtpass.getText().toString()).getBytes(StandardCharsets.UTF_8));
                    gatt.writeCharacteristic(caracteristica);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate started, so neither scan results nor GATT callbacks keep arriving
        // for a destroyed screen.
        unregisterReceiver(wifiReceiver);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        if (gatt != null) {
            gatt.close();
        }
    }

    private void mostrarRedes() {
        redes.clear();
        List<String> vistas = new ArrayList<>();
        for (android.net.wifi.ScanResult result : wifiManager.getScanResults()) {
            // Several access points can share one SSID (e.g. the same network on two bands) and
            // give a single row; entries with an empty SSID are left out.
            if (!result.SSID.equals("") && !vistas.contains(result.SSID)) {
                vistas.add(result.SSID);
                redes.add(new WifiClass(result.SSID));
            }
        }
        adapterWifi.notifyDataSetChanged();
    }

    /**
     * Posts to the UI thread because it is also called from the Bluetooth callbacks, which may run
     * on other threads.
     */
    private void mensaje(final String texto) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), texto, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mostrarRedes();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // The scanner reports a device again on every advertisement, so a known address ends
            // the callback without adding a row.
            for (BluetoothClass dispositivo : dispositivos) {
                if (dispositivo.getdevice().getAddress().equals(device.getAddress())) {
                    return;
                }
            }
            // Devices that advertise no name are listed by their address.
            dispositivos.add(new BluetoothClass(device.getName() != null ? device.getName() : device.getAddress(), device));
            adapterBluetooth.notifyDataSetChanged();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Services are discovered only once connected; other state changes do nothing here.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(UUID.fromString(SampleGattAttributes.XIOT_SERVICE_BLE));
            if (service == null) {
                mensaje("¡El dispositivo no es una caja!");
                return;
            }
            caracteristica = service.getCharacteristic(UUID.fromString(SampleGattAttributes.XIOT_CHARACTERISTIC_BLE));
            // Two lines for txtcaja: the names SampleGattAttributes.lookup gives the service and
            // characteristic UUIDs, "?" for an unknown UUID or a missing characteristic.
            final String encontrado = SampleGattAttributes.lookup(service.getUuid().toString(), "?") + "\n"
                    + (caracteristica == null ? "?" : SampleGattAttributes.lookup(caracteristica.getUuid().toString(), "?"));
            // txtcaja is a view, so it has to be changed on the UI thread rather than on this
            // callback's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    txtcaja.setText(encontrado);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            mensaje(status == BluetoothGatt.GATT_SUCCESS ? "¡Red enviada a la caja!" : "¡No se pudo enviar la red!");
        }
    };
}
