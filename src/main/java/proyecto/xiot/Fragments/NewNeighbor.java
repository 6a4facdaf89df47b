/*
 * Screen for registering an associated user under the logged-in account. Two flows share it: a
 * Timer polls the server every 30 seconds with getBitvida for the stored ID_USER and colors the
 * cloud icon by the answer, while the register button checks name and email, hides itself and
 * sends registerUserAssoc through TaskRegisterNei. Both tasks return the JSON "state" string, or
 * "-1" on a null response or parse error, and their onPostExecute treats only "true" as success.
 * The timer is cancelled by the back button and when the screen is destroyed.
 */
package proyecto.xiot.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.R;

public class NewNeighbor extends AppCompatActivity {

    private ImageView btnback, btnregistrar, btnube;
    private EditText edtname, edtApM, edtApP, edtmail, edtpass;
    private Toast toast;
    /**
     * Server message from the last registration response, written in doInBackground and shown in
     * the failure toast; a failure text when the response is null or unparsable.
     */
    private String mensaje = "";
    private Timer timer;
    private CountDownTimer espera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_neighbor);

        btnback = findViewById(R.id.btnback);

        btnregistrar = findViewById(R.id.btnregistrar);

        edtname = findViewById(R.id.edtname);

        edtApM = findViewById(R.id.edtApM);
        // Only name and email are shown to the user; the hidden fields are still read when the
        // request is built.
        edtApM.setVisibility(View.GONE);

        edtApP = findViewById(R.id.edtApP);
        edtApP.setVisibility(View.GONE);

        edtmail = findViewById(R.id.edtmail);

        edtpass = findViewById(R.id.edtpass);
        edtpass.setVisibility(View.GONE);

        btnube = findViewById(R.id.btnube);

        timer = new Timer();
        // Fires immediately and then every 30000 ms, reading ID_USER afresh each time (0 if it was
        // never stored).
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences prefsUser = getSharedPreferences(
                        "MiUsuario", Context.MODE_PRIVATE);
                new TaskCheckCaja().execute(String.valueOf(prefsUser.getInt("ID_USER", 0)));
            }
        },0,30000);

        btnback.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v){
                timer.cancel();
                finish();
            }
        });

        btnregistrar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick (View v){

                // Only name and email are required; the hidden fields are never checked.
                if(edtname.getText().toString().equals("") || edtmail.getText().toString().equals(""))
                {
                    Toast toast1 =Toast.makeText(getApplicationContext(), "¡Llene todos los campos " +
                            "para el registro completo!", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 0);
                    toast1.show();

                }else {
                    toast = Toast.makeText(getBaseContext(), "Espere por favor...", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // Re-shows the same "please wait" toast every second for up to 15 s so it
                    // stays on screen while the request runs; onPostExecute stops it and cancels
                    // the one showing once a result arrives.
                    espera = new CountDownTimer(15000, 1000) {

                        public void onTick(long millisUntilFinished) {
                            toast.show();
                        }

                        public void onFinish() {
                            toast.cancel();
                        }

                    }.start();
                    // Hidden so the request cannot be sent twice; it is made visible again only
                    // when registration fails.
                    btnregistrar.setVisibility(View.GONE);

                    SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                    SharedPreferences prefs2 =getSharedPreferences("MiQR", Context.MODE_PRIVATE);

                    // Argument order matters: doInBackground reads index 0 as name, 1 and 2 as
                    // surnames, 3 as email, 5 as the QR code from MiQR and 6 as the user id.
                    new TaskRegisterNei().execute(edtname.getText().toString(),
                            edtApM.getText().toString(),
                            edtApP.getText().toString(),
                            edtmail.getText().toString(),
                            edtpass.getText().toString(),
                            prefs2.getString("QR",""),
                            String.valueOf(prefs.getInt("ID_USER", 0)));
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Posts the registration to the services endpoint off the main thread and returns the server's
     * state string for onPostExecute to judge.
     */
    private class TaskRegisterNei extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            List<Parameter> listParams = new ArrayList<>();

            listParams.add(new Parameter("funcion", "registerUserAssoc"));
            listParams.add(new Parameter("name", params[0]));
            listParams.add(new Parameter("a_paterno", params[1]));
            listParams.add(new Parameter("a_materno", params[2]));
            listParams.add(new Parameter("email", params[3]));
            listParams.add(new Parameter("state", "0"));
            listParams.add(new Parameter("role", "2"));
            listParams.add(new Parameter("qr_code",params[5]));
            listParams.add(new Parameter("id_user", params[6]));

            // A null result is treated like a parse failure: state becomes "-1" and mensaje keeps
            // the failure text.
            mensaje = "¡No se pudo registrar!";
            String resultJSON = Connection.queryPost(listParams,"services");

            String state;

            if (resultJSON != null) {
                JSONObject queryResult;
                try {
                    queryResult = new JSONObject(resultJSON);
                    // message is read before state, so a reply that has "message" but lacks
                    // "state" still stores its message and the failure toast shows it.
                    mensaje = queryResult.getString("message");

                    state = queryResult.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            } else {
                state = "-1";
            }
            return state;
        }

        @Override
        protected void onPostExecute(String resultado) {
            Log.d("resultado", resultado);
            espera.cancel();
            toast.cancel();

            // Success needs the literal string "true"; "-1", "false" or anything else shows
            // mensaje and brings back the register button.
            if (resultado.equals("true")) {
                Toast toast2 = Toast.makeText(getApplicationContext(), "¡Favor de validar cuenta via email!", Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();

                Intent intent = new Intent(NewNeighbor.this, Neighbor.class);
                startActivity(intent);
                finish();
            } else {
                Toast toast2 = Toast.makeText(getApplicationContext(),mensaje, Toast.LENGTH_SHORT);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();

                btnregistrar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Asks the server for the getBitvida state of a user id and maps it to the cloud icon: blue
     * for "true", white for anything else, including "-1" on errors.
     */
    private class TaskCheckCaja extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            String resultJSON = "";
            List<Parameter> listParams = new ArrayList<>();
            listParams.add(new Parameter("funcion", "getBitvida"));
            listParams.add(new Parameter("id_user", strings[0]));
            resultJSON = Connection.queryPost(listParams, "services");
            String state = "";

            if (resultJSON != null) {
                JSONObject queryResult;
                try {
                    queryResult = new JSONObject(resultJSON);
                    state = queryResult.getString("state");

                } catch (JSONException e) {
                    e.printStackTrace();
                    state = "-1";
                }
            } else {
                state = "-1";
            }

            return state;
        }

        @Override
        protected void onPostExecute(String resultado) {
            if (resultado.equals("true")) {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }
}
