/*
 * Sign-in screen: it checks that email and password are filled in and the terms box is ticked,
 * then posts them to the "services" endpoint in TaskLogin. On success the background task stores
 * the returned user id and role in the "MiUsuario" and "MiRol" preferences, and onPostExecute
 * opens Main and finishes this activity. On failure it only shows the server's message. The
 * register button and panel appear only when no positive user id is stored, and they lead to
 * RegistrerDevice1.
 */
package proyecto.xiot.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.Fragments.RegistrerDevice1;
import proyecto.xiot.R;

public class Login extends AppCompatActivity {
    private EditText edtmail, edtpass;
    private LinearLayout lnregister , lnslider;
    private Button btnregistrar;
    /**
     * Message for the toast; set in doInBackground and read in onPostExecute.
     */
    private String mensaje = "";
    private TextView txtingresar;
    private CheckBox checkTerminos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnregistrar = findViewById(R.id.btnregistrar);
        lnregister = findViewById(R.id.lnregister);

        final SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);

        txtingresar = findViewById(R.id.txtingresar);
        edtmail = findViewById(R.id.edtmail);
        edtpass = findViewById(R.id.edtpass);
        checkTerminos = findViewById(R.id.checkTerminosLog);

        TextView txtTerminos = findViewById(R.id.txtTerminosLog);
        txtTerminos.setClickable(true);
        // LinkMovementMethod makes the links inside the terms text tappable.
        txtTerminos.setMovementMethod(LinkMovementMethod.getInstance());

        // A stored id above 0 hides the register controls. Sign-out writes 0, and 0 is also the
        // default when nothing is stored, so both cases show them. The check runs only in
        // onCreate.
        if (prefs.getInt("ID_USER", 0)>0){
            btnregistrar.setVisibility(View.GONE);
            lnregister.setVisibility(View.GONE);
        }else {
            btnregistrar.setVisibility(View.VISIBLE);
            lnregister.setVisibility(View.VISIBLE);
        }

        txtingresar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty before the terms box is checked. Text made only of
                // spaces counts as filled.
                if (!edtmail.getText().toString().equals("") && !edtpass.getText().toString().equals("")) {
                    if (!checkTerminos.isChecked()) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Debe aceptar los términos y condiciones para hacer uso de esta aplicación", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        new TaskLogin().execute(edtmail.getText().toString(), edtpass.getText().toString());
                    }
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "¡Llene todos los campos para el registro completo!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Login.this, RegistrerDevice1.class);
                startActivity(i);
            }
        });

    }



    private class TaskLogin extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Empty result when the server gives no response
            String resul = "";

            List<Parameter> listParams = new ArrayList<>();
            listParams.add(new Parameter("funcion", "login"));
            listParams.add(new Parameter("email", strings[0]));
            listParams.add(new Parameter("password", strings[1]));

            // Fallback text for when the server gives no reply.
            mensaje = "¡No se pudo ingresar!";
            String result = Connection.queryPost(listParams, "services");
            try {
                if (result != null) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Preferences are written here on the background thread. commit blocks until
                    // the write is done, so Main can read them as soon as onPostExecute starts it.
                    if (jsonObject.getString("state").equals("true")) {
                        int idUser = jsonObject.getInt("id_user");

                        SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("ID_USER", idUser);
                        editor.commit();

                        SharedPreferences prefsStringr = getSharedPreferences("MiRol", Context.MODE_PRIVATE);
                        SharedPreferences.Editor Editor1 = prefsStringr.edit();
                        // The role arrives as an int and is stored as text, so role 2 becomes "2",
                        // the value Configuration compares against.
                        Editor1.putString("ROL", String.valueOf(jsonObject.getInt("role")));
                        Editor1.commit();


                        mensaje = jsonObject.getString("message");
                    } else {
                        mensaje = jsonObject.getString("message");
                    }
                    // The state is read again after the branch. A JSONException anywhere above,
                    // such as a missing "id_user" or "role", turns the result into "-1".
                    resul = jsonObject.getString("state");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                resul = "-1";
            }

            return resul;
        }

        @Override
        protected void onPostExecute(String response) {
            Log.d("resultado", response);
            // Only the exact string "true" opens Main; "", "-1" or any other value keeps the user
            // here.
            if (response.equals("true")) {
                Toast toast = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent intent = new Intent(Login.this , Main.class);
                startActivity(intent);
                // finish removes Login from the back stack, so pressing back in Main does not
                // return to this screen.
                finish();

            } else {
                Toast toast = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }


    }
}
