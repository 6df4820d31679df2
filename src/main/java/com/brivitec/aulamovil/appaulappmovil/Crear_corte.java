/*
 * Lets a teacher add an evaluation item to one of their courses. On create it fetches the
 * teacher's courses as JSON in the background and fills the course spinner. On save it sends the
 * course, period, picked date, percentage and description to the server as GET parameters. Both
 * requests run downloadUrl and readIt on a worker thread and handle the reply in onPostExecute on
 * the UI thread. ids_h is filled by the course loader and read by guardar through the spinner's
 * selected position, so the two must stay aligned.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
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

// Crea una caracteristica de evaluacion (corte, fecha, porcentaje, descripcion) de un curso del profesor
public class Crear_corte extends AppCompatActivity {

    Spinner scurso, scorte;
    DatePicker datePicker;
    EditText porcentaje, descripcion;
    Button bguardar;
    TextView tvnom, tvsalir;
    String docu, nombre;
    /**
     * Entry i holds the id_horario for course spinner row i; it stays null until the course list
     * arrives.
     */
    String[] ids_h; // id_horario de cada curso

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crear_corte);
        scurso = (Spinner) findViewById(R.id.scurso);
        scorte = (Spinner) findViewById(R.id.scorte);
        datePicker = (DatePicker) findViewById(R.id.datePicker2);
        porcentaje = (EditText) findViewById(R.id.cporcentaje);
        descripcion = (EditText) findViewById(R.id.cdescripcion);
        bguardar = (Button) findViewById(R.id.bGuardar);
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

        // The period spinner offers the fixed values 1 to 3, and the selected string is sent
        // unchanged as the corte parameter.
        scorte.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[] {"1", "2", "3"}));

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });

        // docu identifies the teacher whose courses are requested, so this runs only after it has
        // been read from the Intent.
        new ConsultarCursos().execute("http://www.aula-servidor.example/aulamovil/obtener_grupos.php?id_profe=" + docu);
    }

    public void guardar() {
        // The selected position is -1 while the course spinner has no items, whether the load is
        // still pending, failed or returned nothing, so ids_h[c] is read only after ids_h has been
        // filled.
        int c = scurso.getSelectedItemPosition();
        if (c < 0 || porcentaje.getText().toString().isEmpty() || descripcion.getText().toString().isEmpty()) {
            Toast.makeText(getApplicationContext(), "Existen campos vacios o incorrectos", Toast.LENGTH_SHORT).show();
            return;
        }
        // DatePicker months are zero-based, hence the +1; parts are not zero-padded, so month
        // index 2 and day 7 end in -3-7.
        String fecha = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();
        // Only the free-text values are URL-encoded; the id, period and date come from the
        // spinners and the picker and are appended directly.
        new CargarDatos().execute("http://www.aula-servidor.example/aulamovil/insertar_caracteristica.php?id_horario=" + ids_h[c]
                + "&corte=" + scorte.getSelectedItem() + "&fecha=" + fecha + "&porcentaje=" + codificar(porcentaje.getText().toString())
                + "&descripcion=" + codificar(descripcion.getText().toString()));
        // The fields are cleared as soon as the request is queued, before the server answers.
        porcentaje.setText("");
        descripcion.setText("");
    }

    // Lee un arreglo JSON del servidor y llena el spinner con los cursos del profesor
    private class ConsultarCursos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // Any IOException becomes this fixed text, which onPostExecute compares against to
                // tell a connection failure from a server reply.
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
                JSONArray ja = new JSONArray(result);
                // The display strings and ids_h are sized from the same array and filled in the
                // same loop, which keeps spinner row i and ids_h[i] on the same course.
                String[] elementos = new String[ja.length()];
                ids_h = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    ids_h[i] = jo.getString("id_horario");
                    elementos[i] = ids_h[i] + " " + jo.getString("nomb_asignatura") + " , Grupo:" + jo.getString("grupo");
                }
                // The adapter is set even for an empty array, so the spinner ends with no items
                // and guardar sees no selection.
                scurso.setAdapter(new ArrayAdapter<String>(Crear_corte.this, android.R.layout.simple_spinner_item, elementos));
                if (ja.length() == 0) {
                    Toast.makeText(getApplicationContext(), "Todavía no has creado ningún curso", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A reply that is not a JSON array, or an entry without one of the three keys, is
                // only logged; the user sees no message.
                e.printStackTrace();
            }
        }
    }

    // Codifica un valor para usarlo como parametro de la URL
    private String codificar(String valor) {
        try {
            // UTF-8 is a required charset on Java platforms, so the fallback of returning the raw
            // value is not expected to run.
            return URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return valor;
        }
    }

    /**
     * Performs a blocking GET and returns the whole body as one string; it is called only from
     * doInBackground, which keeps it off the main thread. A connect timeout of 15 s or a read
     * timeout of 10 s surfaces as an IOException.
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
                // Closing in finally releases the stream whether readIt returns or throws.
                is.close();
            }
        }
    }

    /**
     * Decodes the stream as UTF-8 line by line and joins the lines with no separator, so line
     * breaks in the reply are dropped.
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

    /**
     * Sends the insert request; any reply other than the failure text is reported as success,
     * whatever the body says.
     */
    private class CargarDatos extends AsyncTask<String, Void, String> {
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
            Toast.makeText(getApplicationContext(), "La característica se creó éxitosamente", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirmation before leaving: "Si" finishes this activity, "NO" only dismisses the dialog.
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
