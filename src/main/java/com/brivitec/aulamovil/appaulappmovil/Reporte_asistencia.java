/*
 * Shows one subject's students with their absence counts and opens Detalle_asistencia_alum for a
 * chosen student. onCreate reads the user, subject and student values from the launching Intent
 * and fills the header. init2 then builds a query URL from the document and subject id and runs
 * ConsultarDatos. That task downloads the body through downloadUrl and readIt in the background.
 * onPostExecute parses a JSON array into parallel arrays and calls mostrar to bind the list. The
 * contador field is shared between the item click handler and onResume, so one student at a time
 * can launch the detail screen until this activity resumes.
 */
package com.brivitec.aulamovil.appaulappmovil;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_asistencia extends AppCompatActivity {

    String miurl = "";
    String id  = "";
    ListView lista;
    /**
     * Row text, index-aligned with cod_est, nom_est, ape_est and falla_est, so a clicked position
     * selects the same student in every array.
     */
    String elementos[];
    JSONArray ja  = null;
    Button bmodificar;
    Button blista;
    TextView tvnom;
    TextView tvsalir;
    TextView titulo, nasignat;
    String nombre, docu, ida;
    String n_est, idn, id_est, idc, ape_est[];
    String cod_est[], nom_est[];
    String nomasig;
    String a_est, f_est, fec, ia;
    String fechas[];
    TextView fech;
    String idfa;
    String idasig, idestudiante;
    String n_asignatura;
    String idasignatura;
    String falla_est[];
    String idf;
    /**
     * 0 while a selection may open the detail screen, 1 once one has; only onResume and
     * deselecting a highlighted row reset it.
     */
    int contador = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Without this reset, returning from Detalle_asistencia_alum would leave every
        // unhighlighted row inert.
        contador = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporte_asistencia);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        blista = (Button) findViewById(R.id.bListar);
        bmodificar = (Button) findViewById(R.id.bModificar);
        tvnom = (TextView) findViewById (R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);
        nasignat = (TextView) findViewById (R.id.casinatura);


        Intent intent = getIntent();
        docu = intent.getStringExtra("docu");
        nombre = intent.getStringExtra("nombre");
        // These extras are kept so they can be forwarded unchanged to the detail screen when a
        // student is tapped.
        idasignatura = intent.getStringExtra("idasignatura");
        n_asignatura = intent.getStringExtra("n_asignatura");
        idestudiante = intent.getStringExtra("idestudiante");

        tvnom.setText(nombre);
        nasignat.setText(n_asignatura);

        tvsalir =(TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                alertOneButton();

            }
        });

        init2();

    }

    public void init2()
    {
        Intent intent = getIntent();

        docu = intent.getStringExtra("docu");
        idasignatura = intent.getStringExtra("idasignatura");
        idestudiante = intent.getStringExtra("idestudiante");
        // The document goes in cid_profe and the subject id in cnom_asig. Both are URL-encoded, so
        // a value such as "Álgebra I" is sent as "%C3%81lgebra+I" and cannot break the query
        // string.
        miurl = "http://www.campus-server.example/aulamovil/listar_asistencia1.php?cid_profe=" + codificar(docu) + "&cnom_asig=" + codificar(idasignatura) ;



        // An AsyncTask instance can run only once, so a fresh one is created on every call.
        ConsultarDatos tarea1 = new ConsultarDatos();
        tarea1.execute(miurl);

    }

    /**
     * String.valueOf turns a null extra into the text "null", so a missing value is sent as "null"
     * rather than failing. UTF-8 is supported on every Java platform, so the catch only satisfies
     * the checked exception.
     */
    private static String codificar(String valor) {
        try {
            return URLEncoder.encode(String.valueOf(valor), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public void mostrar()
    {
        // Reached only after onPostExecute filled elementos and the parallel arrays from a
        // non-empty response.
        ArrayAdapter<String> fila = new ArrayAdapter<String>
                (this, android.R.layout.simple_list_item_1, elementos);

        lista.setAdapter(fila);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A non-null tag stores the highlight color of a chosen row; null is read as 0,
                // which never matches selectedColor.
                int color = view.getTag() == null ? 0 : (Integer) view.getTag();

                int color1 = 0;
                if (view.getTag() != null)
                    color1 = (Integer) view.getTag();

                int selectedColor = Color.parseColor("#16bb1b");

                // Tapping the highlighted row again restores the plain background, clears its tag
                // and allows a new selection.
                if (color == selectedColor) {
                    view.setBackgroundColor(Color.parseColor("#CCFF99"));
                    view.setTag(null);
                    contador = 0;
                }

                else {
                    // While contador is 1, taps on other rows do nothing until the user deselects
                    // or this activity resumes.
                    if (contador == 0) {
                        view.setBackgroundColor(selectedColor);
                        view.setTag(selectedColor);

                        // Forwards the subject context received by this screen together with the
                        // tapped student's id, first names and surnames at position i.
                        Intent intent = new Intent (Reporte_asistencia.this, Detalle_asistencia_alum.class);

                        intent.putExtra("docu", docu);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("n_asignatura", n_asignatura);
                        intent.putExtra("idasignatura", idasignatura);
                        intent.putExtra("idestudiante", cod_est[i]);
                        intent.putExtra("nestudiante", nom_est[i]);
                        intent.putExtra("aestudiante", ape_est[i]);


                        startActivity(intent);

                        contador = 1;

                    }

                }

            }

        });

    }

    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        Log.i("URL", ""+myurl);

        // With the parameters already URL-encoded this only affects spaces in the fixed part of
        // the address.
        myurl = myurl.replace(" ", "%20");
        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Timeouts are 10 s for reading and 15 s for connecting. An error status makes
            // getInputStream throw, which ends up as the failure message in doInBackground.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            // Convert the InputStream into a string

            String contentAsString = readIt(is);

            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // The stream is closed in finally so it is released even when readIt throws part way
            // through.
            if (is != null) {
                is.close();
            }
        }
    }


    /**
     * Lines are appended without their terminators, so the result is the body with line breaks
     * removed, which is harmless for JSON.
     */
    public String readIt(InputStream stream) throws IOException {
        //Basic text reader, read the content of the json returned from the server
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        StringBuilder builder = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            //to show each line we use a string builder
            builder.append(line);
        }
        //we return all the content as a string
        return builder.toString();
    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                // Any IOException is reported as this fixed text, which onPostExecute checks for
                // by exact comparison.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // On a network failure only a toast appears and any previously shown list stays as it
            // was.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // A non-array body, such as an error page, throws JSONException, which is only
                // printed, so no list is bound.
                ja = new JSONArray(result);

                elementos = new String[ja.length()];
                cod_est = new String[ja.length()];
                nom_est = new String[ja.length()];
                ape_est = new String[ja.length()];
                falla_est = new String[ja.length()];
                // fechas is sized here but never filled in this loop.
                fechas = new String[ja.length()];


                if (ja.length() != 0)
                {
                    for(int i=0; i<ja.length(); i++){

                        // getString throws when a key is missing, which abandons the whole parse
                        // before mostrar runs.
                        JSONObject jo = ja.getJSONObject(i);
                        id_est = jo.getString("id_estudiante");
                        n_est = jo.getString("nombres");
                        a_est = jo.getString("apellidos");
                        f_est = jo.getString("asistencia");

                        // For id "12", names "Ana", surnames "Ruiz" and asistencia "3" the row
                        // shows three lines: "12", "Ana Ruiz" and "Inasistencias: 3".
                        elementos[i] = id_est + "\n" + n_est + " " + a_est + "\nInasistencias: " + f_est;
                        cod_est[i] = id_est;
                        nom_est[i] = n_est;
                        ape_est[i] = a_est;
                        falla_est[i] = f_est;

                        Intent intent = getIntent();
                        idc = intent.getStringExtra(cod_est[i]);
                        idn = intent.getStringExtra(nom_est[i]);
                        ida = intent.getStringExtra(ape_est[i]);
                        idfa = intent.getStringExtra(falla_est[i]);
                    }

                    mostrar();
                }
                else
                {

                    // An empty array gives only this toast, and the list adapter is left unset.
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura",Toast.LENGTH_LONG).show();
                }


            } catch (JSONException e) {

                e.printStackTrace();
            }

        }
    }

    /**
     * Confirms logout. "Si" starts the launcher home Intent in a new task and finishes this
     * activity; "NO" cancels the dialog and stays here.
     */
    public void alertOneButton(){

        AlertDialog.Builder alerta = new AlertDialog.Builder(this);
        alerta.setTitle("Cerrar Sesíón");
        alerta.setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intToHome = new Intent(Intent.ACTION_MAIN);
                        intToHome.addCategory(Intent.CATEGORY_HOME);
                        intToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intToHome);
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }
}
