/*
 * Shows the detail of one class session and the students who signed it. onCreate takes the session
 * keys from the launching intent and starts ConsultarDetalle. When that answer parses,
 * ConsultarDetalle puts the session fields on screen, replaces detalle with the id the server
 * returned and chains ConsultarFirmas, which fills the list. Both tasks download through
 * downloadUrl and readIt off the main thread. Either task reports a failure by returning a fixed
 * message that its onPostExecute compares against. The exit link asks for confirmation before
 * closing the screen.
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Detalle del contenido de una sesion y los estudiantes que la firmaron
public class Verificar_contenidos extends AppCompatActivity {
    TextView tvnom, tvsalir, tvdetalle;
    ListView lista;
    /**
     * Copied from the intent extras in onCreate; detalle is later overwritten with the id at index
     * 0 of the detail answer, and that id is what the signatures query uses.
     */
    String docu, nombre, detalle, sesion, horario, idasignatura;
    /**
     * Both are filled only by ConsultarFirmas and rebuilt on each answer.
     */
    String[] elementos;
    JSONArray ja = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verificar_contenidos);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);
        tvnom = (TextView) findViewById(R.id.nusu);
        tvdetalle = (TextView) findViewById(R.id.cdetalle);
        lista = (ListView) findViewById(R.id.LISTA);

        Intent intent = getIntent();
        docu = intent.getStringExtra("docu");
        nombre = intent.getStringExtra("nombre");
        detalle = intent.getStringExtra("detalle");
        sesion = intent.getStringExtra("sesion");
        horario = intent.getStringExtra("horario");
        idasignatura = intent.getStringExtra("idasignatura");
        tvnom.setText(nombre);

        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });

        // Each value goes through codificar, so spaces, '&' or '=' in a value cannot split the
        // query string; for example "A&B" is sent as "A%26B".
        new ConsultarDetalle().execute("http://www.servidor.example/aulamovil/consultar_contenido.php?cdetalle=" + codificar(detalle)
                + "&cprofe=" + codificar(docu) + "&csesion=" + codificar(sesion)
                + "&casignatura=" + codificar(idasignatura) + "&chorario=" + codificar(horario));
    }

    private static String codificar(String valor) {
        try {
            // String.valueOf turns a missing extra (null) into the text "null", so the request is
            // still built instead of throwing.
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // The Java platform must support UTF-8, so this branch is not expected to run; it is
            // rethrown unchecked so callers need no checked exception.
            throw new IllegalStateException(e);
        }
    }

    // detalle de la sesion: [id, sesion, id asignatura, asignatura, horario, fecha]
    private class ConsultarDetalle extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Runs on the background thread; any IOException, including a refused connection
                // or a timeout, is turned into the fixed message below instead of propagating.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The literal must match the one returned by doInBackground exactly, since this
            // comparison is the only way a download failure is recognised.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A non-array answer, or one with fewer than six entries, throws JSONException and
                // ends in the toast below, so the signatures are never requested.
                JSONArray det = new JSONArray(result);
                detalle = det.getString(0);
                tvdetalle.setText("Sesión: " + det.getString(1) + "\nAsignatura: " + det.getString(3)
                        + "\nHorario: " + det.getString(4) + "\nFecha: " + det.getString(5));
                // Chained here so the signatures query runs only after the detail answer has
                // supplied the session id; the id is sent without encoding.
                new ConsultarFirmas().execute("http://www.servidor.example/aulamovil/listar_firmas.php?cdetalle=" + detalle);
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "No se ha registrado el contenido de la sesión", Toast.LENGTH_LONG).show();
            }
        }
    }

    // estudiantes que firmaron la sesion
    private class ConsultarFirmas extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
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
                // Each array element must be an object with id_estudiante, nombres and apellidos;
                // for example {"id_estudiante":"3001","nombres":"A","apellidos":"B"} becomes the
                // row "3001 A B".
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    elementos[i] = jo.getString("id_estudiante") + " " + jo.getString("nombres") + " " + jo.getString("apellidos");
                }
                // The adapter is set even for an empty array, so an empty answer clears the list
                // before the toast explains why.
                lista.setAdapter(new ArrayAdapter<String>(Verificar_contenidos.this, android.R.layout.simple_list_item_1, elementos));
                if (ja.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Ningún estudiante ha firmado la sesión", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed signatures answer is only logged; the list keeps whatever adapter it
                // had and no message is shown.
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the URL with a GET and returns the body as one string. Any remaining spaces are
     * turned into %20 before the URL is built. Connecting may take up to 15 s and each read up to
     * 10 s. HttpURLConnection throws IOException from getInputStream when the status is 400 or
     * above, so an error status reaches the callers the same way as a network failure.
     */
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;
        Log.i("URL", "" + myurl);
        myurl = myurl.replace(" ", "%20");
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
            // The stream is null when the connection or the request failed before it was opened,
            // so it is closed only if it was obtained.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Decodes the stream as UTF-8 and concatenates its lines without separators, so line breaks in
     * the body are dropped; an empty body gives "".
     */
    public String readIt(InputStream stream) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = in.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Confirmation before leaving: "Si" finishes this activity and returns to the previous screen,
     * and "NO" only dismisses the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
