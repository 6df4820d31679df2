/*
 * Reads the grades and percentage weights of the first two grading periods, works out the weighted
 * grade accumulated so far, and works out the grade needed in the third period to reach
 * NOTA_APROBATORIA. onCreate binds the views and shows the user name passed in the Intent. It
 * wires the calculate button to calcular, and the exit label to a confirmation dialog that
 * finishes the activity.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;

// Control de notas: con la nota y el peso de los cortes presentados calcula
// la nota que falta en el ultimo corte para aprobar
public class Contol_notas extends AppCompatActivity {

    /**
     * Target final grade on the same scale as the entered grades; calcular solves for the
     * third-period grade that lifts the weighted total to this value.
     */
    static final double NOTA_APROBATORIA = 3.0;

    EditText nota1, por1, nota2, por2;
    Button bcalcular;
    TextView tvnom, tvsalir, resultado;
    String docu, nombre;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contol_notas);
        nota1 = (EditText) findViewById(R.id.cnota1);
        por1 = (EditText) findViewById(R.id.cpor1);
        nota2 = (EditText) findViewById(R.id.cnota2);
        por2 = (EditText) findViewById(R.id.cpor2);
        bcalcular = (Button) findViewById(R.id.bCalcular);
        resultado = (TextView) findViewById(R.id.cresultado);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent elIntent = getIntent();
        docu = elIntent.getStringExtra("docu");
        nombre = elIntent.getStringExtra("nombre");
        tvnom.setText(nombre);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        bcalcular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calcular();
            }
        });
    }

    public void calcular() {
        // All four fields must be filled before anything is parsed; if one is empty a toast is
        // shown and the result view is left unchanged.
        if (nota1.getText().toString().isEmpty() || por1.getText().toString().isEmpty()
                || nota2.getText().toString().isEmpty() || por2.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Debe ingresar las notas y los porcentajes", Toast.LENGTH_SHORT).show();
            return;
        }
        double p1 = Double.parseDouble(por1.getText().toString());
        double p2 = Double.parseDouble(por2.getText().toString());
        // The third period gets whatever percentage the first two leave.
        double pendiente = 100 - p1 - p2; // peso del ultimo corte
        // Weights totalling 100 or more leave nothing to solve for; for example 60 and 40 give 0
        // and are rejected, which also keeps the division below away from zero.
        if (pendiente <= 0) {
            Toast.makeText(getApplicationContext(), "Los porcentajes deben sumar menos de 100", Toast.LENGTH_SHORT).show();
            return;
        }
        // Divided by 100 because the weights are percentages; grades 3.0 and 2.0 at 30% each give
        // (90 + 60) / 100 = 1.5.
        double acumulado = (Double.parseDouble(nota1.getText().toString()) * p1
                + Double.parseDouble(nota2.getText().toString()) * p2) / 100;
        // Solves acumulado + x * pendiente / 100 = NOTA_APROBATORIA for x; with 1.5 accumulated
        // and 40% pending, (3.0 - 1.5) * 100 / 40 = 3.75. If the target is already reached the
        // result would be negative, so it is clamped to 0.
        double faltante = Math.max(0, (NOTA_APROBATORIA - acumulado) * 100 / pendiente);
        // Always two decimals, so 1.5 is shown as 1.50.
        DecimalFormat df = new DecimalFormat("#0.00");
        resultado.setText("Acumulado: " + df.format(acumulado) + "\nNota faltante en el corte 3 ("
                + df.format(pendiente) + "%): " + df.format(faltante));
    }

    /**
     * Asks before leaving: "Si" finishes this activity, "NO" only dismisses the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).show();
    }
}
