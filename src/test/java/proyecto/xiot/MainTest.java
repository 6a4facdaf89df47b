/*
 * Drives the Main screen against the recording server: the four alarm types with their posted
 * form, highlighting and replies, deactivating the alarm, the emergency call and its permission,
 * the drawer rows and the role that hides payments, and sending the push token. A simulated GPS
 * fix supplies the position the alarm forms must carry.
 */
package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;
import java.util.Map;
import org.junit.Test;
import proyecto.xiot.Activities.Configuration;
import proyecto.xiot.Activities.Main;
import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.Activities.Payment;
import proyecto.xiot.Activities.Profile;
import proyecto.xiot.Activities.Record;

public class MainTest extends AppTest {

    @Test
    public void eachAlarmTypePostsItsTypeAndPositionAndIsHighlighted() {
        user(1, "1");
        replies.put("agregarTokensPush", "{\"state\":\"true\"}");
        // With the permission granted and a simulated fix, the position 20.67, -103.35 is what the
        // alarm posts must carry.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Main main = start(Main.class);
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(20.67);
        position.setLongitude(-103.35);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The alarm menu stays hidden until btnalarma is pressed.
        assertFalse(shown(main, R.id.lnmenualarma));
        click(main, R.id.btnalarma);
        int[] rows = {R.id.lnincendio, R.id.lnrobo, R.id.lnaccidente, R.id.lnotro};
        int[] icons = {R.id.imgincendio, R.id.imgrobo, R.id.imgaccidente, R.id.imgotro};
        int[] texts = {R.id.txtincendio, R.id.txtrobo, R.id.txtacc, R.id.txtotro};
        int[] blue = {R.drawable.incendio, R.drawable.robo, R.drawable.accidente, R.drawable.otraemergencia};
        int[] white = {R.drawable.incendioblanco, R.drawable.roboblanco, R.drawable.accideneblanco, R.drawable.emergenciablanco};
        // Fire is highlighted in colorAzulnuevo and the other three in colorAzul; rows that are
        // not chosen use colorBlanco.
        int[] chosenColor = {R.color.colorAzulnuevo, R.color.colorAzul, R.color.colorAzul, R.color.colorAzul};
        replies.put("activarAlarma", "{\"state\":\"true\",\"message\":\"ok\"}");
        for (int type = 0; type < 4; type++) {
            assertTrue(shown(main, rows[type]));
            assertEquals("¡Alarma Activada!", toastAfter(clicking(main, rows[type])));
            Map<String, String> form = posted("activarAlarma");
            // tipo is the row's place plus one: fire 1, robbery 2, accident 3, other 4.
            assertEquals(String.valueOf(type + 1), form.get("tipo"));
            assertEquals("1", form.get("id_user"));
            assertEquals("20.67", form.get("latitude"));
            assertEquals("-103.35", form.get("longitude"));
            for (int other = 0; other < 4; other++) {
                // Only the chosen row shows its blue icon; all the others go back to white.
                assertEquals(other == type ? blue[other] : white[other], background(main, icons[other]));
                assertEquals(app.getColor(other == type ? chosenColor[type] : R.color.colorBlanco),
                        ((TextView) main.findViewById(texts[other])).getCurrentTextColor());
            }
        }
        // With state "false" the toast is the server's own message.
        replies.put("activarAlarma", "{\"state\":\"false\",\"message\":\"Caja sin servicio\"}");
        assertEquals("Caja sin servicio", toastAfter(clicking(main, R.id.lnrobo)));

        replies.put("desactivarAlarma", "{\"state\":\"true\"}");
        assertEquals("¡Alarma Desactivada!", toastAfter(clicking(main, R.id.lndesactivar)));
        assertEquals("1", posted("desactivarAlarma").get("id_user"));
        // Deactivating hides the menu and its rows and resets the icons to white.
        assertFalse(shown(main, R.id.lnmenualarma));
        assertFalse(shown(main, R.id.lnincendio));
        assertEquals(R.drawable.incendioblanco, background(main, R.id.imgincendio));
        // A failed request gives the app's fixed message.
        stopServer();
        assertEquals("¡No se pudo activar Alarma!", toastAfter(clicking(main, R.id.lnrobo)));
    }

    private Runnable clicking(Main main, int id) {
        return () -> click(main, id);
    }

    @Test
    public void emergencyCallAsksForThePermissionFirst() {
        user(1, "1");
        replies.put("agregarTokensPush", "{\"state\":\"true\"}");
        Main main = start(Main.class);
        click(main, R.id.lnllamar);
        // Without CALL_PHONE, tapping the call row only asks for the permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        String[] asked = {Manifest.permission.CALL_PHONE};
        assertEquals("¡Se necesitan permisos para hacer la llamada!", toastAfter(() ->
                main.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED})));
        // Robolectric records the permission request as a started intent; once it is consumed none
        // is left, so no call was placed after the denial.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        click(main, R.id.lnllamar);
        Intent call = started(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // With the permission, the call goes to 911.
        assertEquals("tel:911", call.getDataString());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndPaymentsAreHiddenForNeighbours() {
        user(1, "1");
        Main main = start(Main.class);
        // rows and screens are parallel: each row must open the screen at the same index.
        int[] rows = {R.id.lnperfil, R.id.lninicio, R.id.lnvecinos, R.id.lnconfg, R.id.lnpagos, R.id.lnrecord};
        Class<?>[] screens = {Profile.class, Main.class, Neighbor.class, Configuration.class, Payment.class, Record.class};
        click(main, R.id.lnmenu);
        for (int i = 0; i < rows.length; i++) {
            assertTrue(shown(main, rows[i]));
            click(main, rows[i]);
            assertEquals(screens[i].getName(), started(main).getComponent().getClassName());
        }
        // A user with role "2" does not see the payments row or its divider.
        user(2, "2");
        Main neighbour = start(Main.class);
        assertFalse(shown(neighbour, R.id.lnpagos));
        assertFalse(shown(neighbour, R.id.lineapagos));
    }

    @Test
    public void pushTokenIsSentOnceAndKept() {
        user(5, "1");
        // Without a reply for agregarTokensPush the default "false" reply applies, the toast is
        // shown and no token is stored.
        assertEquals("¡No se obtener token!", toastAfter(() -> start(Main.class)));
        assertEquals("", app.getSharedPreferences("MiToken", Context.MODE_PRIVATE).getString("TOKEN", ""));
        replies.put("agregarTokensPush", "{\"state\":\"true\"}");
        start(Main.class);
        // The second start posts the token again because none was stored; together with the first,
        // that makes 2.
        waitFor(() -> count("agregarTokensPush") == 2);
        Map<String, String> form = posted("agregarTokensPush");
        assertEquals("5", form.get("id_user"));
        assertEquals("1", form.get("type_device"));
        assertFalse(form.get("token_user").isEmpty());
        assertEquals(form.get("token_user"), app.getSharedPreferences("MiToken", Context.MODE_PRIVATE).getString("TOKEN", ""));
        start(Main.class);
        // The getBitvida post marks that the third screen has reached the server; the token count
        // staying at 2 shows a stored token is not sent again.
        posted("getBitvida");
        assertEquals(2, count("agregarTokensPush"));
    }
}
