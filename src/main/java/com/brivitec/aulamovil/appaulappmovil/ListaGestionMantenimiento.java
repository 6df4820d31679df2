/*
 * Shows a menu of ten maintenance options, each with an icon, in a ListView, by passing two
 * parallel arrays to AdministradorListAdapter. The activity reads the "docu" and "nombre" extras
 * from the Intent that started it and shows the name in the header. Whichever row is tapped, it
 * forwards both extras unchanged to the screen that row opens. Tapping the exit label opens a
 * confirmation dialog; confirming sends the user to the home screen and finishes this activity.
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

public class ListaGestionMantenimiento extends AppCompatActivity {
    /**
     * Holds the Intent built by the most recent row tap; each tap overwrites it before it is
     * started.
     */
    Intent i;
    TextView tvnom,tvsalir;
    private ListView lista;
    String docu,nombre;

    /**
     * Row labels in display order; the click handler maps each index to a target screen, so
     * reordering labels needs matching changes in imgid and in the position branches.
     */
    private String[] gestionApp={"Crear Profesor/Estudiante",
            "Gestión Estudiante",
            "Matricular Estudiante a clase",
            "Crear Cursos",
            "Crear Programas",
            "Crear asignación académica",
            "Crear facultades",
            "Crear perfiles",
            "Crear administrador",
            "Gestión profesores"};

    /**
     * Icons paired by index with gestionApp, so both arrays must keep the same length, ten entries
     * here, and the same order.
     */
    private Integer[] imgid={
            R.drawable.crear_profesor,
            R.drawable.crear_estudiante,
            R.drawable.asignar_estudiantes1,
            R.drawable.crear_asignatura,
            R.drawable.crear_programa,
            R.drawable.asignacion_academica,
            R.drawable.gestion_profe,
            R.drawable.crear_perfil,
            R.drawable.administrador,
            R.drawable.asigna_perfil,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_gestion_mantenimiento);

        // getSupportActionBar returns null when the theme has no action bar, so this screen needs
        // a theme that provides one.
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvnom=(TextView) findViewById(R.id.nusu);
        Intent intent2=getIntent();
        // Both values are kept in fields because every menu branch passes them on to the next
        // screen.
        docu=intent2.getStringExtra("docu");
        nombre=intent2.getStringExtra("nombre");
        tvnom.setText(nombre);

        tvsalir=(TextView) findViewById(R.id.csalir);
        // The exit label only opens the confirmation dialog; nothing is closed until the user
        // answers it.
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });


        AdministradorListAdapter adapter= new AdministradorListAdapter(this,gestionApp,imgid);
        lista=(ListView)findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes gestionApp directly, and the unary plus has no effect. Each
                // tap first shows the bare label, then the branch shows a second "Ha seleccionado"
                // toast.
                String Selecteditem = gestionApp[+position];
                Toast.makeText(getApplicationContext(),Selecteditem,Toast.LENGTH_SHORT).show();
                // Positions map to screens in label order: 0 Registro, 1 Reporte_estudiantes, 2
                // Matricula_Estudiante, 3 Reporte_asignaturas1, 4 Programas, 5
                // Asignacion_academica, 6 Facultades, 7 Perfiles, 8 Lista_admon, 9
                // Reporte_profesores. For example, tapping the third row (position 2) opens
                // Matricula_Estudiante carrying the same nombre and docu.
                if (position==0) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Registro.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }
                else if (position==1) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Reporte_estudiantes.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }
                else if (position==2) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Matricula_Estudiante.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==3) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Reporte_asignaturas1.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==4) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Programas.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==5) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Asignacion_academica.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==6) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Facultades.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==7) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Perfiles.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==8) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Lista_admon.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

                else if (position==9) {

                    Toast.makeText(getApplicationContext(),"Ha seleccionado "+Selecteditem,Toast.LENGTH_SHORT).show();
                    i= new Intent(ListaGestionMantenimiento.this, Reporte_profesores.class);
                    i.putExtra("nombre",nombre);
                    i.putExtra("docu",docu);
                    startActivity(i);
                }

            }
        });
    }
    /**
     * Builds and shows a two-button confirmation dialog. Only the positive button leaves the
     * screen; the negative one just dismisses the dialog and keeps the user here.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                //Acción del boton positivo
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        // An ACTION_MAIN Intent with the HOME category brings the device launcher
                        // to the front in a task of its own.
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // finish closes only this activity; any activities that started it stay in
                        // the back stack.
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        //Acción del boton negativa
                        dialog.cancel();
                    }
                })
                .show();
    }
}
