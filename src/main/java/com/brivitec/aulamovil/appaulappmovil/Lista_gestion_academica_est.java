/*
 * Shows a student's academic menu of six options and opens the matching screen for the tapped row.
 * onCreate reads the document and name from the launching intent, labels the header, wires the
 * exit prompt and hands the option labels and their icons to AdministradorListAdapter. The click
 * handler maps the row position to a destination activity and passes the same two extras, docu and
 * nombre, to each one.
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

public class Lista_gestion_academica_est extends AppCompatActivity {
    /**
     * Row labels; their order defines the positions the click handler tests, so reordering them
     * changes which screen each row opens.
     */
    private String[] gestionAcademicaEst = { "Verificar contenidos", "Calificaciones", "Control de notas", "Tablero virtual", "Gestion estudiante", "Automatriculación" };
    /**
     * Icons paired by index with gestionAcademicaEst; both arrays must keep the same length and
     * order.
     */
    private Integer[] imgid={
            R.drawable.verificar_contenidos, R.drawable.calificaciones, R.drawable.ctrol_notas, R.drawable.tablero, R.drawable.crear_perfil, R.drawable.crear_auto_mat
    };

    private ListView lista;
    /**
     * Reused for every navigation and left holding the last intent built.
     */
    Intent i;
    String docu, nombre;
    TextView tvnom, tvsalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_gestion_academica_est);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);

        Intent in = getIntent();
        docu = in.getStringExtra("docu");
        nombre = in.getStringExtra("nombre");

        tvnom.setText(nombre);

        tvsalir = (TextView)findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
        AdministradorListAdapter adapter=new AdministradorListAdapter(this,gestionAcademicaEst, imgid);
        lista=(ListView)findViewById(R.id.mi_lista);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
                // Position indexes the label array directly; for example, position 2 gives
                // "Control de notas" and opens Contol_notas.
                String sel=gestionAcademicaEst[position];

                // Every tap shows the bare label, and a matched row then shows a second toast
                // reading "Ha seleccionado" plus the label.
                Toast.makeText(getApplicationContext(),sel , Toast.LENGTH_SHORT).show();
                // Positions 0 to 5 map in order to Firma_cont_estudiante, Detalle_calif_est,
                // Contol_notas, Ver_agenda_est, Registro and Lista_asignat_automat; a new menu
                // entry needs its own branch here, or tapping it only shows the first toast.
                if(position == 0) {
                    Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                    i = new Intent(Lista_gestion_academica_est.this, Firma_cont_estudiante.class);
                    i.putExtra("nombre", nombre);
                    i.putExtra("docu", docu);
                    startActivity(i);
                } else {
                    if(position == 1) {
                        Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                        i = new Intent(Lista_gestion_academica_est.this, Detalle_calif_est.class);
                        i.putExtra("nombre", nombre);
                        i.putExtra("docu", docu);
                        startActivity(i);
                    }else{
                        if(position == 2) {
                            Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                            i = new Intent(Lista_gestion_academica_est.this, Contol_notas.class);
                            i.putExtra("nombre", nombre);
                            i.putExtra("docu", docu);
                            startActivity(i);
                        }else{
                            if(position == 3) {
                                Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                                i = new Intent(Lista_gestion_academica_est.this, Ver_agenda_est.class);
                                i.putExtra("nombre", nombre);
                                i.putExtra("docu", docu);
                                startActivity(i);
                            }else{
                                if(position == 4) {
                                    Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                                    i = new Intent(Lista_gestion_academica_est.this, Registro.class);
                                    i.putExtra("nombre", nombre);
                                    i.putExtra("docu", docu);
                                    startActivity(i);
                                }else{
                                    if(position == 5) {
                                        Toast.makeText(getApplicationContext(), "Ha seleccionado " + sel, Toast.LENGTH_SHORT).show();
                                        i = new Intent(Lista_gestion_academica_est.this, Lista_asignat_automat.class);
                                        i.putExtra("nombre", nombre);
                                        i.putExtra("docu", docu);
                                        startActivity(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Exit confirmation: "Si" starts the home screen in a new task and finishes only this
     * activity; "NO" cancels the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {

                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent i = new Intent(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_HOME);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                // finish() removes only this menu from the back stack; screens
                                // opened earlier in the task stay there.
                                finish();
                            }
                        })

                // Butón Cancelar.
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {

                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }
}
