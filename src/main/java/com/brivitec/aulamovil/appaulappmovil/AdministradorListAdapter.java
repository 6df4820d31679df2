/*
 * Binds two parallel arrays to rows of the fila_lista layout, so row N shows drawable imgid[N]
 * beside the label itemname[N].
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Fila de los menus: el icono y el texto de cada opcion
public class AdministradorListAdapter extends ArrayAdapter<String> {
    private final String[] itemname;
    private final Integer[] imgid;

    public AdministradorListAdapter(Context context, String[] itemname, Integer[] imgid) {
        super(context, R.layout.fila_lista, itemname);
        this.itemname = itemname;
        this.imgid = imgid;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when none is passed in,
        // and it is not attached to the parent.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.fila_lista, parent, false);
        }
        ImageView imagen = (ImageView) view.findViewById(R.id.icono);
        TextView texto = (TextView) view.findViewById(R.id.texto);
        // Both arrays are read at the same position, so imgid needs at least as many entries as
        // itemname.
        imagen.setImageResource(imgid[position]);
        texto.setText(itemname[position]);
        return view;
    }
}
