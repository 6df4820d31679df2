/*
 * Shows the name received in the launching intent, opens Listado_asig_asistencia with the same
 * "docu" and "nombre" extras when the list button is tapped, and offers a logout confirmation
 * dialog. The two extras are read once in onCreate and kept in fields, so the click listener
 * forwards whatever values arrived, including null when an extra was absent.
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

public class Lista_asistencia_est extends AppCompatActivity {
    //crear el objeto
    Button blistar;
    /**
     * Filled only in onCreate from the intent extras and never changed afterwards, so every tap of
     * the list button forwards the same pair.
     */
    String docu,nombre;
    TextView tvnom,tvsalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_asistencia_est);
        //se inicializa el objeto
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        blistar = (Button) findViewById(R.id.bListar);
        tvnom = (TextView) findViewById(R.id.nusu);
        //recibir los parametros del login
        Intent intent=getIntent();
        docu=intent.getStringExtra("docu");
        nombre=intent.getStringExtra("nombre");
        //mostrarlos en e objeto
        tvnom.setText(nombre);
        blistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = getIntent();
                // Only docu and nombre are forwarded, so the next screen gets no other data from
                // this one.
                Intent i = new Intent(Lista_asistencia_est.this, Listado_asig_asistencia.class);
                i.putExtra("docu", docu);
                i.putExtra("nombre", nombre);
                startActivity(i);
            }
        });
//acción de salir de la app
        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
    }
    /**
     * Confirming starts ACTION_MAIN with CATEGORY_HOME, which brings up the device home screen,
     * then finish() closes only this activity; other activities in the back stack are left as they
     * are.
     */
    public void alertOneButton() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Setting Dialog Title
        alertDialogBuilder.setTitle("Cerrar Sesíón");
        // Setting Dialog Message
        alertDialogBuilder.setMessage("Está seguro de salir...?");
        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } });
        alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                // Declining just dismisses the dialog and leaves this screen unchanged.
                dialog.cancel();
            } });
        alertDialogBuilder.show();

    }
}
