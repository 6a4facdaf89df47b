package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.Fragments.NewNeighbor;
import proyecto.xiot.Fragments.UpdateNeighbor;

public class NeighborTest extends AppTest {

    private Neighbor open() {
        replies.put("listVecinos", "{\"state\":\"true\",\"data\":["
                + "{\"id_user\":2,\"avatar\":\"" + System.getProperty("xiot.server") + "avatar/2\",\"name\":\"Pedro\",\"phone\":\"555\",\"email\":\"p@x.mx\",\"state\":\"1\"},"
                + "{\"id_user\":3,\"avatar\":\"" + System.getProperty("xiot.server") + "avatar/3\",\"name\":\"Marta\",\"phone\":\"556\",\"email\":\"m@x.mx\",\"state\":\"0\"}]}");
        return start(Neighbor.class);
    }

    private View row(Neighbor screen, int position) {
        ListView list = screen.findViewById(R.id.lnvecinos);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getView(position, null, list);
    }

    private void confirm(View row, int action, String funcion, String id) {
        row.findViewById(action).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(id, posted(funcion).get("id_user"));
    }

    @Test
    public void ownerSeesTheRowMenuAndEachActionPostsItsCall() {
        user(1, "1");
        Neighbor screen = open();
        View active = row(screen, 0);
        assertEquals("1", posted("listVecinos").get("id_user"));
        assertEquals("PEDRO", ((android.widget.TextView) active.findViewById(R.id.txtnombre)).getText().toString());
        assertEquals(R.drawable.circle_active, shadowOf(active.findViewById(R.id.imgestatus).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, active.findViewById(R.id.lnmenuH).getVisibility());
        active.findViewById(R.id.lnactiveM).performClick();
        assertEquals(View.VISIBLE, active.findViewById(R.id.lnmenuH).getVisibility());
        assertEquals(View.GONE, active.findViewById(R.id.txthabilitar).getVisibility());
        replies.put("deshabilitarUser", "{\"state\":\"true\"}");
        replies.put("habilitarUser", "{\"state\":\"true\"}");
        replies.put("DelInfoByIduser", "{\"state\":\"true\"}");
        confirm(active, R.id.txtbloquear, "deshabilitarUser", "2");
        confirm(active, R.id.txteliminar, "DelInfoByIduser", "2");
        View blocked = row(screen, 1);
        assertEquals(R.drawable.circle_inactive, shadowOf(blocked.findViewById(R.id.imgestatus).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, blocked.findViewById(R.id.txtbloquear).getVisibility());
        confirm(blocked, R.id.txthabilitar, "habilitarUser", "3");
        while (shadowOf(screen).getNextStartedActivity() != null) ;
        blocked.findViewById(R.id.txteditar).performClick();
        android.content.Intent edit = started(screen);
        assertEquals(UpdateNeighbor.class.getName(), edit.getComponent().getClassName());
        assertEquals("3", edit.getStringExtra("id"));
    }

    @Test
    public void neighbourGetsNoMenuAndNoNewButton() {
        user(2, "2");
        Neighbor screen = open();
        assertFalse(shown(screen, R.id.btnew));
        View row = row(screen, 0);
        row.findViewById(R.id.lnactiveM).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.lnmenuH).getVisibility());
    }

    @Test
    public void newNeighbourNeedsNameAndEmailAndSendsTheStoredQr() {
        user(1, "1");
        app.getSharedPreferences("MiQR", Context.MODE_PRIVATE).edit().putString("QR", "XIOT-CAJA-0001").commit();
        NewNeighbor screen = start(NewNeighbor.class);
        EditText name = screen.findViewById(R.id.edtname);
        name.setText("Eva");
        assertEquals("¡Llene todos los campos para el registro completo!", toastAfter(() -> click(screen, R.id.btnregistrar)));
        assertEquals(0, count("registerUserAssoc"));
        ((EditText) screen.findViewById(R.id.edtmail)).setText("eva@x.mx");
        replies.put("registerUserAssoc", "{\"state\":\"false\",\"message\":\"El correo ya está registrado\"}");
        click(screen, R.id.btnregistrar);
        assertFalse(shown(screen, R.id.btnregistrar));
        waitFor(() -> shown(screen, R.id.btnregistrar));
        assertEquals("El correo ya está registrado", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals("XIOT-CAJA-0001", posted("registerUserAssoc").get("qr_code"));
        assertEquals("2", posted("registerUserAssoc").get("role"));
        replies.put("registerUserAssoc", "{\"state\":\"true\",\"message\":\"ok\"}");
        click(screen, R.id.btnregistrar);
        assertEquals(Neighbor.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
        stopServer();
        click(screen, R.id.btnregistrar);
        waitFor(() -> shown(screen, R.id.btnregistrar));
        assertEquals("¡No se pudo registrar!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
