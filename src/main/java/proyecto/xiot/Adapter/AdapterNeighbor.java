/*
 * Adapter for neighbor rows showing name, phone, person text, a circular photo and an active or
 * inactive status dot. Tapping a row toggles a hidden action menu, but only for users whose
 * "MiRol" preference "ROL" is "1". Delete, block and enable each ask for confirmation and then run
 * an AsyncTask that posts to "services" with the neighbor's id as "id_user". On success each task
 * shows a toast, starts Neighbor again and finishes the parent activity so the list is reloaded.
 * Edit and change both open UpdateNeighbor with the id as a string extra.
 */
package proyecto.xiot.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import proyecto.xiot.Activities.Neighbor;
import proyecto.xiot.BD.Connection;
import proyecto.xiot.Class.Circle;
import proyecto.xiot.Class.NeighborClass;
import proyecto.xiot.Class.Parameter;
import proyecto.xiot.Fragments.UpdateNeighbor;
import proyecto.xiot.R;

public class AdapterNeighbor extends BaseAdapter {

    /**
     * Used for inflating rows, Picasso loading, toasts and reading the role preference.
     */
    private Context context;
    private List<NeighborClass> lista;
    /**
     * Used for confirmation dialogs and for starting UpdateNeighbor and Neighbor, which need an
     * activity rather than a plain context.
     */
    private Activity parentActivity;

    public AdapterNeighbor(Context context, List<NeighborClass> lista, Activity parentActivity){
        this.context = context;
        this.lista = lista;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount(){
        return lista.size();
    }

    @Override
    public Object getItem(int position){
        return lista.get(position);
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's defaults.
        View v = View.inflate(context, R.layout.item_neighbor, null);

        TextView txtnombre  = v.findViewById(R.id.txtnombre);
        TextView txtvecino  = v.findViewById(R.id.txtvecino);
        TextView txtmail    = v.findViewById(R.id.txtmail);
        ImageView imgvecino = v.findViewById(R.id.imgvecino);
        final LinearLayout lnactiveM = v.findViewById(R.id.lnactiveM);
        final LinearLayout lnmenuH = v.findViewById(R.id.lnmenuH);

        // The action menu starts hidden on every newly built row.
        lnmenuH.setVisibility(View.GONE);

        final TextView txteditar = v.findViewById(R.id.txteditar);
        final TextView txtcambiar = v.findViewById(R.id.txtcambiar);
        final TextView txtbloquear = v.findViewById(R.id.txtbloquear);
        final TextView txthabilitar = v.findViewById(R.id.txthabilitar);
        final TextView txteliminar = v.findViewById(R.id.txteliminar);

        // Phone goes into txtvecino and persona into txtmail.
        txtnombre.setText(lista.get(position).getnombre());
        txtvecino.setText(lista.get(position).gettelefono());
        txtmail.setText(lista.get(position).getpersona());

        // The photo is loaded asynchronously and cropped by the Circle transformation into the
        // image view.
        Picasso.with(context).load(lista.get(position).getfoto()).transform(new Circle()).into(imgvecino);

        final ImageView imgestatus = v.findViewById(R.id.imgestatus);

        // Status "1" means active: the green dot is shown and the enable action is hidden; any
        // other value hides block instead, so exactly one of block or enable remains. getstatus
        // must be non-null here.
        if (lista.get(position).getstatus().equals("1")) {
            imgestatus.setBackground(context.getResources().getDrawable(R.drawable.circle_active));
            txthabilitar.setVisibility(View.GONE);
        }else{
            imgestatus.setBackground(context.getResources().getDrawable(R.drawable.circle_inactive));
            txtbloquear.setVisibility(View.GONE);
        }

        // Captured for the click listeners; lista.get(mypos) is read when a click happens, so the
        // id comes from the list's contents at that moment.
        final int mypos = position;

        txteliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is not cancelable, so only "Si" or "No" closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                builder.setMessage("¿Esta seguro que desea eliminar Vecino?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                // The neighbor's id is sent as "id_user" to the delete task.
                                new TaskDeletevecinos().execute(String.valueOf(lista.get(mypos).getId()));

                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Edit and change below behave the same: both pass the id as a String extra named "id".
        txteditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent nextactivity = new Intent(parentActivity, UpdateNeighbor.class);
                nextactivity.putExtra("id", String.valueOf(lista.get(mypos).getId()));
                parentActivity.startActivity(nextactivity);

            }
        });

        txtcambiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent nextactivity = new Intent(parentActivity, UpdateNeighbor.class);
                nextactivity.putExtra("id", String.valueOf(lista.get(mypos).getId()));
                parentActivity.startActivity(nextactivity);

            }
        });

        txtbloquear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                builder.setMessage("¿Esta seguro que desea bloquear Vecino?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                new TaskBlockvecinos().execute(String.valueOf(lista.get(mypos).getId()));


                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        txthabilitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
                builder.setMessage("¿Esta seguro que desea habilitar Vecino?")
                        .setCancelable(false)
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                new TaskHabilitarvecinos().execute(String.valueOf(lista.get(mypos).getId()));


                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Each tap toggles the menu between GONE and VISIBLE; the role is reread on every tap, and
        // for any role other than "1" the visibility never changes, so the menu stays hidden.
        lnactiveM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lnmenuH.getVisibility() == View.GONE){

                    if(context.getSharedPreferences("MiRol", Context.MODE_PRIVATE).getString("ROL","").equals("1")) {
                        lnmenuH.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(context.getSharedPreferences("MiRol", Context.MODE_PRIVATE).getString("ROL","").equals("1")) {
                        lnmenuH.setVisibility(View.GONE);
                    }
                }

            }
        });

        return v;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Posts "DelInfoByIduser"; returns the "state" string, null when queryPost returns null, or
     * "-1" when the JSON cannot be parsed.
     */
    private class TaskDeletevecinos extends AsyncTask<String, String, String> {
        protected void onPreExecute() {}

        protected String doInBackground(String... params) {
            List<Parameter> listParams=new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "DelInfoByIduser"));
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

            // A null result is logged as the text "null".
            Log.d("resultado", String.valueOf(results));

            // Only the exact string "true" counts as success; null and "-1" fall through to the
            // failure toast.
            if ("true".equals(results)) {

                Toast toast = Toast.makeText(context, "¡Vecino Eliminado!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // Restarting Neighbor and finishing the parent rebuilds the list from the server,
                // so this adapter never edits lista itself.
                Intent nextactivity = new Intent(parentActivity, Neighbor.class);
                parentActivity.startActivity(nextactivity);
                parentActivity.finish();

            } else {
                Toast toast = Toast.makeText(context, "¡No se pudo Eliminar!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Posts "deshabilitarUser" to block the neighbor; the success toast reads "updated" while the
     * failure toast reads "could not block".
     */
    private class TaskBlockvecinos extends AsyncTask<String, String, String> {
        protected void onPreExecute() {}

        protected String doInBackground(String... params) {
            List<Parameter> listParams=new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "deshabilitarUser"));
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

            Log.d("resultado", String.valueOf(results));

            if ("true".equals(results)) {

                Toast toast = Toast.makeText(context, "¡Vecino Actualizado!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent nextactivity = new Intent(parentActivity, Neighbor.class);
                parentActivity.startActivity(nextactivity);
                parentActivity.finish();

            } else {
                Toast toast = Toast.makeText(context, "¡No se pudo Bloquear!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Posts "habilitarUser" to enable the neighbor; results are handled like the block task apart
     * from the failure text.
     */
    private class TaskHabilitarvecinos extends AsyncTask<String, String, String> {
        protected void onPreExecute() {}

        protected String doInBackground(String... params) {
            List<Parameter> listParams=new ArrayList<Parameter>();
            listParams.add(new Parameter("funcion", "habilitarUser"));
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

            Log.d("resultado", String.valueOf(results));

            if ("true".equals(results)) {

                Toast toast = Toast.makeText(context, "¡Vecino Actualizado!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                Intent nextactivity = new Intent(parentActivity, Neighbor.class);
                parentActivity.startActivity(nextactivity);
                parentActivity.finish();

            } else {
                Toast toast = Toast.makeText(context, "¡No se pudo Actualizar!", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

}
