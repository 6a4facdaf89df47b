package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import proyecto.xiot.Activities.Configuration;
import proyecto.xiot.Activities.Login;
import proyecto.xiot.Activities.Payment;
import proyecto.xiot.Activities.Record;
import proyecto.xiot.Fragments.ChangeWifi;

public class ScreensTest extends AppTest {

    private String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void paymentShowsThePackageOrAnError() {
        user(1, "1");
        replies.put("info", "{\"state\":\"true\",\"exp_time\":\"2027-06-30\",\"costo\":\"350.00\",\"name\":\"Básico\","
                + "\"descrip\":\"10 vecinos\",\"qr_code\":\"XIOT-1\",\"num_serie\":\"SN-1\"}");
        Payment payment = start(Payment.class);
        waitFor(() -> !text(payment, R.id.txtexp).isEmpty());
        assertEquals("1", posted("info").get("id_user"));
        assertEquals("Exp: 2027-06-30", text(payment, R.id.txtexp));
        assertEquals("Costo $: 350.00", text(payment, R.id.txtcosto));
        assertTrue(text(payment, R.id.txtformas).contains("Paquete: Básico"));
        replies.remove("info");
        assertEquals("¡Error de datos!", toastAfter(() -> start(Payment.class)));
    }

    @Test
    public void historyListsTheAlarmsOrSaysThereAreNone() {
        user(1, "1");
        replies.put("listAlarmas", "{\"state\":\"true\",\"data\":[{\"id_alarma\":2,\"tipo\":\"Robo\",\"cname\":\"Pedro\","
                + "\"creation_time\":\"2026-12-18 10:00:00\"},{\"id_alarma\":1,\"tipo\":\"Incendio\",\"cname\":\"Laura\",\"creation_time\":\"x\"}]}");
        Record record = start(Record.class);
        ListView list = record.findViewById(R.id.lnhistorial);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Robo", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtnombre)).getText());
        assertEquals("Pedro", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtvecino)).getText());
        replies.put("listAlarmas", "{\"state\":\"false\",\"data\":[]}");
        assertEquals("¡Sin Historial!", toastAfter(() -> start(Record.class)));
    }

    private void assertLoggedOut(Configuration screen) {
        assertEquals(Login.class.getName(), started(screen).getComponent().getClassName());
        assertEquals(0, app.getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", -1));
        assertFalse(app.getSharedPreferences("MiRol", Context.MODE_PRIVATE).contains("ROL"));
        assertFalse(app.getSharedPreferences("MiToken", Context.MODE_PRIVATE).contains("TOKEN"));
    }

    @Test
    public void settingsLogOutDeleteTheAccountAndOpenTheBoxWifi() {
        user(1, "1");
        app.getSharedPreferences("MiToken", Context.MODE_PRIVATE).edit().putString("TOKEN", "t").commit();
        Configuration screen = start(Configuration.class);
        click(screen, R.id.lnconfig);
        assertEquals(ChangeWifi.class.getName(), started(screen).getComponent().getClassName());
        click(screen, R.id.lncerrar);
        assertLoggedOut(screen);

        user(1, "1");
        replies.put("DelInfoByIduser", "{\"state\":\"true\",\"message\":\"Cuenta eliminada\"}");
        Configuration again = start(Configuration.class);
        click(again, R.id.lneliminar);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("1", posted("DelInfoByIduser").get("id_user"));
        assertLoggedOut(again);
        stopServer();
        click(again, R.id.lneliminar);
        assertEquals("¡No se pudo eliminar la cuenta!", toastAfter(() ->
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick()));

        user(2, "2");
        assertFalse(shown(start(Configuration.class), R.id.lnconfig));
    }
}
