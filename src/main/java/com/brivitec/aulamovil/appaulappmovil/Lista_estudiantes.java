/*
 * Loads the students for one teacher and subject, lists them, and opens Detalle for the tapped
 * one. onCreate reads the teacher document, name, schedule id and subject id from the launching
 * intent, then init2 builds the query and starts ConsultarDatos. Its background step calls
 * downloadUrl, which uses readIt. Its UI step parses the JSON reply into three parallel arrays
 * before mostrar binds them to the list. mostrar is only called after the arrays are filled, so a
 * row position always indexes a matching code and name; the exit label asks for confirmation
 * through alertOneButton.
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
import android.widget.Button;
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

public class Lista_estudiantes extends AppCompatActivity {
    TextView tvnom, tvasignatura, tvcorte, tvact, txvasignatura, txvcorte, txvact, tvper, txvper, tvsalir;
    String docu, nombre, per;
    String idasignatura, n_asignatura, corte, act, fech;
    ListView lista;
    Button blista;
    String miurl = "";
    String id = "";
    /**
     * Parallel arrays sized to the reply length: elementos holds the row text, cod_est the student
     * code and nom_est the full name, all at the same index for one student.
     */
    String[] elementos,cod_est, nom_est;
    JSONArray ja = null;
    int contador = 0;
    String coest, nomest,na;
    String codigoest;
    String id_horario;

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

        // A missing extra comes back as null; docu or idasignatura would then be concatenated into
        // the query as the text "null".
        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        nombre = i.getStringExtra("nombre");
        id_horario = i.getStringExtra("id_horario");
        idasignatura = i.getStringExtra("id_asignatura");
        tvnom.setText(nombre);
        init2();
    }

    public void init2(){
        // Teacher document and subject id go into the query string unencoded; downloadUrl only
        // turns spaces into %20 before connecting.
        miurl="http://www.aulamovil.example/aulamovil/listar_estudiante.php?cid_profe="+docu+"&cnom_asig="+idasignatura;
        // The request runs on the AsyncTask worker thread and results reach the UI only through
        // onPostExecute, so the arrays are not ready when this returns.
        new ConsultarDatos().execute(miurl);
    }

    public void mostrar(){
        // Row order follows elementos, which is why the click handler can use position directly as
        // an index into cod_est and nom_est.
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adap);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Forwards the session data plus the tapped student's code and full name (under
                // "inf") to Detalle.
                Intent in = new Intent(Lista_estudiantes.this, Detalle.class);
                in.putExtra("docu", docu);
                in.putExtra("nombre", nombre);
                in.putExtra("id_estudiante", cod_est[position]);
                in.putExtra("id_horario", id_horario);
                in.putExtra("id_asignatura", idasignatura);
                in.putExtra("inf", nom_est[position]);
                startActivity(in);
            }
        });
    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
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
                // A reply that is not a JSON array, or a row missing one of the three keys, throws
                // JSONException, which is only logged, so no list and no message appear.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                cod_est = new String[ja.length()];
                nom_est = new String[ja.length()];
                if (ja.length() != 0) {
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jo = ja.getJSONObject(j);
                        coest = jo.getString("id_estudiante");
                        nomest = jo.getString("nombres") + " " + jo.getString("apellidos");
                        // Example: id_estudiante "7", nombres "X", apellidos "Y" give the row "7
                        // \n X Y", shown on two lines, with cod_est "7" and nom_est "X Y".
                        elementos[j] = coest + " \n " + nomest;
                        cod_est[j] = coest;
                        nom_est[j] = nomest;
                    }
                    mostrar();
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha matriculado ningún estudiante", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a GET and returns the whole body as text; the stream is closed in finally even when
     * reading fails, while the IOException still reaches doInBackground.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads wait up to 10 s for data and connecting up to 15 s; a timeout surfaces as an
            // IOException and so as the failure text.
            conn.setReadTimeout(10000 /* ms */);
            conn.setConnectTimeout(15000 /* ms */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            Log.d("respuesta", "The response is: " + conn.getResponseCode());
            is = conn.getInputStream();
            return readIt(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Joins lines with no separator, dropping line breaks, which JSON parsing does not depend on.
     */
    public String readIt(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }


    /**
     * Confirms exit: "Si" launches the home screen in a new task and closes only this activity;
     * "NO" just dismisses the dialog.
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
