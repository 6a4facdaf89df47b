/*
 * List adapter for the alarm history built in Record: each RecordClass fills three text fields of
 * an item_record row, and the list position is the item id.
 */
package proyecto.xiot.Adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import proyecto.xiot.Class.RecordClass;
import proyecto.xiot.R;

public class AdapterRecord extends BaseAdapter {

    private Context context;
    private List<RecordClass> lista;
    private Activity parentActivity;

    public AdapterRecord(Context context, List<RecordClass> lista, Activity parentActivity) {
        this.context = context;
        this.lista = lista;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View v = View.inflate(context, R.layout.item_record, null);

        TextView txtnombre = v.findViewById(R.id.txtnombre);
        TextView txtvecino = v.findViewById(R.id.txtvecino);
        TextView txtmail = v.findViewById(R.id.txtmail);


        // nombre goes into txtnombre, telefono into txtvecino and persona into txtmail, the same
        // view ids the neighbor rows use.
        txtnombre.setText(lista.get(position).getnombre());
        txtvecino.setText(lista.get(position).gettelefono());
        txtmail.setText(lista.get(position).getpersona());

        return v;
    }

    public Context getContext() {
        return context;
    }

}
