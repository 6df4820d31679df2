/*
 * Lists subjects returned by a JSON web service and opens a detail screen for the tapped one.
 * onCreate reads docu and nombre from the Intent, builds the request from servicio() and starts
 * ConsultarDatos. Its onPostExecute fills ja and the parallel arrays, then calls mostrar to bind
 * the list. Subclasses change the source and the destination by overriding servicio() and abrir(),
 * which read docu, nombre, ja and the arrays set here.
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
import android.widget.AdapterView;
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

// Asignaturas del profesor para tomar la asistencia; la elegida abre su asistencia
public class Listado_asig_asistencia extends AppCompatActivity {

    ListView lista;
    /**
     * Parallel arrays indexed by list position: elementos holds the row text, while cod_asignat
     * and nom_asignat hold the subject id and name for the same row.
     */
    String elementos[], cod_asignat[], nom_asignat[], miurl = "";
    TextView tvnom, tvsalir;
    String docu, nombre;
    /**
     * Whole parsed reply, kept for subclasses that need fields beyond id and name; null until a
     * reply parses.
     */
    JSONArray ja = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listado_asig_asistencia);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvnom = (TextView) findViewById(R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);

        Intent intent = getIntent();
        docu = intent.getStringExtra("docu");
        nombre = intent.getStringExtra("nombre");
        tvnom.setText(nombre);

        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        // servicio() is called only after docu has been read, because implementations build the
        // query from it.
        miurl = "http://www.servidor.example/aulamovil/" + servicio();
        new ConsultarDatos().execute(miurl);
    }

    // servicio web que da las asignaturas de la lista
    String servicio() {
        return "listar_asignataturas_prof.php?cidprofe=" + docu;
    }

    // pantalla que abre la asignatura elegida
    Intent abrir(int position) {
        // position indexes the arrays filled in onPostExecute; rows can only be tapped after
        // mostrar has bound them, so it is always within range.
        Intent intent = new Intent(this, Detalle_asistencia_alum.class);
        intent.putExtra("docu", docu);
        intent.putExtra("nombre", nombre);
        intent.putExtra("idasignatura", cod_asignat[position]);
        intent.putExtra("n_asignatura", nom_asignat[position]);
        return intent;
    }

    /**
     * Binds elementos to a simple list and routes each tap through abrir; it is called only after
     * all three arrays have been filled.
     */
    public void mostrar() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(abrir(position));
            }
        });
    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // An IOException becomes this fixed text, which onPostExecute compares against to
                // show the connection error.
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
                // ja is replaced before the rows are built, so abrir in a subclass reads the same
                // array that produced the rows.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                cod_asignat = new String[ja.length()];
                nom_asignat = new String[ja.length()];
                // With no subjects the list is never bound, and a toast explains why it is empty.
                if (ja.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);
                        cod_asignat[i] = jo.getString("id_asignatura");
                        nom_asignat[i] = jo.getString("nomb_asignatura");
                        // Row text is the id, a period and a space, then the name, as in "7.
                        // name".
                        elementos[i] = cod_asignat[i] + ". " + nom_asignat[i];
                    }
                    mostrar();
                } else {
                    Toast.makeText(getApplicationContext(), "No se encontró ninguna asignatura", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that is not a JSON array, or a row without one of the two keys, is only
                // logged.
                e.printStackTrace();
            }
        }
    }

    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        // Only spaces are escaped here; every other character goes into the URL as it is.
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A 15 s connect or 10 s read timeout surfaces as an IOException, which doInBackground
            // turns into the failure text.
            conn.setReadTimeout(10000); /* milliseconds */
            conn.setConnectTimeout(15000); /* milliseconds */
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
     * Decodes as UTF-8 and joins the lines with no separator, so the reply's line breaks are
     * dropped before JSON parsing.
     */
    public String readIt(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            stringBuilder.append(line);
        }
        return stringBuilder.toString();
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
                    public void onClick(DialogInterface dialog, int which) {
                        Listado_asig_asistencia.this.finish();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
