/*
 * Administration menu: shows eight management options through AdministradorListAdapter and starts
 * the matching activity when one is tapped. The label and icon arrays are paired by index. The
 * click position picks the label shown in two toasts and, through an if chain, the target
 * activity. Most targets receive nombre and docu from this activity's own intent. The exit link
 * asks for confirmation before going to the home screen.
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

public class ListaGestionApp extends AppCompatActivity
{
    private ListView lista;
    TextView tvnom, tvsalir;
    String nombre, docu;
    Intent i;
    /**
     * Order matters: the click handler maps each position to a target by this index, so reordering
     * labels without changing the chain opens the wrong screen.
     */
    private String[] gestionApp =  {
            "Gestión Profesor",
            "Gestión Estudiante",
            "Gestión Estudiante excel",
            "Matricular Estudiante a clase",
            "Activar Auto Matricula Estudiantes",
            "Crear Cursos",
            "Crear Programas",
            "Crear asignación académica"
    };
    /**
     * Must have the same length as gestionApp, since both go to the adapter and entry i pairs with
     * label i.
     */
    private Integer[] imgid =  {
            R.drawable.crear_profesor,
            R.drawable.crear_estudiante,
            R.drawable.logo_excel,
            R.drawable.asignar_estudiantes1,
            R.drawable.crear_auto_mat,
            R.drawable.crear_asignatura,
            R.drawable.crear_programa,
            R.drawable.asignacion_academica
    };
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_gestion_app);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent intent = getIntent();
        // These two extras come from the caller and are forwarded unchanged to the target
        // activities.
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
        AdministradorListAdapter adapter =  new AdministradorListAdapter(this, gestionApp, imgid);
        lista = (ListView) findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The label is looked up by position and shown first on its own, then inside the
                // "Ha seleccionado" toast.
                String sel = gestionApp[position];
                Toast.makeText(getApplicationContext(), sel, Toast.LENGTH_SHORT).show();
                // Position 0 opens Reporte_profesores with nombre and docu.
                if(position == 0)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    i = new Intent(ListaGestionApp.this,Reporte_profesores.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 1)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 1 opens Reporte_estudiantes with only nombre; docu is not sent.
                    i = new Intent(ListaGestionApp.this, Reporte_estudiantes.class);
                    i.putExtra("nombre", nombre);
                    startActivity(i);
                }
                else if(position == 2)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 2 opens the same Reporte_estudiantes activity as position 1 but
                    // also sends docu, so the two options differ only in that extra.
                    i = new Intent(ListaGestionApp.this, Reporte_estudiantes.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 3)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 3 opens Matricula_Estudiante with both extras.
                    i = new Intent(ListaGestionApp.this, Matricula_Estudiante.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 4)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 4 opens Lista_asignat_automat with both extras.
                    i = new Intent(ListaGestionApp.this, Lista_asignat_automat.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 5)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 5 opens Generar_asignaturas with both extras.
                    i = new Intent(ListaGestionApp.this, Generar_asignaturas.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
                else if(position == 6)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 6 opens Programas with only nombre.
                    i = new Intent(ListaGestionApp.this, Programas.class);
                    i.putExtra("nombre", nombre);
                    startActivity(i);
                }
                else if(position == 7)
                {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado "+sel, Toast.LENGTH_SHORT).show();
                    // Position 7 opens Asignacion_academica with both extras. A position outside 0
                    // to 7 matches no branch, so only the toasts appear.
                    i = new Intent(ListaGestionApp.this, Asignacion_academica.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                }
            }
        });
    }
    /**
     * "Si" sends the user to the home screen in a new task and finishes only this menu activity,
     * leaving earlier activities in the back stack. "NO" just closes the dialog.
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
