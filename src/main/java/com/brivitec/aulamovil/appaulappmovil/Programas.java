/*
 * Saves one typed name by sending it to the web service named by servicio(). Subclasses such as
 * Perfiles override servicio() to reuse this whole screen for another script. The save button
 * checks the field, builds the GET URL from servicio() plus the encoded name, clears the field and
 * starts CargarDatos. That task runs downloadUrl off the UI thread, readIt joins the reply into
 * one string, and onPostExecute picks a toast by comparing it with a fixed failure text.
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

// Crea un programa con el nombre ingresado
public class Programas extends AppCompatActivity {

    EditText nom;
    Button bguardar;
    TextView tvnom, tvsalir;
    /**
     * Only the user's name is taken from the Intent, and it is shown in the header.
     */
    String nombre;

    // servicio web que guarda el nombre
    String servicio() {
        // Perfiles returns 'insertar_perfil' here, so the same form posts to insertar_perfil.php
        // with nothing else changed.
        return "insertar_programa";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.programas);
        nom = (EditText) findViewById(R.id.cnombre);
        bguardar = (Button) findViewById(R.id.bGuardar);
        tvnom = (TextView) findViewById(R.id.nusu);
        Intent elIntent = getIntent();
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

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nuevo = nom.getText().toString();
                // Only an empty field is rejected; a name made only of spaces is still sent.
                if (nuevo.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Debe ingresar el nombre", Toast.LENGTH_SHORT).show();
                } else {
                    // With the default servicio(), the name 'Ingenieria Civil' gives
                    // .../insertar_programa.php?cnombre=Ingenieria+Civil.
                    new CargarDatos().execute("http://www.campus.example/aulamovil/" + servicio() + ".php?cnombre=" + codificar(nuevo));
                    // The field is cleared once the task starts, before the server answers, so
                    // after a failed save the name must be typed again.
                    nom.setText("");
                }
            }
        });
    }

    // Codifica un valor para usarlo como parametro de la URL
    private String codificar(String valor) {
        try {
            // UTF-8 is always supported, so the raw-value fallback exists only to satisfy the
            // checked exception.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        InputStream is = null;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 15 s and each read up to 10 s; past either limit an
            // IOException reaches CargarDatos.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Reading the status sends the request; status codes of 400 and up make getInputStream
            // throw, which ends in the failure toast.
            Log.d("respuesta", "The response is: " + conn.getResponseCode());
            is = conn.getInputStream();
            return readIt(is);
        } finally {
            // Closes the stream on success and on error; if no stream was opened, is stays null
            // and the close is skipped.
            if (is != null) {
                is.close();
            }
        }
    }

    public String readIt(InputStream stream) throws IOException {
        // Joins every line without separators; an empty reply yields an empty string, which counts
        // as success.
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
                // Replaces the exception with the fixed text, because only onPostExecute, on the
                // UI thread, may show a toast.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            // Every reply other than the failure text, whatever its content, shows the success
            // toast.
            Toast.makeText(getApplicationContext(), "Los datos se guardaron éxitosamente", Toast.LENGTH_LONG).show();
        }
    }

    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes only this screen, after the user confirms.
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
