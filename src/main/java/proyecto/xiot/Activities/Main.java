/*
 * Main screen of the app: it polls a "services" endpoint every 30 seconds through
 * Connection.queryPost to colour a status icon, registers the device's push token once, and lets
 * the user raise or clear an alarm of one of four kinds along with the last GPS position. The
 * drawer entries open other screens, and each cancels the polling timer first. Each background
 * task builds a list of Parameter pairs whose "funcion" entry picks the server operation. It reads
 * the "state" field of the JSON reply and turns a null reply or bad JSON into "-1", and the UI
 * thread then compares that with "true". Latitude and longitude are kept as strings in shared
 * fields that the Localizacion listener writes and TaskActivarAlarma reads.
 */
package proyecto.xiot.Activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.NotificationUtils;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.R;

/**
 * Holds views found in onCreate; every listener and task below reaches them through the outer
 * instance, so they are usable only after setContentView has run.
 */
public class Main extends AppCompatActivity {
    /**
     * Drawer entries plus the four alarm options; the four options start hidden and become visible
     * only after btnalarma is pressed.
     */
    private LinearLayout lninicio,lnperfil,lnconfg,lnpagos,lnrecord,lnvecinos,lnllamar,lnincendio,lnrobo,lnaccidente,lnotro;
    private LinearLayout lineapagos;
    private LinearLayout lineavecinos;
    private DrawerLayout drawer;
    //manejo del menu de alarma
    private LinearLayout lndesactivar;
    private ImageView btnalarma,lnmenu;
    private ViewPager viewPager;
    /**
     * Declared final, so it is a constant expression and can serve as a case label in
     * onRequestPermissionsResult; it is the request code used for the CALL_PHONE permission.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private ImageView btnmenu;
    private TextView txtacc, txtincendio,txtotro,txtrobo;
    private ImageView imgaccidente,imgincendio,imgotro,imgrobo;
    private NotificationUtils notificationUtils;
    private LinearLayout lnmenualarma;
    private LocationManager mlocManager;
    /**
     * Registered with mlocManager for GPS updates and removed again in onDestroy.
     */
    private Localizacion Local; // Localizacion Local
    /**
     * Empty until the first fix arrives, so an alarm raised before then sends empty strings for
     * both coordinates.
     */
    private  String Lat = ""; // Latitud de la Localizacion
    private  String Long = ""; // Longitud de la localizacion
    /**
     * onLocationChanged stores new coordinates only while this is false.
     */
    private boolean bandera=false;
    /**
     * Not final, so it cannot be a case label; onRequestPermissionsResult checks it inside the
     * default branch instead.
     */
    private int REQUEST_LOCATION = 1;
    private ImageView btnube;
    /**
     * timer
     */
    private Timer timer;
    /**
     * Written by TaskActivarAlarma on its worker thread and shown in its failure toast.
     */
    private String mensaje="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        notificationUtils = new NotificationUtils(this);
        btnube=findViewById(R.id.btnube);

        // The drawer is opened and closed from lnmenu rather than from a toolbar toggle.
        drawer=findViewById(R.id.drawer_layout);
        //menu
        lnperfil=findViewById(R.id.lnperfil);
        lninicio=findViewById(R.id.lninicio);
        lnconfg=findViewById(R.id.lnconfg);
        lnpagos=findViewById(R.id.lnpagos);
        lnrecord=findViewById(R.id.lnrecord);
        lnvecinos=findViewById(R.id.lnvecinos);
        lnllamar=findViewById(R.id.lnllamar);

        // The four alarm options and their container stay GONE until btnalarma is pressed, and
        // lndesactivar hides them again.
        lnincendio=findViewById(R.id.lnincendio);
        lnincendio.setVisibility(View.GONE);
        lnrobo=findViewById(R.id.lnrobo);
        lnrobo.setVisibility(View.GONE);
        lnaccidente=findViewById(R.id.lnaccidente);
        lnaccidente.setVisibility(View.GONE);
        lnotro=findViewById(R.id.lnotro);
        lnotro.setVisibility(View.GONE);
        btnalarma=findViewById(R.id.btnalarma);
        lndesactivar=findViewById(R.id.lndesactivar);
        lineavecinos=findViewById(R.id.lineavecinos);

        lnmenu=findViewById(R.id.lnmenu);

        imgincendio=findViewById(R.id.imgincendio);
        imgrobo=findViewById(R.id.imgrobo);
        imgaccidente=findViewById(R.id.imgaccidente);
        imgotro=findViewById(R.id.imgotro);

        txtrobo=findViewById(R.id.txtrobo);
        txtincendio=findViewById(R.id.txtincendio);
        txtacc=findViewById(R.id.txtacc);
        txtotro=findViewById(R.id.txtotro);
        lineapagos=findViewById(R.id.lineapagos);
        lnmenualarma=findViewById(R.id.lnmenualarma);
        lnmenualarma.setVisibility(View.GONE);
        //timer
        timer=new Timer();
        // Runs first with no delay and then every 30000 ms, which is twice a minute; each run
        // starts a new TaskCheckCaja. A cancelled Timer cannot be scheduled again, so once any
        // drawer entry cancels it, polling stays off for this instance.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Read again on every tick, so a changed ID_USER is picked up; when no id is
                // stored, "0" is sent.
                SharedPreferences prefsUser=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                new TaskCheckCaja().execute(String.valueOf(prefsUser.getInt("ID_USER",0)));
            }
        },0,30000);

        SharedPreferences prefsrol=getSharedPreferences("MiRol", Context.MODE_PRIVATE);
        String rol=prefsrol.getString("ROL","");
        // A stored role of "2" hides the payment entry and its separator line; any other value,
        // including the empty default, leaves them shown.
        if(rol.equals("2")){
            lineapagos.setVisibility(View.GONE);
            lnpagos.setVisibility(View.GONE);
        }

        SharedPreferences prefsTokenFirebase=getSharedPreferences("MiToken", Context.MODE_PRIVATE);
        Log.d("MITOKENFER", prefsTokenFirebase.getString("TOKEN",""));

        // Registration runs only when no token is stored; TaskToken removes the stored token when
        // the server does not confirm it, so the next onCreate tries again.
        if(prefsTokenFirebase.getString("TOKEN","").equals("")){
            // When this returns null, nothing is sent or stored.
            String token = FirebaseInstanceId.getInstance().getToken();
            // Saving reg id to shared preferences
            if(token!=null){
                Log.d("TOKEN",token);
                SharedPreferences prefsUser=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Arguments are id_user, token_user and type_device, in the order
                // TaskToken.doInBackground reads them, with "1" sent as type_device.
                new TaskToken().execute(String.valueOf(prefsUser.getInt("ID_USER",0)),token,"1");
                // Saved right away, before the server replies; a failed reply later undoes this in
                // TaskToken.onPostExecute.
                SharedPreferences.Editor editor=getSharedPreferences("MiToken", Context.MODE_PRIVATE).edit();
                editor.putString("TOKEN",token);
                editor.commit();
            }
        }

        // Toggles the drawer from the start edge on each press.
        lnmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        lnperfil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation entry cancels polling before starting the next screen, because
                // this activity is not finished and its timer would otherwise keep firing behind
                // the new screen.
                timer.cancel();
                Intent i = new Intent(Main.this, Profile.class);
                startActivity(i);
            }
        });

        lninicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                // Starts a fresh Main on top, whose onCreate creates its own timer, while this
                // instance's timer stays cancelled.
                Intent i = new Intent(Main.this, Main.class);
                startActivity(i);
            }
        });

        lnvecinos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent i = new Intent(Main.this, Neighbor.class);
                startActivity(i);
            }
        });

        lnconfg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent i = new Intent(Main.this, Configuration.class);
                startActivity(i);
            }
        });

        lnpagos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent i = new Intent(Main.this, Payment.class);
                startActivity(i);
            }
        });

        lnrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer.cancel();
                Intent i = new Intent(Main.this, Record.class);
                startActivity(i);
            }
        });

        lnllamar.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View view) {
                // Starts at 0, which equals PERMISSION_GRANTED, so below API 23 the check is
                // skipped and the call goes straight ahead.
                int hasCallPhonePermission=0;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    hasCallPhonePermission = checkSelfPermission(Manifest.permission.CALL_PHONE);
                }

                // Without the permission, the request is made and the method returns; the call is
                // then placed from onRequestPermissionsResult if the user grants it.
                if (hasCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[] {Manifest.permission.CALL_PHONE},
                            REQUEST_CODE_ASK_PERMISSIONS);
                    return;
                }else if(hasCallPhonePermission==PackageManager.PERMISSION_GRANTED){
                    String contact_number = "911";
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why CALL_PHONE is needed.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + contact_number));
                    startActivity(callIntent);
                }
            }
        });

        // Only shows the options; no alarm is sent until one of the four options is pressed.
        btnalarma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lnincendio.setVisibility(View.VISIBLE);
                lnrobo.setVisibility(View.VISIBLE);
                lnaccidente.setVisibility(View.VISIBLE);
                lnotro.setVisibility(View.VISIBLE);
                lnmenualarma.setVisibility(View.VISIBLE);
            }
        });

        lnincendio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Sends tipo "1" with the current coordinates; the highlight below is applied at
                // once, whatever the server later answers.
                new TaskActivarAlarma().execute(String.valueOf(prefs.getInt("ID_USER",0)),"1");

                // The chosen option gets its coloured drawable and blue text, and the other three
                // get their white drawables and white text, so only one option looks active at a
                // time.
                imgincendio.setBackground(getResources().getDrawable(R.drawable.incendio));
                txtincendio.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAzulnuevo));
                imgrobo.setBackground(getResources().getDrawable(R.drawable.roboblanco));
                txtrobo.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgaccidente.setBackground(getResources().getDrawable(R.drawable.accideneblanco));
                txtacc.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgotro.setBackground(getResources().getDrawable(R.drawable.emergenciablanco));
                txtotro.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
            }
        });

        lnrobo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Sends tipo "2"; the same highlight pattern follows, with robo coloured.
                new TaskActivarAlarma().execute(String.valueOf(prefs.getInt("ID_USER",0)),"2");


                imgincendio.setBackground(getResources().getDrawable(R.drawable.incendioblanco));
                txtincendio.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgrobo.setBackground(getResources().getDrawable(R.drawable.robo));
                txtrobo.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAzul));
                imgaccidente.setBackground(getResources().getDrawable(R.drawable.accideneblanco));
                txtacc.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgotro.setBackground(getResources().getDrawable(R.drawable.emergenciablanco));
                txtotro.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
            }
        });

        lnaccidente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Sends tipo "3", with accidente coloured below.
                new TaskActivarAlarma().execute(String.valueOf(prefs.getInt("ID_USER",0)),"3");

                imgincendio.setBackground(getResources().getDrawable(R.drawable.incendioblanco));
                txtincendio.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgrobo.setBackground(getResources().getDrawable(R.drawable.roboblanco));
                txtrobo.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgaccidente.setBackground(getResources().getDrawable(R.drawable.accidente));
                txtacc.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAzul));
                imgotro.setBackground(getResources().getDrawable(R.drawable.emergenciablanco));
                txtotro.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
            }
        });

        lnotro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Sends tipo "4", with otro coloured below.
                new TaskActivarAlarma().execute(String.valueOf(prefs.getInt("ID_USER",0)),"4");

                imgincendio.setBackground(getResources().getDrawable(R.drawable.incendioblanco));
                txtincendio.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgrobo.setBackground(getResources().getDrawable(R.drawable.roboblanco));
                txtrobo.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgaccidente.setBackground(getResources().getDrawable(R.drawable.accideneblanco));
                txtacc.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgotro.setBackground(getResources().getDrawable(R.drawable.otraemergencia));
                txtotro.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorAzul));
            }
        });

        lndesactivar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences prefs=getSharedPreferences("MiUsuario", Context.MODE_PRIVATE);
                // Sent before the menu is hidden. The result is reported only by toast, so the
                // options are hidden and reset to white even if the server refuses.
                new TaskDesactivarAlarma().execute(String.valueOf(prefs.getInt("ID_USER",0)));

                lnincendio.setVisibility(View.GONE);
                lnrobo.setVisibility(View.GONE);
                lnaccidente.setVisibility(View.GONE);
                lnotro.setVisibility(View.GONE);
                lnmenualarma.setVisibility(View.GONE);

                imgincendio.setBackground(getResources().getDrawable(R.drawable.incendioblanco));
                txtincendio.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgrobo.setBackground(getResources().getDrawable(R.drawable.roboblanco));
                txtrobo.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgaccidente.setBackground(getResources().getDrawable(R.drawable.accideneblanco));
                txtacc.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
                imgotro.setBackground(getResources().getDrawable(R.drawable.emergenciablanco));
                txtotro.setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.colorBlanco));
            }
        });
        // If location permission is missing here, updates start only from
        // onRequestPermissionsResult once the user grants it.
        mlocManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
        Local = new Localizacion();
        Local.setMainActivity(this);
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION);
        } else {
            // minTime is 100 ms and minDistance is 1 m, so Lat and Long follow nearly every GPS
            // change.
            mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, Local);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops polling and location updates; removeUpdates also runs when updates were never
        // requested, for example when location permission was refused.
        timer.cancel();
        mlocManager.removeUpdates(Local);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Call permission has its own case. Every other code, including REQUEST_LOCATION, falls to
        // default, which also passes the result on to the superclass.
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // An empty grantResults, as when the request is interrupted, counts as refusal and
                // shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String contact_number = "911";
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + contact_number));
                    // Checked again before dialling because ACTION_CALL needs CALL_PHONE at the
                    // moment it starts.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                } else {
                    Toast toast2 = Toast.makeText(getApplicationContext(), "¡Se necesitan permisos para hacer la llamada!", Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0, 0);
                    toast2.show();
                }
                break;
            default:
                if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Uses the same update settings as onCreate.
                    mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 1, Local);
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Registers the push token; it takes three arguments: user id, token and device type.
     */
    private class TaskToken extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            List<Parameter> params=new ArrayList<Parameter>();
            params.add(new Parameter("funcion","agregarTokensPush"));
            params.add(new Parameter("id_user",strings[0]));
            params.add(new Parameter("token_user",strings[1]));
            params.add(new Parameter("type_device",strings[2]));
            // A null reply, or a reply without valid JSON or a state field, becomes "-1", so
            // onPostExecute never receives null.
            String result= Connection.queryPost(params,"services");
            if(result!=null){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    result=jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="-1";
                }
            }else{
                result="-1";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String token) {
            Log.d("resultadotoken",token);
            // Any state other than "true", including "-1", drops the stored token so that
            // registration is retried at the next onCreate.
            if(!token.equals("true")){
                getSharedPreferences("MiToken", Context.MODE_PRIVATE).edit().remove("TOKEN").commit();
                Toast toast1 = Toast.makeText(getApplicationContext(), "¡No se obtener token!", Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER, 0, 150);
                toast1.show();
            }
        }
    }

    /**
     * Clears the user's alarm; it takes only the user id.
     */
    private class TaskDesactivarAlarma extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            List<Parameter> params=new ArrayList<Parameter>();
            params.add(new Parameter("funcion","desactivarAlarma"));
            params.add(new Parameter("id_user",strings[0]));
            String result= Connection.queryPost(params,"services");
            if(result!=null){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    result=jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="-1";
                }
            }else{
                result="-1";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String responseHTTP) {
            Log.d("resultado",responseHTTP);
            // For example, a reply {"state":true} yields "true" and the success toast, while a
            // failed request yields "-1" and the failure toast.
            if(responseHTTP.equals("true")){
                Toast toast1 = Toast.makeText(getApplicationContext(), "¡Alarma Desactivada!", Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER, 0, 150);
                toast1.show();
            }
            else{
                Toast toast1 = Toast.makeText(getApplicationContext(), "¡No se desactivar Alarma!", Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER, 0, 150);
                toast1.show();
            }
        }
    }

    /**
     * Raises an alarm from two arguments, user id and tipo; the coordinates come from Lat and Long
     * as they are when doInBackground runs.
     */
    private class TaskActivarAlarma extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            List<Parameter> params=new ArrayList<Parameter>();
            params.add(new Parameter("funcion","activarAlarma"));
            params.add(new Parameter("id_user",strings[0]));
            params.add(new Parameter("tipo",strings[1]));
            params.add(new Parameter("longitude",Long));
            params.add(new Parameter("latitude",Lat));
            // Default failure text, reset on each run so that a message from an earlier reply is
            // not shown again.
            mensaje="¡No se pudo activar Alarma!";
            String result= Connection.queryPost(params,"services");
            if(result!=null){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    // Read before state: a reply without message throws here, which leaves the
                    // default text and gives result "-1" even if state is present.
                    mensaje=jsonObject.getString("message");
                    result=jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="-1";
                }
            }else{
                result="-1";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String responseHTTP) {
            Log.d("resultado",responseHTTP);
            if(responseHTTP.equals("true")){
                Toast toast1 = Toast.makeText(getApplicationContext(), "¡Alarma Activada!", Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER, 0, 150);
                toast1.show();
            }
            else{
                // On failure, shows the server's message when one was parsed and the default text
                // otherwise.
                Toast toast1 = Toast.makeText(getApplicationContext(), mensaje, Toast.LENGTH_SHORT);
                toast1.setGravity(Gravity.CENTER, 0, 150);
                toast1.show();
            }
        }
    }

    /* Aqui empieza la Clase Localizacion */
    public class Localizacion implements LocationListener {
        /**
         * Set once from onCreate through setMainActivity; the callbacks below reach Main's fields
         * through the enclosing instance rather than through this reference.
         */
        Main mainActivity;

        public Main getMainActivity() {
            return mainActivity;
        }

        public void setMainActivity(Main mainActivity) {
            this.mainActivity = mainActivity;
        }

        @Override
        public void onLocationChanged(Location loc) {
            // Este metodo se ejecuta cada vez que el GPS recibe nuevas coordenadas
            // debido a la deteccion de un cambio de ubicacion
            if(bandera==false) {
                // Stored as text because they are sent as Parameter values; for example, a
                // latitude of -12.5 becomes "-12.5".
                Lat=String.valueOf(loc.getLatitude());
                Long=String.valueOf(loc.getLongitude());
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es desactivado
            Toast toast1 = Toast.makeText(getApplicationContext(), "¡Por favor habilite su GPS!", Toast.LENGTH_SHORT);
            // Shown each time the GPS provider is switched off, while Lat and Long keep their last
            // values.
            toast1.setGravity(Gravity.CENTER, 0, 150);
            toast1.show();
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Este metodo se ejecuta cuando el GPS es activado
            Toast toast1 = Toast.makeText(getApplicationContext(), "GPS Activado", Toast.LENGTH_SHORT);
            // Shown when the GPS provider is switched back on; updates then resume through
            // onLocationChanged.
            toast1.setGravity(Gravity.CENTER, 0, 150);
            toast1.show();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Este metodo se ejecuta cada vez que se detecta un cambio en el
            // status del proveedor de localizacion (GPS)
            // Los diferentes Status son:
            // OUT_OF_SERVICE -> Si el proveedor esta fuera de servicio
            // TEMPORARILY_UNAVAILABLE -> Temporalmente no disponible pero se
            // espera que este disponible en breve
            // AVAILABLE -> Disponible
        }

    }

    /**
     * Verificar estado de caja
     */
    private class TaskCheckCaja extends AsyncTask<String,String,String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... strings) {
            List<Parameter> params=new ArrayList<Parameter>();
            // Asks getBitvida for this user; the state in the reply decides the colour of the
            // cloud icon.
            params.add(new Parameter("funcion","getBitvida"));
            params.add(new Parameter("id_user",strings[0]));
            String result= Connection.queryPost(params,"services");
            if(result!=null){
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    result=jsonObject.getString("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                    result="-1";
                }
            }else{
                result="-1";
            }

            return result;
        }

        @Override
        protected void onPostExecute(String responseHTTP) {
            // Only "true" gives the blue cloud; "false", and "-1" from a failed request or bad
            // JSON, all give the white one.
            if(responseHTTP.equals("true")){
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeazul));
            }else{
                btnube.setBackground(getResources().getDrawable(R.drawable.nubeblanca));
            }
        }
    }
}
