/*
 * Enrols a student in a subject within a program and academic period by calling a web service.
 * onCreate queues two loader tasks that fetch JSON arrays and fill the subject and program
 * spinners. They also store parallel code arrays (cod_asignat with cod_profe, and identificador)
 * whose indexes match the spinner positions. guardar reads the selected positions, derives the
 * period from the date picker, and starts CargarDatos with a GET URL built from those arrays.
 * Every task uses downloadUrl and readIt and turns an IOException into the same fixed text that
 * its onPostExecute checks for.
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

// Matricula un estudiante en una asignatura
public class Matricula_Estudiante extends AppCompatActivity {

    EditText id_est;
    Spinner sasignat, sprog;
    DatePicker datePicker;
    Button bguardar;
    TextView tvnom, tvsalir;
    String docu, nombre;
    /**
     * Both are filled from the same JSON entries, so index i of each belongs to spinner row i;
     * they stay null until ConsultarAsignaturas succeeds.
     */
    String[] cod_asignat, cod_profe; // asignaturas y su profesor
    /**
     * Program codes aligned with the rows of sprog; null until ConsultarProgramas succeeds.
     */
    String[] identificador;          // programas

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.matricula_estudiante);
        id_est = (EditText) findViewById(R.id.cid_est);
        sasignat = (Spinner) findViewById(R.id.sasignatura);
        sprog = (Spinner) findViewById(R.id.sprograma);
        datePicker = (DatePicker) findViewById(R.id.datePicker2);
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

        bguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guardar();
            }
        });

        // Both loader tasks are queued here, and each fills only its own spinner and arrays when
        // its reply arrives; guardar depends on both having done so.
        new ConsultarAsignaturas().execute("http://www.campus.example/aulamovil/listar_asignataturas.php");
        new ConsultarProgramas().execute("http://www.campus.example/aulamovil/consultar_programa.php");
    }

    public void guardar() {
        // getSelectedItemPosition returns -1 (AdapterView.INVALID_POSITION) while a spinner has no
        // adapter or no rows, which is why the check below tests for a negative position.
        int a = sasignat.getSelectedItemPosition();
        int p = sprog.getSelectedItemPosition();
        // The negative checks keep guardar from indexing the code arrays before a loader has
        // filled its spinner, or when a list came back empty.
        if (id_est.getText().toString().isEmpty() || a < 0 || p < 0) {
            Toast.makeText(getApplicationContext(), "Debe ingresar el estudiante, la asignatura y el programa", Toast.LENGTH_SHORT).show();
            return;
        }
        // Periodo academico: enero-junio es el 1, julio-diciembre el 2
        String peraca = datePicker.getYear() + (datePicker.getMonth() + 1 <= 6 ? "-1" : "-2");
        // Position a selects both the subject code and its teacher from the same JSON entry, and p
        // selects the program code; only the typed student id goes through codificar.
        new CargarDatos().execute("http://www.campus.example/aulamovil/insertar_mat_clase.php?cid=" + cod_profe[a] + "&cidasinatura=" + cod_asignat[a]
                + "&cper_aca=" + peraca + "&cid_est=" + codificar(id_est.getText().toString()) + "&cprog=" + identificador[p]);
        // The student field is cleared as soon as the request is queued, not after the server
        // answers, while both spinners keep their selection for the next student.
        id_est.setText("");
    }

    // Lee un arreglo JSON del servidor y llena el spinner con las asignaturas
    private class ConsultarAsignaturas extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // Turns any network or HTTP error into the fixed text that onPostExecute checks
                // for.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // An exact match on the fixed text marks a network failure, and the spinner is left as
            // it was.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A reply that is not a JSON array throws here, before any field changes; the
                // exception is only printed.
                JSONArray ja = new JSONArray(result);
                String[] elementos = new String[ja.length()];
                cod_asignat = new String[ja.length()];
                cod_profe = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    cod_asignat[i] = jo.getString("id_asignatura");
                    cod_profe[i] = jo.getString("id_profe");
                    // The row shows the code before the name; id_asignatura 'MAT1' with
                    // nomb_asignatura 'Algebra' shows as 'MAT1 Algebra'.
                    elementos[i] = cod_asignat[i] + " " + jo.getString("nomb_asignatura");
                }
                // A spinner given a non-empty adapter selects position 0, so guardar then sees a
                // valid index without the user touching it.
                sasignat.setAdapter(new ArrayAdapter<String>(Matricula_Estudiante.this, android.R.layout.simple_spinner_item, elementos));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Lee un arreglo JSON del servidor y llena el spinner con los programas
    private class ConsultarProgramas extends AsyncTask<String, Void, String> {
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
                JSONArray ja = new JSONArray(result);
                String[] elementos = new String[ja.length()];
                // Replaced together with the spinner rows, so identificador[p] is the code of the
                // program shown at position p.
                identificador = new String[ja.length()];
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    identificador[i] = jo.getString("id_programa");
                    // Only the program name is shown; its code is held in identificador.
                    elementos[i] = jo.getString("nomb_programa");
                }
                sprog.setAdapter(new ArrayAdapter<String>(Matricula_Estudiante.this, android.R.layout.simple_spinner_item, elementos));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Codifica un valor para usarlo como parametro de la URL
    private String codificar(String valor) {
        // UTF-8 is always available, so the fallback to the raw value is only there for the
        // checked exception.
        try {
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
            // Limits of 15 s to connect and 10 s per read; exceeding either throws an IOException.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Reading the status sends the request; for codes of 400 and up the next call throws
            // an IOException instead of returning a stream.
            Log.d("respuesta", "The response is: " + conn.getResponseCode());
            is = conn.getInputStream();
            return readIt(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    public String readIt(InputStream stream) throws IOException {
        // Lines are joined without separators; JSON still parses because line breaks between
        // tokens carry no meaning.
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
                // The same fixed failure text is used here, so onPostExecute can tell a failed
                // save from a reply.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            // Any reply that is not the failure text is reported as a created enrolment; the
            // body's content is not examined.
            Toast.makeText(getApplicationContext(), "La matricula se creo éxitosamente", Toast.LENGTH_LONG).show();
        }
    }

    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {
                        // Closes only this activity, after the user confirms.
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
