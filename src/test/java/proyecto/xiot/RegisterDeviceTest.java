package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import me.dm7.barcodescanner.zbar.Result;
import org.junit.Test;
import proyecto.xiot.Activities.Login;
import proyecto.xiot.Fragments.RegistrerDevice1;
import proyecto.xiot.Fragments.RegistrerDevice2;

public class RegisterDeviceTest extends AppTest {

    @Test
    public void scanningTheBoxStoresItsQrAndReturnsToLogin() {
        Login login = start(Login.class);
        click(login, R.id.btnregistrar);
        assertEquals(RegistrerDevice1.class.getName(), started(login).getComponent().getClassName());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        RegistrerDevice1 first = start(RegistrerDevice1.class);
        click(first, R.id.btnregistrar);
        assertEquals(RegistrerDevice2.class.getName(), started(first).getComponent().getClassName());

        RegistrerDevice2 scanner = start(RegistrerDevice2.class);
        Result result = new Result();
        result.setContents("XIOT-CAJA-0001");
        scanner.handleResult(result);
        assertEquals("XIOT-CAJA-0001", app.getSharedPreferences("MiQR", Context.MODE_PRIVATE).getString("QR", ""));
        assertEquals(Login.class.getName(), started(scanner).getComponent().getClassName());
    }

    @Test
    public void refusedCameraShowsItsToastAndStays() {
        RegistrerDevice1 first = start(RegistrerDevice1.class);
        click(first, R.id.btnregistrar);
        assertEquals(Manifest.permission.CAMERA, shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("¡Se necesitan permisos para abrir el Scanner!", toastAfter(() -> first.onRequestPermissionsResult(123,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED})));
        assertFalse(first.isFinishing());
    }
}
