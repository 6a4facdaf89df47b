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
    private List<RecordClass> listpro;
    private Activity parentActivity;

    public AdapterRecord(Context context, List<RecordClass> mproductlist, Activity parentActivity) {
        this.context = context;
        this.listpro = mproductlist;
        this.parentActivity = parentActivity;
    }

    @Override
    public int getCount() {
        return listpro.size();
    }

    @Override
    public Object getItem(int position) {
        return listpro.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = View.inflate(context, R.layout.item_record, null);

        TextView txtnombre = v.findViewById(R.id.txtnombre);
        TextView txtvecino = v.findViewById(R.id.txtvecino);
        TextView txtmail = v.findViewById(R.id.txtmail);


        txtnombre.setText(listpro.get(position).getnombre());
        txtvecino.setText(listpro.get(position).gettelefono());
        txtmail.setText(listpro.get(position).getpersona());

        return v;
    }

    public Context getContext() {
        return context;
    }

}
