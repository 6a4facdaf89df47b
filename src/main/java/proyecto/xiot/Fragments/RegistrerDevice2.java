/*
 * Second step of device registration: the whole screen is the zbar scanner view. The camera runs
 * while the screen is in front; when the view hands over a result, the code read from the box's QR
 * is stored in MiQR/QR (NewNeighbor sends it when adding a neighbour) and the app returns to Login.
 */
package proyecto.xiot.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;
import proyecto.xiot.Activities.Login;

public class RegistrerDevice2 extends AppCompatActivity implements ZBarScannerView.ResultHandler {
    private ZBarScannerView mScannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZBarScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        SharedPreferences.Editor editor = getSharedPreferences("MiQR", Context.MODE_PRIVATE).edit();
        editor.putString("QR", result.getContents());
        editor.commit();

        Toast toast = Toast.makeText(getApplicationContext(), "¡Caja registrada!", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        Intent i = new Intent(RegistrerDevice2.this, Login.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
