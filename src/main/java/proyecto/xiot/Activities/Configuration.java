/*
 * Settings screen for a signed-in user: it opens the Wi-Fi change screen, signs out, or deletes
 * the account, and keeps a cloud icon in step with a server status check. The stored user id in
 * the "MiUsuario" preferences is the shared input: both the repeating timer and the delete dialog
 * send it to the "services" endpoint through Connection.queryPost inside an AsyncTask. Each task's
 * onPostExecute then updates the icon or the session. Sign-out and a successful deletion both
 * clear stored session data, close the task's activities and start Login. The timer is cancelled
 * in onDestroy and by the back button.
 */
package proyecto.xiot.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.Fragments.ChangeWifi;
import proyecto.xiot.R;

public class Configuration extends AppCompatActivity {
    private ImageView btncerrarsesión , btneliminarcuenta, btnback , btnwifi , btnube;
    /**
     * Text of the last delete reply; written in doInBackground and read by onPostExecute to build
     * the toast.
     */
    private String mensaje = "";
    private LinearLayout lnconfig , lneliminar , lncerrar;
    private Switch swnot;
    /**
     * One Timer per activity instance drives the periodic status check until it is cancelled.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);

        btnback = findViewById(R.id.btnback);
        btncerrarsesión = findViewById(R.id.btncerrarsesión); btnwifi = findViewById(R.id.btnwifi);
        btneliminarcuenta = findViewById(R.id.btneliminarcuenta);
        lnconfig = findViewById(R.id.lnconfig); lneliminar = findViewById(R.id.lneliminar);
        lncerrar = findViewById(R.id.lncerrar);
        btnube = findViewById(R.id.btnube);

        timer = new Timer();
        // Runs once right away (delay 0) and then every 30000 ms, that is every 30 seconds; the
        // task body runs on the timer's own thread and only launches an AsyncTask.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                SharedPreferences prefsUser = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // With no stored id, getInt falls back to 0, so the request carries the string
                // "0".
                new TaskCheckCaja().execute(prefsUser.getInt("ID_USER", 0)+"");
            }
        }, 0, 30000);

        lnconfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Configuration.this, ChangeWifi.class);
                startActivity(intent);
            }
        });

        lneliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Configuration.this);
                // setCancelable(false) stops the back key and outside taps from dismissing the
                // dialog, so the user must choose "Si" or "No".
                builder.setMessage("¿Esta seguro de Eliminar su Cuenta?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                                // Deletion starts only after the user confirms, and it sends the
                                // same stored id the status check uses.
                                new TaskDeleteAccount().execute(prefs.getInt("ID_USER", 0) + "");
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        lncerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorc = prefs.edit();
                // Sign-out writes 0 rather than removing the key. Login treats any id not above 0
                // as signed out and shows its register controls. commit writes synchronously, so
                // the value is stored before Login reads it.
                editorc.putInt("ID_USER", 0);
                editorc.commit();

                SharedPreferences prefsStringr = getSharedPreferences("MiRol", Context.MODE_PRIVATE);
                SharedPreferences.Editor Editor1 = prefsStringr.edit();
                // Role and token files are wiped completely; unlike account deletion, sign-out
                // leaves the MiNameJoix and MiAddresJoix files in place.
                Editor1.clear();
                Editor1.commit();

                SharedPreferences prefs2 = getSharedPreferences("MiToken", Context.MODE_PRIVATE);
                SharedPreferences.Editor Edito2 = prefs2.edit();
                Edito2.clear();
                Edito2.commit();

                // finishAffinity closes this activity and the ones below it in the task, so the
                // back key cannot return to a signed-in screen once Login opens.
                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        SharedPreferences prefs = getSharedPreferences("MiRol", Context.MODE_PRIVATE);
        // Role "2" hides the Wi-Fi configuration entry. Any other value keeps it visible,
        // including the empty default when no role is stored.
        if (prefs.getString("ROL", "").equals("2")) {
            lnconfig.setVisibility(View.GONE);
        }

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is stopped here before leaving; the later call in onDestroy has no
                // further effect on a Timer that is already cancelled.
                timer.cancel();
                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    //TAREA ASINCRONA
    private class TaskDeleteAccount extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            // Empty result when the server gives no response
            String resul = "";

            // Request body: function name "DelInfoByIduser" plus the user id as a string.
            List<Parameter> listParams = new ArrayList<>();
            listParams.add(new Parameter("funcion", "DelInfoByIduser"));
            listParams.add(new Parameter("id_user", strings[0]));

            // Fallback text is set before the call, so a null reply or a reply without "message"
            // still has something to show.
            mensaje = "No se pudo eliminar la cuenta";
            // Returns the server's "state" string, "" when queryPost returns null, or "-1" when
            // the reply is not valid JSON or lacks a key.
            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    mensaje = jsonObject.getString("message");
                    resul = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resul = "-1";
                }
            }
            return resul;
        }


        @Override
        protected void onPostExecute(String response) {
            Log.d("resultado", response);
            // Only the exact string "true" counts as success. "", "-1" or any other state just
            // shows the message and leaves stored data untouched.
            if (response.equals("true")) {
                SharedPreferences prefs = getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorc = prefs.edit();
                editorc.putInt("ID_USER", 0);
                editorc.commit();

                SharedPreferences prefsStringr = getSharedPreferences("MiRol", Context.MODE_PRIVATE);
                SharedPreferences.Editor Editor1 = prefsStringr.edit();
                Editor1.clear();
                Editor1.commit();

                SharedPreferences prefs2 = getSharedPreferences("MiToken", Context.MODE_PRIVATE);
                SharedPreferences.Editor Edito2 = prefs2.edit();
                Edito2.clear();
                Edito2.commit();

                // Deletion clears two more preference files than sign-out does, so no per-account
                // name or address data remains.
                SharedPreferences prefs4 = getSharedPreferences("MiNameJoix", Context.MODE_PRIVATE);
                SharedPreferences.Editor Editor4 = prefs4.edit();
                Editor4.clear();
                Editor4.commit();

                SharedPreferences prefs5 = getSharedPreferences("MiAddresJoix", Context.MODE_PRIVATE);
                SharedPreferences.Editor Editor5 = prefs5.edit();
                Editor5.clear();
                Editor5.commit();

                finishAffinity();
                Intent intent = new Intent(getApplicationContext(), Login.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // The application context keeps the toast independent of this activity, which
                // finishAffinity has just closed.
                Toast toast = Toast.makeText(getApplicationContext(), "¡"+mensaje+"!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(getApplicationContext(), "¡"+mensaje+"!", Toast.LENGTH_SHORT);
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
        protected String doInBackground(String... strings) {
            // Empty result when the server gives no response
            String resul = "";

            List<Parameter> listParams = new ArrayList<>();
            // Status request for "getBitvida" with the stored user id.
            listParams.add(new Parameter("funcion", "getBitvida"));
            listParams.add(new Parameter("id_user", strings[0]));

            String result = Connection.queryPost(listParams, "services");
            if (result != null) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    resul = jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resul = "-1";
                }
            }
            return resul;
        }


        @Override
        protected void onPostExecute(String response) {
            // A "true" state shows the blue cloud drawable. No reply (""), a parse error ("-1") or
            // any other state shows the white one.
            if (response.equals("true")) {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            } else {
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }

}
