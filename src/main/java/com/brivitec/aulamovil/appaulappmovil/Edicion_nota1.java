/*
 * Shows one grade of a student with its activity and weight, lets the user change the value, and
 * sends it to the server in a background GET. The starting values arrive as Intent extras. The
 * save button checks the field and starts CargarDatos. CargarDatos runs downloadUrl and readIt on
 * a worker thread and reports success or a connection failure in a toast on the UI thread.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

// Cambia la nota de una calificacion del estudiante
public class Edicion_nota1 extends AppCompatActivity {

    EditText ednota;
    Button bguardar;
    TextView tvnom, tvsalir, tvestudiante, tvactividad;
    /**
     * idcalificacion identifies the grade record sent to the server; the other strings are used
     * only for display and to prefill the field.
     */
    String docu, nombre, idcalificacion, nota, nestudiante, dact, pvlor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edicion_nota1);
        ednota = (EditText) findViewById(R.id.cnota);
        tvestudiante = (TextView) findViewById(R.id.cest);
        tvactividad = (TextView) findViewById(R.id.cactividad);
        bguardar = (Button) findViewById(R.id.bGuardar);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent elIntent = getIntent();
        docu = elIntent.getStringExtra("docu");
        nombre = elIntent.getStringExtra("nombre");
        idcalificacion = elIntent.getStringExtra("id");
        nota = elIntent.getStringExtra("nota");
        nestudiante = elIntent.getStringExtra("nestudiante");
        dact = elIntent.getStringExtra("dact");
        pvlor = elIntent.getStringExtra("pvlor");
        tvnom.setText(nombre);
        tvestudiante.setText(nestudiante);
        // The activity description followed by its weight in percent, as in "description (20%)".
        tvactividad.setText(dact + " (" + pvlor + "%)");
        // The field starts with the current grade, so saving without an edit resends the same
        // value.
        ednota.setText(nota);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the grade is sent as typed.
                if (ednota.getText().toString().isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Debe ingresar la nota", Toast.LENGTH_SHORT).show();
                } else {
                    // Both parameters are URL-encoded, so spaces or separators in the typed value
                    // reach the server as part of the value and not as query syntax.
                    new CargarDatos().execute("http://www.servidor.example/aulamovil/modificar_nota.php?id_calificacion=" + codificar(idcalificacion) + "&nota=" + codificar(ednota.getText().toString()));
                }
            }
        });
    }

    // Codifica un valor para usarlo como parametro de la URL
    private String codificar(String valor) {
        try {
            // UTF-8 is a required charset on Java platforms, so the raw-value fallback is not
            // expected to run.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    /**
     * Blocking GET that returns the whole body; it is called only from doInBackground, and a 15 s
     * connect or 10 s read timeout surfaces as an IOException.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        InputStream is = null;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            Log.d("respuesta", "The response is: " + conn.getResponseCode());
            is = conn.getInputStream();
            return readIt(is);
        } finally {
            if (is != null) {
                // Closing in finally releases the stream whether reading succeeds or throws.
                is.close();
            }
        }
    }

    /**
     * Lines are joined with no separator, so line breaks in the reply are dropped.
     */
    public String readIt(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    private class CargarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // An IOException becomes this fixed text, which onPostExecute matches to show the
                // connection error instead of the success toast.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            // Any other reply, whatever its content, is reported as a successful change.
            Toast.makeText(getApplicationContext(), "La nota se modificó éxitosamente", Toast.LENGTH_LONG).show();
        }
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
