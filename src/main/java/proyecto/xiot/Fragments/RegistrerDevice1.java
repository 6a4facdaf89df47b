/*
 * First step of device registration: makes sure the camera permission is held before moving on to
 * RegistrerDevice2. The register button either continues at once or asks for the permission, and
 * onRequestPermissionsResult continues on a grant or shows a toast on a denial; on both continuing
 * paths this activity finishes after starting RegistrerDevice2. The cancel text simply closes the
 * screen.
 */
package proyecto.xiot.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import proyecto.xiot.R;

public class RegistrerDevice1 extends AppCompatActivity {
    private ImageView btnback;
    private Button btnregistrar;
    private TextView txtcancelar;
    /**
     * Ties the camera permission prompt to its answer in onRequestPermissionsResult; answers
     * carrying any other code go to the superclass.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrer_device1);

        btnback = findViewById(R.id.btnback);
        txtcancelar = findViewById(R.id.txtcancelar);

        btnregistrar = findViewById(R.id.btnregistrar);

        txtcancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnregistrar.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {

                // Starts at 0, which equals PERMISSION_GRANTED, so below Android M, where
                // permissions are granted at install, the check is skipped and the flow goes
                // straight on.
                int resultCamera = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    resultCamera = checkSelfPermission(Manifest.permission.CAMERA);
                }

                if (resultCamera != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                }else if(resultCamera == PackageManager.PERMISSION_GRANTED){
                    Intent i = new Intent(RegistrerDevice1.this, RegistrerDevice2.class);
                    startActivity(i);
                    finish();
                }
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (REQUEST_CODE_ASK_PERMISSIONS == requestCode) {
            // An empty grantResults array, as when the prompt is interrupted, counts as a denial
            // and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(this, RegistrerDevice2.class);
                startActivity(i);
                finish();
            }else{
                Toast toast = Toast.makeText(getApplicationContext(),"¡Se necesitan permisos para abrir el Scanner!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Permission Denied
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
