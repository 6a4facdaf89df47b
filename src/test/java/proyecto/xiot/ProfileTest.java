package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import java.util.Map;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import proyecto.xiot.Activities.Main;
import proyecto.xiot.Activities.Profile;
import proyecto.xiot.Fragments.UpdateNeighbor;

public class ProfileTest extends AppTest {

    private void serve(int id) {
        replies.put("regresaEstados", "{\"state\":\"true\",\"data\":[{\"id\":1,\"estados\":\"Ciudad de México\"},"
                + "{\"id\":2,\"estados\":\"Jalisco\"},{\"id\":3,\"estados\":\"Puebla\"}]}");
        replies.put("getUserdataByUser", "{\"state\":\"true\",\"data\":{\"id_user\":" + id + ",\"name\":\"Laura\",\"a_paterno\":\"Méndez\","
                + "\"a_materno\":\"Ruiz\",\"email\":\"laura@xiot.mx\",\"password\":\"clave\",\"phone\":\"555\","
                + "\"street\":\"Juárez\",\"number\":\"12\",\"colonia\":\"Centro\",\"estado\":\"Jalisco\","
                + "\"municipio\":\"Guadalajara\",\"cp\":\"44100\",\"avatar\":\"" + System.getProperty("xiot.server") + "avatar/" + id + "\"}}");
    }

    private Spinner loaded(Activity screen) {
        Spinner states = screen.findViewById(R.id.spinnerEstados);
        waitFor(() -> states.getAdapter() != null);
        assertEquals("Laura", ((EditText) screen.findViewById(R.id.edtname)).getText().toString());
        assertEquals("44100", ((EditText) screen.findViewById(R.id.edtcp)).getText().toString());
        assertEquals(3, states.getCount());
        assertEquals("JALISCO", states.getSelectedItem());
        return states;
    }

    @Test
    public void ownProfileLoadsAndSavesTheEditedFields() {
        user(1, "1");
        serve(1);
        Profile profile = start(Profile.class);
        Spinner states = loaded(profile);
        assertEquals("1", posted("getUserdataByUser").get("id_user"));
        ((EditText) profile.findViewById(R.id.edtphone)).setText("3312345678");
        states.setSelection(2);
        replies.put("editUser", "{\"state\":\"true\"}");
        click(profile, R.id.btnregistrar);
        assertEquals(Main.class.getName(), started(profile).getComponent().getClassName());
        Map<String, String> form = posted("editUser");
        assertEquals("1", form.get("id_user"));
        assertEquals("3312345678", form.get("phone"));
        assertEquals("PUEBLA", form.get("estado"));
        assertEquals("clave", form.get("password"));
    }

    private void saveWithoutStates(Activity screen) {
        waitFor(() -> "¡Sin Estados!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("¡Llene todos los campos para el registro completo!", toastAfter(() -> click(screen, R.id.btnregistrar)));
    }

    @Test
    public void emptyRequiredFieldOrNoStatePostsNothing() {
        user(1, "1");
        serve(1);
        Profile profile = start(Profile.class);
        loaded(profile);
        ((EditText) profile.findViewById(R.id.edtApM)).setText("");
        assertEquals("¡Llene todos los campos para el registro completo!", toastAfter(() -> click(profile, R.id.btnregistrar)));
        replies.remove("regresaEstados");
        ShadowToast.reset();
        saveWithoutStates(start(Profile.class));
        ShadowToast.reset();
        saveWithoutStates(start(UpdateNeighbor.class, new Intent(app, UpdateNeighbor.class).putExtra("id", "1")));
        assertEquals(0, count("editUser"));
    }

    @Test
    public void neighbourOpenedByIdLoadsAndSaves() {
        user(1, "1");
        serve(3);
        UpdateNeighbor update = start(UpdateNeighbor.class, new Intent(app, UpdateNeighbor.class).putExtra("id", "3"));
        loaded(update);
        assertEquals("3", posted("getUserdataByUser").get("id_user"));
        ((EditText) update.findViewById(R.id.edtname)).setText("Marta");
        replies.put("editUser", "{\"state\":\"true\"}");
        assertEquals("¡Vecino Actualizado Exitosamente!", toastAfter(() -> click(update, R.id.btnregistrar)));
        Map<String, String> form = posted("editUser");
        assertEquals("3", form.get("id_user"));
        assertEquals("Marta", form.get("name"));
        assertEquals("JALISCO", form.get("estado"));
        stopServer();
        assertEquals("¡Error de datos favor de verificarlos!", toastAfter(() -> click(update, R.id.btnregistrar)));
        UpdateNeighbor offline = start(UpdateNeighbor.class, new Intent(app, UpdateNeighbor.class).putExtra("id", "3"));
        waitFor(() -> background(offline, R.id.btnube) == R.drawable.nubeblanca);
    }
}
