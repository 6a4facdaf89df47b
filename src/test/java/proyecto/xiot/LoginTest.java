/*
 * Covers the Login screen: which inputs stop a login before anything is posted, what a successful
 * reply stores and opens, and the toasts for a refused login and for a server that cannot be
 * reached.
 */
package proyecto.xiot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import org.junit.Test;
import proyecto.xiot.Activities.Login;
import proyecto.xiot.Activities.Main;

public class LoginTest extends AppTest {

    private Login fill(String mail, String pass, boolean terms) {
        Login login = start(Login.class);
        ((EditText) login.findViewById(R.id.edtmail)).setText(mail);
        ((EditText) login.findViewById(R.id.edtpass)).setText(pass);
        ((CheckBox) login.findViewById(R.id.checkTerminosLog)).setChecked(terms);
        return login;
    }

    @Test
    public void emptyFieldOrTermsUncheckedPostsNothing() {
        // An empty password with the terms accepted is refused with the fill-all-fields toast.
        Login login = fill("ana@correo.mx", "", true);
        assertTrue(shown(login, R.id.btnregistrar));
        assertEquals("¡Llene todos los campos para el registro completo!", toastAfter(() -> click(login, R.id.txtingresar)));
        // All fields filled but the terms unchecked gives a different toast.
        Login unchecked = fill("ana@correo.mx", "1234", false);
        assertTrue(toastAfter(() -> click(unchecked, R.id.txtingresar)).startsWith("Debe aceptar los términos"));
        // Neither refused attempt may reach the server.
        assertEquals(0, count("login"));
    }

    @Test
    public void goodLoginStoresUserAndRoleAndOpensMain() {
        replies.put("login", "{\"state\":\"true\",\"message\":\"Bienvenido\",\"id_user\":7,\"role\":2}");
        Login login = fill("ana@correo.mx", "1234", true);
        click(login, R.id.txtingresar);
        assertEquals(Main.class.getName(), started(login).getComponent().getClassName());
        assertEquals("1234", posted("login").get("password"));
        // id_user and role come from the reply; the numeric role 2 is stored as the string "2".
        assertEquals(7, app.getSharedPreferences("MiUsuario", Context.MODE_PRIVATE).getInt("ID_USER", 0));
        assertEquals("2", app.getSharedPreferences("MiRol", Context.MODE_PRIVATE).getString("ROL", ""));
        // Once a user is stored, a new Login screen hides the registration button that was shown
        // before.
        assertFalse(shown(start(Login.class), R.id.btnregistrar));
    }

    @Test
    public void badLoginShowsTheServersMessage() {
        replies.put("login", "{\"state\":\"false\",\"message\":\"Contraseña incorrecta\"}");
        Login login = fill("ana@correo.mx", "mala", true);
        assertEquals("Contraseña incorrecta", toastAfter(() -> click(login, R.id.txtingresar)));
        // With the server gone the request fails, so the app's own message replaces the server's.
        stopServer();
        assertEquals("¡No se pudo ingresar!", toastAfter(() -> click(login, R.id.txtingresar)));
    }
}
