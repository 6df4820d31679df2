/*
 * Shows the signed-in user's name, a button that opens Lista_curso1, and an exit prompt. onCreate
 * reads docu and nombre from the launching intent and forwards both unchanged when the button is
 * tapped.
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

public class Lista_horario extends AppCompatActivity {
    String docu, nombre;
    Button blistar;
    TextView tvnom, tvsalir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_horario);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        blistar = (Button) findViewById(R.id.bListar);
        tvnom=(TextView)findViewById(R.id.nusu);

        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        nombre = i.getStringExtra("nombre");

        tvnom.setText(nombre);

        // Passes on the same docu and nombre received here, so Lista_curso1 gets identical session
        // data.
        blistar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=getIntent();
                Intent intent;
                intent = new Intent(Lista_horario.this, Lista_curso1.class);
                intent.putExtra("docu", docu);
                intent.putExtra("nombre", nombre);
                startActivity(intent);
            }
        });

        // The exit label is wired after the button; both listeners act only on later taps, so this
        // order has no effect.
        tvsalir = (TextView)findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
    }
    /**
     * Exit confirmation: "Si" brings up the home screen as a new task and finishes only this
     * activity; "NO" dismisses the dialog.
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
                                // Only this activity is finished; other activities in the back
                                // stack are left in place.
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
