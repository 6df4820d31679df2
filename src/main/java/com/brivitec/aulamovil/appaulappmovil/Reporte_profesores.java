/*
 * Fetches the users of one profile from a web service and lists them, one row per user. onCreate
 * builds the URL from perfil(), which subclasses override (Reporte_estudiantes returns '2' instead
 * of '1'), and starts ConsultarDatos. That task downloads the reply off the UI thread and parses
 * it as a JSON array into elementos. It then calls mostrar to bind the array to the ListView, or
 * shows a notice when the array is empty. The exit link asks before finishing.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Lista de los usuarios registrados con el perfil de profesor
public class Reporte_profesores extends AppCompatActivity {
    TextView tvnom, tvsalir;
    String docu, nombre;
    ListView lista;
    /**
     * Holds the URL built in onCreate, which is also the one passed to ConsultarDatos.
     */
    String miurl = "";
    /**
     * Null until a reply has been parsed; mostrar is called only afterwards, from onPostExecute.
     */
    String[] elementos; // matriz donde se guardan los datos
    JSONArray ja = null;

    // perfil de los usuarios que se listan
    String perfil() {
        // Sent as the cidperfil query value; Reporte_estudiantes returns '2' instead.
        return "1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporte_usuarios);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);
        Intent args = getIntent();
        docu = args.getStringExtra("docu");
        nombre = args.getStringExtra("nombre");
        tvnom.setText(nombre);
        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
        // perfil() returns digits only, so the value needs no encoding; with the default the URL
        // ends in ?cidperfil=1.
        miurl = "http://www.servidor.example/aulamovil/listar_usuarios.php?cidperfil=" + perfil();
        new ConsultarDatos().execute(miurl);
    }

    public void mostrar() {
        // A new adapter over the current elementos is built on each call, so the list shows the
        // latest parsed reply.
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adp);
    }

    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        Log.i("URL", "" + myurl);
        // Spaces are the only characters escaped here; a value 'a b' in the URL is sent as a%20b.
        myurl = myurl.replace(" ", "%20");
        try {
            URL url = new URL(myurl);
            HttpURLConnection conexionhttp = (HttpURLConnection) url.openConnection();
            // Waits up to 15 s to connect and 10 s per read; a timeout becomes an IOException and
            // then the failure text.
            conexionhttp.setReadTimeout(10000 /* milliseconds */);
            conexionhttp.setConnectTimeout(15000 /* milliseconds */);
            conexionhttp.setRequestMethod("GET");
            conexionhttp.setDoInput(true);
            conexionhttp.connect();
            Log.d("respuesta", "The response is: " + conexionhttp.getResponseCode());
            is = conexionhttp.getInputStream();
            return readIt(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public String readIt(InputStream stream) throws IOException {
        // Lines are concatenated without separators, which leaves a JSON array valid for parsing.
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // Any IOException, including HTTP error codes of 400 and up, becomes the fixed
                // text that onPostExecute compares against.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                ja = new JSONArray(result);
                // elementos is replaced even for an empty array, but mostrar runs only when there
                // is at least one user, so an empty reply leaves the list as it was and shows a
                // notice instead.
                elementos = new String[ja.length()];
                if (ja.length() != 0) {
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);
                        // Each row is id, names and surnames joined by spaces, e.g. '10 Ana Ruiz';
                        // a missing key throws a JSONException, which is only printed, and mostrar
                        // is not called.
                        elementos[j] = jo.getString("id") + " " + jo.getString("nombres") + " " + jo.getString("apellidos");
                    }
                    mostrar();
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha registrado ningún usuario", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void alertOneButton() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("Cerrar Sesíón");
        ab.setMessage("Está seguro de salir...?");
        ab.setPositiveButton("Si", new DialogInterface.OnClickListener() {
            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(DialogInterface dialog, int which) {
                // Closes only this report screen, after the user confirms.
                finish();
            }
        });
        ab.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        ab.show();
    }
}
