/*
 * Lets the user view and edit their profile. Loading is chained: TaskDatosNegh fetches the user
 * record into String fields and fills the form, and only on success does it start TaskEstados.
 * TaskEstados fetches the list of states, and mostrarlista fills the spinner and preselects the
 * user's state. That order matters because mostrarlista compares entries against estado, which is
 * set only by TaskDatosNegh. The register button checks the required fields and sends every form
 * value with TaskEditUser, returning to Main on success. A Timer runs TaskCheckCaja immediately
 * and every 30000 ms to recolour the cloud icon, and is cancelled on back and in onDestroy.
 */
package proyecto.xiot.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Circle;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.R;

public class Profile extends AppCompatActivity {

    private ImageView imgperfil,btnback, btnube;
    private EditText edtname, edtApM, edtApP, edtmail, edtpass, edtphone, edtcalle,
            edtinterior, edtcolonia, edtmunicipio, edtcp;
    private Spinner spinnerEstados;
    private Button btnregistrar;
    /**
     * Holds the states array set by TaskEstados on its worker thread; it is assigned whenever
     * TaskEstados reports "true", before mostrarlista reads it.
     */
    public JSONArray ArrayJSON;
    private Timer timer;

    //VARIABLES CON DATOS
    private String nombre = "", apm = "", app = "", mail = "", pass = "", phone = "", calle = "",
            interior = "", colonia = "",estado = "", mun = "", cp = "", imagenper = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        btnube = findViewById(R.id.btnube);
        btnback = findViewById(R.id.btnback);
        btnregistrar = findViewById(R.id.btnregistrar);
        edtname = findViewById(R.id.edtname);
        edtApM = findViewById(R.id.edtApM);
        edtApP = findViewById(R.id.edtApP);
        edtmail = findViewById(R.id.edtmail);
        edtpass = findViewById(R.id.edtpass);
        edtphone = findViewById(R.id.edtphone);
        edtcalle = findViewById(R.id.edtcalle);
        edtinterior = findViewById(R.id.edtinterior);
        edtcolonia = findViewById(R.id.edtcolonia);
        edtmunicipio = findViewById(R.id.edtmunicipio);
        edtcp = findViewById(R.id.edtcp);
        imgperfil = findViewById(R.id.imgperfil);
        SharedPreferences preferences = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
        // Starting the task before spinnerEstados is assigned still works: onPostExecute is posted
        // to the main thread, so it cannot run until onCreate has returned.
        new TaskDatosNegh().execute(String.valueOf(preferences.getInt("ID_USER", 0)));
        spinnerEstados =  findViewById(R.id.spinnerEstados);
        timer = new Timer();
        // No initial delay, then every 30000 ms; run() executes on the Timer's thread.
        timer .scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences preferencesUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                new TaskCheckCaja().execute(String.valueOf(preferencesUser.getInt("ID_USER", 0)));
            }
        }, 0, 30000);
        try{
            // Reads the Spinner's private "mPopup" field by reflection to cap the dropdown height
            // at 200 pixels. If the field is absent, inaccessible, or not a ListPopupWindow, the
            // catch leaves the default height.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinnerEstados);
            popupWindow.setHeight(200); //height in pixel
        }catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e){
            // silently fail...
        }
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops polling; finishAffinity clears this task's activities before Main is
                // started with CLEAR_TOP.
                timer.cancel();
                Profile.this.finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        btnregistrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Name, both surnames, email, password and a selected state are required; phone,
                // street, interior number, colonia, municipio and postal code may be blank.
                if (edtname.getText().toString().equals("") || edtApM.getText().toString().equals("") ||
                    edtApP.getText().toString().equals("") || edtmail.getText().toString().equals("") ||
                        edtpass.getText().toString().equals("") || spinnerEstados.getSelectedItem() == null) {
                    Toast toast = Toast.makeText(getApplicationContext(), "¡Llene todos los campos para el registro completo!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    SharedPreferences preferencesUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                    // The argument order must match TaskEditUser's Value indexes: 0 id, 1 email, 2
                    // password, 3 name, 4 paternal surname (edtApP), 5 maternal surname (edtApM),
                    // 6 phone, 7 street, 8 interior number, 9 colonia, 10 municipio, 11 selected
                    // state text, 12 postal code.
                    new TaskEditUser().execute(String.valueOf(preferencesUser.getInt("ID_USER", 0)),edtmail.getText().toString(), edtpass.getText().toString(),
                            edtname.getText().toString(), edtApP.getText().toString(), edtApM.getText().toString(), edtphone.getText().toString(),
                            edtcalle.getText().toString(), edtinterior.getText().toString(), edtcolonia.getText().toString(), edtmunicipio.getText().toString(),
                            spinnerEstados.getSelectedItem().toString(), edtcp.getText().toString());
                }
            }
        });

    }
    @Override
    protected void onDestroy() {
        // Also stops polling when the activity ends some other way than the back button.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Builds upper-cased state names and records the index of the last entry equal to estado. If
     * element 4 upper-cases to the stored estado, the spinner selects position 4; with no match,
     * or on a JSONException, mipos stays 0 and the first entry is selected. Entries parsed before
     * an exception are kept.
     */
    public void mostrarlista() {
        final List<String> list = new ArrayList<>();
        int mipos = 0;
        try {
            for (int i = 0; i < ArrayJSON.length(); i++) {
                list.add(ArrayJSON.getJSONObject(i).getString("estados").toUpperCase());
                if(estado.equals(ArrayJSON.getJSONObject(i).getString("estados").toUpperCase())){
                    mipos = i;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses the app's own layout for the closed spinner and the platform's dropdown layout for
        // the open list.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinnner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEstados.setAdapter(dataAdapter);
        spinnerEstados.setSelection(mipos);
    }
    /**DATOS USUARIO***/
    private class TaskDatosNegh extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... Value) {
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "getUserdataByUser"));
            listParams.add(new Parameter("id_user", Value[0]));

            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Every profile field is read from the nested "data" object and "state" is
                    // read last. A missing key leaves the result at "-1", although fields read
                    // before it keep their new values.
                    JSONObject jsonDATA = jsonObject.getJSONObject("data");
                    int id_user = jsonDATA.getInt("id_user");
                    nombre = jsonDATA.getString("name");
                    apm = jsonDATA.getString("a_materno");
                    app = jsonDATA.getString("a_paterno");
                    mail = jsonDATA.getString("email");
                    pass = jsonDATA.getString("password");
                    phone = jsonDATA.getString("phone");
                    calle = jsonDATA.getString("street");
                    interior = jsonDATA.getString("number");
                    colonia = jsonDATA.getString("colonia");
                    // Upper-cased here so it compares equal to the upper-cased names mostrarlista
                    // builds.
                    estado = jsonDATA.getString("estado").toUpperCase();
                    mun = jsonDATA.getString("municipio");
                    cp = jsonDATA.getString("cp");
                    imagenper = jsonDATA.getString("avatar");
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("resultado", result);
            if (result.equals("true")) {
                // Picasso loads the avatar URL, applies the Circle transform, and sets the result
                // into imgperfil.
                Picasso.with(getApplicationContext())
                        .load(imagenper)
                        .transform(new Circle())
                        .into(imgperfil);
                edtname.setText(nombre);
                edtApM.setText(apm);
                edtApP.setText(app);
                edtmail.setText(mail);
                edtpass.setText(pass);
                edtphone.setText(phone);
                edtcalle.setText(calle);
                edtinterior.setText(interior);
                edtcolonia.setText(colonia);
                edtmunicipio.setText(mun);
                edtcp.setText(cp);
                // TaskEstados starts only after the user record has loaded, so estado is set
                // before mostrarlista looks for it; on failure no states are fetched.
                new TaskEstados().execute();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Error de datos favor de verificarlos!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    /*****ACTUALIZAR PERFIL***/
    private class TaskEditUser extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... Value) {
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "editUser"));
            listParams.add(new Parameter("id_user", Value[0]));
            listParams.add(new Parameter("email", Value[1]));
            listParams.add(new Parameter("password", Value[2]));
            // Always sends "1" under "state", separately from the user-chosen "estado" value added
            // below.
            listParams.add(new Parameter("state", "1"));
            listParams.add(new Parameter("name", Value[3]));
            listParams.add(new Parameter("a_paterno", Value[4]));
            listParams.add(new Parameter("a_materno", Value[5]));
            listParams.add(new Parameter("phone", Value[6]));
            listParams.add(new Parameter("street", Value[7]));
            listParams.add(new Parameter("number", Value[8]));
            listParams.add(new Parameter("colonia", Value[9]));
            listParams.add(new Parameter("municipio", Value[10]));
            listParams.add(new Parameter("estado", Value[11]));
            listParams.add(new Parameter("cp", Value[12]));
            // A null response skips parsing and returns "-1", which shows the error toast.
            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            Log.d("resultado", result);
            if (result.equals("true")) {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Perfil Actualizado Exitosamente!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // On success Main is opened and this activity finishes; on failure the user stays
                // on the form with their edits intact.
                Intent intent = new Intent(Profile.this, Main.class);
                startActivity(intent);
                finish();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Error de datos favor de verificarlos!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    /*****ESTADOS***/
    private class TaskEstados extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... Value) {
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            // The states list is requested without a user id.
            listParams.add(new Parameter("funcion", "regresaEstados"));
            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The array is assigned before "state" is read, so a "true" result guarantees
                    // ArrayJSON is set for mostrarlista.
                    ArrayJSON = jsonObject.getJSONArray("data");
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("true")) {
                mostrarlista();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Sin Estados!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }
    /****CHEK CAJA***/
    private class TaskCheckCaja extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... Value) {
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "getBitvida"));
            listParams.add(new Parameter("id_user", Value[0]));

            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A parse or network failure leaves "-1", which shows the white cloud like a
                    // false flag.
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("true")) {
                // Only an exact "true" from getBitvida shows the blue cloud.
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }
}
