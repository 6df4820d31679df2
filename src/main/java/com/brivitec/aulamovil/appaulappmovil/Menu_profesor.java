/*
 * Shows a menu as a list with one icon per option and opens the screen tied to the tapped row,
 * passing along the user's name and document. The three arrays opciones, imgid and pantallas are
 * read by position, so entry i of each describes the same option. The field initializers set the
 * professor's menu. A subclass such as Menu_administrador replaces the arrays in its constructor,
 * which runs before onCreate, so the same screen shows other options. The exit link asks for
 * confirmation before finishing.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Menu_profesor extends AppCompatActivity
{
    private ListView lista;
    TextView tvnom, tvsalir;
    String nombre, docu;
    Intent i;
    /**
     * Must have the same length and order as imgid and pantallas, because the click handler
     * indexes opciones and pantallas with the same position.
     */
    String[] opciones =  {
            "Gestión académica",
            "Horario",
            "Mis asignaturas",
            "Asignación académica",
            "Agenda"
    };
    Integer[] imgid =  {
            R.drawable.gestion_profe,
            R.drawable.tablero,
            R.drawable.crear_asignatura,
            R.drawable.asignacion_academica,
            R.drawable.agregar
    };
    /**
     * Each class here is started with an explicit Intent, so it must be an Activity declared for
     * the app.
     */
    Class<?>[] pantallas = {
            ListaGestionAcademica.class,
            Lista_horario.class,
            Reporte_asignaturas.class,
            Asignacion_academica.class,
            Ver_agenda.class
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_profesor);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent intent = getIntent();
        // The document arrives under the key doc but is passed on under the key docu, which
        // screens such as Mantener_asignaturas1 read.
        docu = intent.getStringExtra("doc");
        nombre = intent.getStringExtra("nombre");
        tvnom.setText(nombre);
        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                alertOneButton();
            }
        });
        // The adapter gets opciones and imgid together, so each row pairs a label with the icon at
        // the same index.
        AdministradorListAdapter adapter =  new AdministradorListAdapter(this, opciones, imgid);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Toast.makeText(getApplicationContext(), "Ha seleccionado "+opciones[position], Toast.LENGTH_SHORT).show();
                // position is the tapped row's index, so pantallas[position] is the screen paired
                // with opciones[position]; a new Intent replaces i on every tap.
                i = new Intent(Menu_profesor.this, pantallas[position]);
                i.putExtra("nombre", nombre);
                i.putExtra("docu", docu);
                startActivity(i);
            }
        });
    }
    public void alertOneButton()
    {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Closes only this menu, after the user confirms.
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener()
                {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
