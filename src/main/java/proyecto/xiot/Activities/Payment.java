/*
 * Shows the user's package details (expiry, cost, description, QR and serial) fetched once with
 * the "info" function, together with the same periodically polled cloud-status icon used on other
 * screens. TaskInfo builds the three display strings into fields on its worker thread, and its
 * onPostExecute copies them into the TextViews only on success. Success here is decided on the
 * client: the task returns "true" only when every requested key was parsed, not from a server
 * "state" field. A Timer starts TaskCheckCaja at once and then every 30000 ms, and it is cancelled
 * on back and in onDestroy.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.R;

public class Payment extends AppCompatActivity {

    private ImageView btnback, btnube;
    private TextView txtexp,txtcosto, txtformas;
    /**
     * Written by TaskInfo in the background and read in its onPostExecute; they stay "" until a
     * response is parsed.
     */
    private String exp = "", costo = "", info = "";
    private Timer timer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        btnback = findViewById(R.id.btnback);
        txtexp = findViewById(R.id.txtexp);
        txtcosto = findViewById(R.id.txtcosto);
        txtformas = findViewById(R.id.txtformas);
        btnube = findViewById(R.id.btnube);
        SharedPreferences preferences = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
        // Package info is requested once, with user id 0 when none is stored.
        new TaskInfo().execute(String.valueOf(preferences.getInt("ID_USER", 0)));
        timer = new Timer();
        // First run with no delay, then every 30000 ms on the Timer's thread.
        timer .scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences preferencesUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                new TaskCheckCaja().execute(String.valueOf(preferencesUser.getInt("ID_USER", 0)));
            }
        }, 0, 30000);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Polling is stopped before leaving; finishAffinity clears this task's activities
                // and Main is restarted with CLEAR_TOP.
                timer.cancel();
                Payment.this.finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        TextView txtTerminos = findViewById(R.id.txtTerminosPay);
        txtTerminos.setClickable(true);
        // LinkMovementMethod lets links inside the terms text respond to taps.
        txtTerminos.setMovementMethod(LinkMovementMethod.getInstance());
    }
    @Override
    protected void onDestroy() {
        // Covers exits that do not go through the back button.
        timer.cancel();
        super.onDestroy();
    }
    /****INFORMACIÓN DEL PAQUETE***/
    private class TaskInfo extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... Value) {
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "info"));
            listParams.add(new Parameter("id_user", Value[0]));

            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Each value gets a fixed label prefix, e.g. an exp_time of "10" displays as
                    // "Exp: 10".
                    exp = "Exp: "+jsonObject.getString("exp_time");
                    costo = "Costo $: "+jsonObject.getString("costo");
                    // The four details are joined into one string, each ending with " \n" so they
                    // show on separate lines.
                    info = "Paquete: "+jsonObject.getString("name")+" \n"+"Descripción: "+jsonObject.getString("descrip")+" \n"+"QR: "+jsonObject.getString("qr_code")+" \n"+"Serie: "+jsonObject.getString("num_serie");
                    // Reached only when all getString calls above succeeded. If any key is
                    // missing, the exception skips this line, the result stays "-1", and strings
                    // already built are never displayed.
                    state = "true";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            // Logs the returned state under the tag "resultado".
            Log.d("resultado", result);
            if (result.equals("true")) {
                txtexp.setText(exp);
                txtcosto.setText(costo);
                txtformas.setText(info);
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Error de datos!", Toast.LENGTH_SHORT);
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
                    // Any parse or network failure leaves "-1", which onPostExecute treats the
                    // same as a false flag.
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
                // Only "true" shows the blue cloud; everything else shows the white one.
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }
}
