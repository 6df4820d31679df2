/*
 * Shows a subject's name and the user's name from the launching Intent and forwards them to the
 * attendance list screen. onCreate reads the idasignatura, n_asignatura, docu and nombre extras
 * once. The list button passes the same four values under the same keys to Lista_asistencia_c1ase,
 * so that screen depends on these key names. The exit label opens a confirmation dialog that leads
 * to the home screen.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class Detalle_asistencia_alum extends AppCompatActivity {

    TextView nasignat, tvnom,tvsalir;
    Button blistar;
    String nombre,n_asignatura,idasignatura,docu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detalle_asistencia_alum);

        // Inicializar la barra de soporte
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        blistar=(Button) findViewById(R.id.bListar);
        tvnom = (TextView) findViewById(R.id.nusu);
        nasignat = (TextView) findViewById(R.id.textView);
        Intent intent = getIntent();
        // The extras are stored in fields because the click listener reads them after onCreate
        // returns; a missing extra stays null and is passed on as null.
        idasignatura = intent.getStringExtra("idasignatura");
        n_asignatura = intent.getStringExtra("n_asignatura");

        docu = intent.getStringExtra("docu");
        nombre = intent.getStringExtra("nombre");
        tvnom.setText(nombre);
        nasignat.setText(n_asignatura);

        blistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getIntent();
                // The activity reference is qualified because a bare this inside the anonymous
                // listener would refer to the listener.
                Intent intent=new Intent(Detalle_asistencia_alum.this,Lista_asistencia_c1ase.class);

                intent.putExtra("docu",docu);
                intent.putExtra("nombre",nombre);
                intent.putExtra("idasignatura",idasignatura);
                intent.putExtra("n_asignatura",n_asignatura);
                startActivity(intent);
            }
        });

        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
    }

    // Cuadros de dialogo
    public void alertOneButton() {
        new AlertDialog.Builder(Detalle_asistencia_alum.this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        Intent a = new Intent(Intent.ACTION_MAIN);
                        a.addCategory(Intent.CATEGORY_HOME);
                        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(a);
                        finish();

                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();

                    }
                })
                .show();
    }
}
