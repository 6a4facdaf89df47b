/*
 * Loads one user's record for editing, fills the form with it, and sends the edited values back to
 * the server. onCreate starts TaskDatosNegh with the "id" intent extra. On success it fills the
 * text fields and then starts TaskEstados, which stores the state list in ArrayJSON and calls
 * mostrarlista to fill the spinner and preselect the user's estado. Separately, a Timer runs
 * TaskCheckCaja for the user ID_USER from preferences and recolours btnube. The save button checks
 * the required fields and runs TaskEditUser, which opens Main on success. Every task posts through
 * Connection.queryPost to "services" and reduces the reply to its "state" string, or "-1" when
 * there is no reply or the JSON fails.
 */
package proyecto.xiot.Fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.Activities.Main;
import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.R;

public class UpdateNeighbor extends AppCompatActivity {

    private ImageView btnback;
    private ImageView btnregistrar;
    /**
     * Only name, both surnames, email and password are required before saving; phone, address and
     * cp may be sent empty.
     */
    private EditText edtname, edtApM, edtApP, edtmail, edtpass, edtphone, edtcalle, edtinterior, edtcolonia, edtmunicipio, edtcp;
    private Spinner spinnerEstados;
    /**
     * Owns the polling thread; it is cancelled both on the back button and in onDestroy so no
     * ticks run after the screen closes.
     */
    private Timer timer;

    /**
     * Written by TaskDatosNegh.doInBackground and copied into the form by its onPostExecute; they
     * stay empty if loading fails.
     */
    private String nombre = "", apm = "", app = "", mail = "", pass = "", phone = "";
    /**
     * estado is stored upper-cased so mostrarlista can compare it with the upper-cased spinner
     * entries.
     */
    private String calle = "", interior = "", colonia = "", estado = "", mun = "", cp = "";
    /**
     * Null until TaskEstados parses a reply; mostrarlista reads it and is only called after that
     * task reports "true".
     */
    public JSONArray ArrayJSON;
    private ImageView btnube;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_neighbor);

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
        spinnerEstados = findViewById(R.id.spinnerEstados);

        // Starts the load chain; the same extra is later sent as id_user when saving, so the
        // edited record is the one shown.
        new TaskDatosNegh().execute(getIntent().getStringExtra("id"));

        btnube = findViewById(R.id.btnube);

        timer = new Timer();
        // Checks the device heartbeat every 30 seconds
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Preferences are read on every tick; if ID_USER is absent, 0 is sent.
                SharedPreferences prefsUser = getSharedPreferences("MiUsuario", MODE_PRIVATE);
                // A new task is built each tick because an AsyncTask instance can be executed only
                // once.
                new TaskCheckCaja().execute(String.valueOf(prefsUser.getInt("ID_USER", 0)));
            }
        }, 0, 30000);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                finish();
            }
        });

        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner has no selection until TaskEstados has filled it, so saving is
                // refused until the state list has loaded or when it came back empty.
                if(!edtname.getText().toString().equals("") &&
                        !edtApM.getText().toString().equals("") &&
                        !edtApP.getText().toString().equals("") &&
                        !edtmail.getText().toString().equals("") &&
                        !edtpass.getText().toString().equals("") &&
                        spinnerEstados.getSelectedItem() != null)
                {
                    // The argument order must match the params indices in TaskEditUser: id, email,
                    // password, name, paternal, maternal, phone, street, interior, colonia,
                    // municipio, estado, cp.
                    new TaskEditUser().execute(getIntent().getStringExtra("id"),
                            edtmail.getText().toString(),
                            edtpass.getText().toString(),
                            edtname.getText().toString(),
                            edtApP.getText().toString(),
                            edtApM.getText().toString(),
                            edtphone.getText().toString(),
                            edtcalle.getText().toString(),
                            edtinterior.getText().toString(),
                            edtcolonia.getText().toString(),
                            edtmunicipio.getText().toString(),
                            spinnerEstados.getSelectedItem().toString(),
                            edtcp.getText().toString());

                }else{
                    Toast toast = Toast.makeText(getApplicationContext(), "¡Llene todos los campos para el registro completo!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // A second cancel after the back button has no further effect, so both paths can cancel
        // safely.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Builds the upper-cased "estados" names and picks the index equal to estado; the last match
     * wins and 0 is used if none match. Example: estado "JALISCO" with entries
     * "Aguascalientes","Jalisco" gives list AGUASCALIENTES, JALISCO and mipos 1.
     */
    public void mostrarlista() {
        List<String> list = new ArrayList<>();
        int mipos = 0;
        try {
            for (int i=0; i < ArrayJSON.length(); i++) {
                list.add(ArrayJSON.getJSONObject(i).getString("estados").toUpperCase());
                if(estado.equals(ArrayJSON.getJSONObject(i).getString("estados").toUpperCase())){
                    mipos = i;
                }
            }
        } catch (JSONException e) {
            // A malformed entry ends the loop; the names collected so far are still shown.
            e.printStackTrace();
        }
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,R.layout.spinnner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerEstados.setAdapter(dataAdapter);
        // mipos always indexes list, because each index is added before it can be chosen.
        spinnerEstados.setSelection(mipos);
    }

    private class TaskEditUser extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "editUser"));
            postParameters.add(new Parameter("id_user", params[0]));
            postParameters.add(new Parameter("email", params[1]));
            postParameters.add(new Parameter("password", params[2]));
            // The state sent is fixed at "1" whatever the form holds.
            postParameters.add(new Parameter("state", "1"));
            postParameters.add(new Parameter("name", params[3]));
            postParameters.add(new Parameter("a_paterno", params[4]));
            postParameters.add(new Parameter("a_materno", params[5]));
            postParameters.add(new Parameter("phone", params[6]));
            postParameters.add(new Parameter("street", params[7]));
            postParameters.add(new Parameter("number", params[8]));
            postParameters.add(new Parameter("colonia", params[9]));
            postParameters.add(new Parameter("municipio", params[10]));
            postParameters.add(new Parameter("estado", params[11]));
            postParameters.add(new Parameter("cp", params[12]));
            // Runs on the worker thread; a null reply leaves the result at "-1".
            String requestResult = Connection.queryPost(postParameters, "services");
            String state = "-1";

            //Si hay respuesta
            if (requestResult != null) {
                //Convertir la respuesta en JSON
                try {
                    JSONObject respuestaJSON2 = new JSONObject(requestResult);
                    // The value is kept as text; onPostExecute only treats the exact string "true"
                    // as success.
                    state = respuestaJSON2.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("resultado", result);
            // Any other value, including "-1" from network or parse failure, shows the error toast
            // and keeps the form open.
            if(result.equals("true")){
                Toast toast = Toast.makeText(getApplicationContext(), "¡Vecino Actualizado Exitosamente!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Opens Main and finishes this screen; finishing leads to onDestroy, which stops
                // the timer.
                Intent myIntent = new Intent(UpdateNeighbor.this, Main.class);
                startActivity(myIntent);

                finish();
            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "¡Error de datos favor de verificarlos!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private class TaskDatosNegh extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "getUserdataByUser"));
            postParameters.add(new Parameter("id_user", params[0]));
            String requestResult = Connection.queryPost(postParameters, "services");
            String state = "-1";

            //Si hay respuesta
            if (requestResult != null) {
                //Convertir la respuesta en JSON
                try {
                    JSONObject respuestaJSON2 = new JSONObject(requestResult);
                    JSONObject dataJSON = respuestaJSON2.getJSONObject("data");
                    // The value is discarded; the call only makes a missing or non-numeric id_user
                    // throw, which turns the result into "-1".
                    dataJSON.getInt("id_user");

                    // If any key below is missing, parsing stops: fields already read keep their
                    // new values, but the result is "-1", so the form is never filled.
                    nombre = dataJSON.getString("name");
                    apm = dataJSON.getString("a_materno");
                    app = dataJSON.getString("a_paterno");
                    mail = dataJSON.getString("email");
                    pass = dataJSON.getString("password");
                    phone = dataJSON.getString("phone");
                    calle = dataJSON.getString("street");
                    interior = dataJSON.getString("number");
                    colonia = dataJSON.getString("colonia");
                    estado = dataJSON.getString("estado").toUpperCase();
                    mun = dataJSON.getString("municipio");
                    cp = dataJSON.getString("cp");

                    // state is read after the data block, so a reply with a state but no "data"
                    // still yields "-1".
                    state = respuestaJSON2.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.d("resultado", result);
            if(result.equals("true")){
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

                // States are fetched only after estado is known, so mostrarlista can preselect the
                // user's state.
                new TaskEstados().execute();

            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "¡Error de datos favor de verificarlos!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private class TaskEstados extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            postParameters.add(new Parameter("funcion", "regresaEstados"));
            String requestResult = Connection.queryPost(postParameters, "services");
            String state = "-1";

            //Si hay respuesta
            if (requestResult != null) {
                //Convertir la respuesta en JSON
                try {
                    JSONObject respuestaJSON = new JSONObject(requestResult);

                    // ArrayJSON is assigned before "state" is read; if "state" is missing, the
                    // array stays set but the spinner is not filled.
                    ArrayJSON = respuestaJSON.getJSONArray("data");

                    state = respuestaJSON.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("true")){
                // Runs on the main thread, so the spinner can be updated here.
                mostrarlista();
            }else{
                Toast toast = Toast.makeText(getApplicationContext(), "¡Sin Estados!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    private class TaskCheckCaja extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            List<Parameter> postParameters = new ArrayList<Parameter>();
            // Checks the logged-in user from preferences, not the user being edited.
            postParameters.add(new Parameter("funcion", "getBitvida"));
            postParameters.add(new Parameter("id_user", params[0]));
            String requestResult = Connection.queryPost(postParameters, "services");
            String state = "-1";

            //Si hay respuesta
            if (requestResult != null) {
                //Convertir la respuesta en JSON
                try {
                    JSONObject respuestaJSON2 = new JSONObject(requestResult);
                    state = respuestaJSON2.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            }
            return state;
        }

        @Override
        protected void onPostExecute(String result) {
            if(result.equals("true")){
                // Blue when the server answers "true", white for any other answer, including no
                // reply.
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            }else{
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }

}
