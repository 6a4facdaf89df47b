/*
 * Shows the signed-in user's alarm history and polls a server status flag that colours a cloud
 * icon. The user id comes from the "MiUsuario" preferences key "ID_USER" and defaults to 0 when it
 * is absent. TaskRecord posts "listAlarmas" once at startup, stores the returned "data" array in
 * ArrayJSON, and on success calls mostrarlista to build RecordClass rows for AdapterRecord. A
 * Timer starts TaskCheckCaja at once and then every 30 seconds. The timer is cancelled by the back
 * button and again in onDestroy.
 */
package proyecto.xiot.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.Adapter.AdapterRecord;
import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.Class.RecordClass;
import proyecto.xiot.R;

public class Record extends AppCompatActivity {


    /**
     * Written by TaskRecord.doInBackground and read by mostrarlista; its contents are only used
     * after the response state is "true".
     */
    public JSONArray ArrayJSON;
    private AdapterRecord adapter;
    private List<RecordClass> historial;
    private ListView lnhistorial;
    private ImageView btnback, btnube;
    /**
     * Drives the 30-second status polling; a cancelled Timer cannot be rescheduled, so it is
     * recreated only in onCreate.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);

        lnhistorial = findViewById(R.id.lnhistorial);
        lnhistorial.setDivider(null);
        btnback = findViewById(R.id.btnback);
        btnube = findViewById(R.id.btnube);

        timer = new Timer();
        // Zero delay and a 30000 ms period, so the first status check runs immediately; the
        // preference is reread on every tick, so a changed user id takes effect on the next poll.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences prefsUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                new TaskCheckCaja().execute(String.valueOf(prefsUser.getInt("ID_USER", 0)));
            }
        }, 0, 30000);

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops polling before leaving, so no status task is started after this screen
                // closes.
                timer.cancel();
                // finishAffinity closes this task's activities, then Main is started fresh with
                // CLEAR_TOP.
                finishAffinity();
                Intent nextactivity = new Intent(getApplicationContext(), Main.class);
                nextactivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextactivity);
            }
        });

        SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
        // The history is loaded only once here; the timer refreshes the cloud icon only, not the
        // list.
        new TaskRecord().execute(String.valueOf(prefs.getInt("ID_USER", 0)));

    }

    @Override
    protected void onDestroy() {
        // Also cancels for exits other than the back button; calling cancel on an already
        // cancelled Timer has no effect.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * Returns the response's "state" string, null when queryPost returns null, or "-1" when the
     * body is not valid JSON or lacks a key.
     */
    private class TaskRecord extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "listAlarmas"));
            listParams.add(new Parameter("id_user", params[0]));
            String result = Connection.queryPost(listParams, "services");
            String isSuccess = null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // "data" is read before "state", so a response without "data" yields "-1" even
                    // when its state is "true".
                    ArrayJSON = jsonObject.getJSONArray("data");
                    isSuccess = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = "-1";
                }
            }
            return isSuccess;
        }

        protected void onPostExecute(String results) {

            // Only the exact string "true" shows the list; null, "-1" and any other state show the
            // "no history" toast.
            if ("true".equals(results)) {
                mostrarlista();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Sin Historial!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

        }
    }

    /**
     * Rebuilds the list and a new adapter on every call, replacing whatever the ListView showed
     * before.
     */
    public void mostrarlista() {

        historial = new ArrayList<RecordClass>();

        try {

            // A JSONException stops the loop but keeps the rows already parsed: if the item at
            // index 2 lacks "tipo", items 0 and 1 are still shown.
            for (int i = 0; i < ArrayJSON.length(); i++) {

                // JSON keys map in constructor order: id_alarma as int, then tipo, cname and
                // creation_time as strings.
                historial.add(new RecordClass(ArrayJSON.getJSONObject(i).getInt("id_alarma"), ArrayJSON.getJSONObject(i).getString("tipo"), ArrayJSON.getJSONObject(i).getString("cname"), ArrayJSON.getJSONObject(i).getString("creation_time")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        adapter = new AdapterRecord(getApplicationContext(), historial, Record.this);
        lnhistorial.setAdapter(adapter);

    }

    /**
     * Posts "getBitvida" for the user and returns only the "state" string, null with no response,
     * or "-1" on a parse error.
     */
    private class TaskCheckCaja extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
        }

        protected String doInBackground(String... params) {
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "getBitvida"));
            listParams.add(new Parameter("id_user", params[0]));
            String result = Connection.queryPost(listParams, "services");
            String isSuccess = null;
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    isSuccess = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    isSuccess = "-1";
                }
            }
            return isSuccess;
        }

        protected void onPostExecute(String results) {

            // Blue cloud only for state "true"; no response, "-1" or any other value shows the
            // white cloud.
            if ("true".equals(results)) {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }

}
