/*
 * Shows the signed-in user's neighbours from the "services" backend and keeps a cloud icon
 * coloured by a status flag that is polled again and again. onCreate wires the views and hides the
 * add button for role "2". It starts a Timer that runs TaskCheckCaja at once and then every 30000
 * ms, and launches Taskvecinos once. Taskvecinos stores the response's "data" array in ArrayJSON
 * on its worker thread, and its onPostExecute calls mostrarlista to turn that array into
 * NeighborClass rows behind an AdapterNeighbor. The timer is cancelled both on the back button and
 * in onDestroy.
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

import proyecto.xiot.Adapter.AdapterNeighbor;
import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.NeighborClass;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.Fragments.NewNeighbor;
import proyecto.xiot.R;

public class Neighbor extends AppCompatActivity {

    private ImageView btnube, btnback, btnew;
    private ListView lnvecinos;
    private Timer timer;
    /**
     * Set by Taskvecinos on its background thread and read by mostrarlista on the UI thread.
     * Whenever Taskvecinos reports "true", this array was assigned in the same try block.
     */
    public JSONArray ArrayJSON;
    private AdapterNeighbor adapter;
    private List<NeighborClass> vecinos;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_neighbor);
        btnube = findViewById(R.id.btnube);
        lnvecinos = findViewById(R.id.lnvecinos);
        // Removes the separator lines between list rows.
        lnvecinos.setDivider(null);
        btnback = findViewById(R.id.btnback);
        btnew = findViewById(R.id.btnew);
        SharedPreferences prefroles = getSharedPreferences("MiRol", Context.MODE_PRIVATE);
        String mirol = prefroles.getString("ROL", "");
        // A stored role of exactly "2" hides the add-neighbour button; any other value, including
        // the "" default, leaves it visible.
        if (mirol.equals("2")) {
            btnew.setVisibility(View.GONE);
        }
        timer = new Timer();
        // Zero delay makes the first status check run immediately, then once per 30000 ms; run()
        // executes on the Timer's own thread, not the UI thread.
        timer .scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences preferencesUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // The user id is re-read on every tick and falls back to 0 when none is stored.
                new TaskCheckCaja().execute(String.valueOf(preferencesUser.getInt("ID_USER", 0)));
            }
        }, 0, 30000);
        btnback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the polling before this screen is left, so no further status tasks are
                // started from it.
                timer.cancel();
                // finishAffinity closes this activity and the ones below it in the task, then Main
                // is started fresh with CLEAR_TOP.
                Neighbor.this.finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        SharedPreferences preferences = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
        // The neighbour list is loaded only once per onCreate; only the status icon is refreshed
        // periodically.
        new Taskvecinos().execute(String.valueOf(preferences.getInt("ID_USER", 0)));
        btnew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Neighbor.this, NewNeighbor.class);
                startActivity(intent);
            }
        });
    }
    @Override
    protected void onDestroy() {
        // Also cancels the timer when the activity is destroyed some other way than the back
        // button.
        timer.cancel();
        super.onDestroy();
    }
    /**
     * Fields are read by key from each array element and the name is upper-cased. A JSONException
     * ends the loop early but keeps the rows already added, and the adapter is still set: with 3
     * elements where the 2nd lacks "email", the list shows 1 row.
     */
    public void mostrarlista() {
             vecinos = new ArrayList<>();
            try {
                for (int i = 0; i < ArrayJSON.length(); i++) {
                    vecinos.add( new NeighborClass(
                            ArrayJSON.getJSONObject(i).getInt("id_user"),
                            ArrayJSON.getJSONObject(i).getString("avatar"),
                            ArrayJSON.getJSONObject(i).getString("name").toUpperCase(),
                            ArrayJSON.getJSONObject(i).getString("phone"),
                            ArrayJSON.getJSONObject(i).getString("email"),
                            ArrayJSON.getJSONObject(i).getString("state")
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            adapter = new AdapterNeighbor(getApplicationContext(), vecinos, this);
            lnvecinos.setAdapter(adapter);
        }
    /****LISTA VECINOS***/
    private class Taskvecinos extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() { }
        @Override
        protected String doInBackground(String... Value) {
            // Returned unchanged when there is no response or it fails to parse, which makes
            // onPostExecute show the "no neighbours" toast.
            String state = "-1";

            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "listVecinos"));
            listParams.add(new Parameter("id_user", Value[0]));
            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ArrayJSON = jsonObject.getJSONArray("data");
                    // "state" is read after "data", so a missing data array throws first and
                    // leaves the result at "-1".
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return state;
        }
        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "true" counts as success; any other server state ends in the
            // toast.
            if (result.equals("true")) {
                mostrarlista();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡Sin Vecinos!", Toast.LENGTH_SHORT);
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
            // "-1" on a missing or unparsable response falls into the else branch, so the icon
            // shows the white cloud.
            String state = "-1";
            List<Parameter> listParams = new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "getBitvida"));
            listParams.add(new Parameter("id_user", Value[0]));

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
            if (result.equals("true")) {
                // A "true" from getBitvida paints the blue cloud; every other value paints the
                // white one.
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }
}
