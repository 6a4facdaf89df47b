/*
 * List adapter that shows each BluetoothClass entry's nombre in an item_bluetooth row, using the
 * list position as the item id; the list is held as passed in, not copied.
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

import proyecto.xiot.Class.BluetoothClass;
import proyecto.xiot.R;

public class AdapterBluetooth extends BaseAdapter {

    private Context context;
    private List<BluetoothClass> lista;
    private Activity parentActivity;

    public AdapterBluetooth(Context context, List<BluetoothClass> lista, Activity parentActivity) {
        this.context = context;
        this.lista = lista;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        // Reads the held list on each call, so changes made to it by the caller appear after the
        // ListView refreshes.
        return lista.size();
    }

    @Override
    public Object getItem(int position) {
        return lista.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts when entries are inserted or removed.
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused.
        View v = View.inflate(context, R.layout.item_bluetooth, null);

        TextView txtnombre = v.findViewById(R.id.txtnombre);

        txtnombre.setText(lista.get(position).getnombre());

        return v;
    }

    public Context getContext() {
        return context;
    }

}
