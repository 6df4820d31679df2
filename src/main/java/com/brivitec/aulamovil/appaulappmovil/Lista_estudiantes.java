package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;

public class Lista_estudiantes extends AppCompatActivity {
    TextView tvnom, tvasignatura, tvcorte, tvact, txvasignatura, txvcorte, txvact, tvper, txvper, tvsalir;
    String docu, nombre, per;
    String idasignatura, n_asignatura, corte, act, fech;
    ListView lista;
    Button blista;
    String miurl = "";
    String id = "";
    String[] elementos,cod_est, nom_est;
    JSONArray ja = null;
    int contador = 0;
    String coest, nomest,na;
    String codigoest;

    public Lista_estudiantes(){

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_estudiantes);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvnom = (TextView) findViewById(R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);
        txvasignatura = (TextView) findViewById(R.id.text_asig);
        txvcorte = (TextView) findViewById(R.id.text_corte);
        txvact = (TextView) findViewById(R.id.text_act);
        tvasignatura = (TextView) findViewById(R.id.casinatura);
        tvcorte = (TextView) findViewById(R.id.ccorte);
        tvact = (TextView) findViewById(R.id.cactividad);

        tvsalir = (TextView)findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
    }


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
