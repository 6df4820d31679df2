/*
 * Academic-management menu: shows four options through AdministradorListAdapter and opens the
 * matching activity when one is tapped. Each target receives the logged-in user's nombre and docu.
 * The label and icon arrays are paired by index, and the tap position selects both the label and
 * the target. The exit link asks for confirmation before going to the home screen.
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

public class ListaGestionAcademica extends AppCompatActivity
{
    private ListView lista;
    TextView tvnom, tvsalir;
    String nombre, docu;
    Intent i;
    /**
     * The click handler uses the list position as the index into this array, so the order here
     * must match the position-to-activity chain below.
     */
    private String[] gestionAcademica =  {
            "Control Asistencia",
            "Crear vlor. corte acad.",
            "Planilla Calificaciones",
            "Verificar contenidos"
    };
    /**
     * Passed to the adapter with the labels, so entry i goes with label i. Adding an option means
     * extending both arrays.
     */
    private Integer[] imgid =  {
            R.drawable.asistencia,
            R.drawable.porcentaje,
            R.drawable.verificar_contenidos,
            R.drawable.agregar
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_gestion_academica);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent intent = getIntent();
        // docu and nombre are kept in fields because every target activity is started with both
        // values.
        docu = intent.getStringExtra("docu");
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
        AdministradorListAdapter adapter =  new AdministradorListAdapter(this, gestionAcademica, imgid);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The chosen label is shown twice: once on its own, then after "Ha seleccionado".
                String sel = gestionAcademica[position];
                Toast.makeText(getApplicationContext(), sel, Toast.LENGTH_SHORT).show();
                // Position 0 opens Lista_asistencia_est, 1 opens Crear_corte, 2 opens Lista_curso1
                // and 3 opens Registro_contenidos. Any other position does nothing.
                if(position == 0)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // The field i is overwritten on each tap; it holds only the most recent
                    // intent.
                    i = new Intent(ListaGestionAcademica.this,Lista_asistencia_est.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 1)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    i = new Intent(ListaGestionAcademica.this, Crear_corte.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 2)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    i = new Intent(ListaGestionAcademica.this, Lista_curso1.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 3)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    i = new Intent(ListaGestionAcademica.this, Registro_contenidos.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
            }
        });
    }
    /**
     * "Si" brings up the home screen in a new task and finishes only this menu activity. "NO" just
     * dismisses the dialog.
     */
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
                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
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
