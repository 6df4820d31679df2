/*
 * Shows one student's grades for one course and grading period (corte), all taken from the
 * launching intent's extras. onCreate fills the header views and calls init2. init2 builds two GET
 * URLs from the same extras and starts two AsyncTasks. ConsultarDatos turns the per-activity
 * grades into parallel arrays and hands them to mostrar, and ConsultarNotaDefinitiva turns the
 * final grade into elementosdef for mostrardef. Tapping an activity row highlights it and opens
 * Edicion_nota1 with that row's values; the exit label asks for confirmation before leaving to the
 * home screen.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lista_calificaciones extends AppCompatActivity {
    // declaracion de variables y objetos
    TextView tvnom, tvcorte, tvestudiante, tvasignatura, def, tvsalir, tdef;
    /**
     * Both URLs are built in init2; the fields keep them only for logging and reuse.
     */
    String miurl = "";
    String miurl2 = "";
    String id = "";
    /**
     * Holds the per-activity array parsed by ConsultarDatos; ConsultarNotaDefinitiva uses its own
     * local variable, so this field is not overwritten by the final-grade response.
     */
    JSONArray ja = null;
    String docu;//cedula
    String nombre;//nombre
    String idasignatura, n_asignatura, idestudiante, nestudiante, idcp, ia, nota;
    /**
     * Parallel arrays: index i in elementos, ids_n, ids_a, ids_c, ids_dc, ids_vp and ids_fecha all
     * come from the same JSON object i, and i equals the row position in lista.
     */
    String[] ids_c, ids_dc, ids_a, ids_n, ids_vp, ids_fecha, elementos, elementosdef, not_def;
    ListView lista, listadef;
    String idact, idescrip, not, id_calif, idvp, ida, idc, idvlor, iddact, fecha, fech, corte, act; //actividades
    double califi, nd;
    double[] ndef;
    Button blista, bmodificar;
    /**
     * Selection guard for lista: 0 means no row is highlighted, 1 means a row was highlighted and
     * its editor opened; while it is 1, taps on other rows are ignored.
     */
    int contador = 0;//validar opciones seleccionadas

    //metodo oncreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_calificaciones);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        //button del layout
        blista = (Button) findViewById(R.id.blistar_asig);//button listar

        //boton modificar
        bmodificar = (Button) findViewById(R.id.bModificar);

        //textview del layout
        tvnom = (TextView) findViewById(R.id.nusu);
        tvcorte = (TextView) findViewById(R.id.ccorte);
        tvestudiante = (TextView) findViewById(R.id.cest);
        tvasignatura = (TextView) findViewById(R.id.casinatura);

        //listview de la lista del layaout
        lista = (ListView) findViewById(R.id.LISTA);
        listadef = (ListView) findViewById(R.id.LISTADEF);

        // declaracion de objeto de tipo Intent
        Intent i = getIntent();

        //declaracion de variables obtenidas por el intent
        docu = i.getStringExtra("docu");//cedula del docente
        nombre = i.getStringExtra("nombre");//nombre del docente
        idasignatura = i.getStringExtra("idasignatura");//id de la asignatura
        n_asignatura = i.getStringExtra("n_asignatura");//nombre de la asignatura
        idestudiante = i.getStringExtra("id_estudiante");//identificacion del estudiante
        nestudiante = i.getStringExtra("nom_est");//nombre de losestudiante
        corte = i.getStringExtra("corte");

        act = i.getStringExtra("act");
        idcp = i.getStringExtra("des_act");

        tvnom.setText(nombre);
        tvnom.setText(nombre);
        tvestudiante.setText(nestudiante);
        tvasignatura.setText(n_asignatura);
        tvcorte.setText(corte);

        tvsalir = (TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertOneButton();
            }
        });

        // Must run after the views are looked up, because the async results call mostrar and
        // mostrardef, which use lista and listadef.
        init2();
    }

    //metodo init
    public void init2() {

        // Re-reads the same extras as onCreate, so the URLs use identical values.
        Intent i = getIntent();

        //obtener datos del intent
        docu = i.getStringExtra("docu");
        idasignatura = i.getStringExtra("idasignatura");
        idestudiante = i.getStringExtra("id_estudiante");
        corte = i.getStringExtra("corte");

        // url para obtener nota por actividad
        miurl = "http://www.aula-servidor.example/aulamovil/consultar_nota.php?cid_profe="
                + docu
                + "&cnom_asig="
                + idasignatura
                + "&cestudiante="
                + idestudiante
                + "&ccorte="
                + corte;

        // url para obtener nota definitiva por asignatura
        miurl2 = "http://www.aula-servidor.example/aulamovil/consultar_nota1.php?cid_profe="
                + docu
                + "&cnom_asig="
                + idasignatura
                + "&cestudiante="
                + idestudiante
                + "&ccorte="
                + corte;
        // Extras are concatenated as-is, with only spaces later turned into %20; a missing extra
        // becomes the text "null". Example: docu 123, idasignatura 7, idestudiante 55 and corte 1
        // give ...consultar_nota.php?cid_profe=123&cnom_asig=7&cestudiante=55&ccorte=1.
        new ConsultarDatos().execute(miurl);
        // Runs independently of the first task; each task fills only its own arrays and list.
        new ConsultarNotaDefinitiva().execute(miurl2);
    }

    //metodo mostrar
    public void mostrar() {

        // Precondition: elementos is filled; mostrar is called only from ConsultarDatos after the
        // loop.
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adaptador);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection state lives in the row view's tag as the Integer colour.
                // Color.parseColor("#16bb1b") is the ARGB int 0xFF16BB1B, which is -15287525, and
                // toString plus Integer.valueOf turn it back into the same number for the
                // comparison.
                int color = view.getTag() == null ? 0 : Integer.valueOf(view.getTag().toString());

                int color1 = view.getTag() == null ? 0 : Integer.valueOf(view.getTag().toString());

                int green = Color.parseColor("#16bb1b");

                // Tapping the highlighted row again restores the dark background, clears the tag
                // and frees the guard.
                if (color == green) {

                    view.setBackgroundColor(Color.parseColor("#4d413e"));
                    view.setTag(null);
                    contador = 0;

                } else {
                    // Only opens the editor when no row is currently highlighted.
                    if (contador == 0) {

                        view.setBackgroundColor(Color.parseColor("#16bb1b"));
                        view.setTag(green);

                        // The extras sent use the keys idestudiante and nestudiante, not the
                        // id_estudiante and nom_est keys this activity reads.
                        Intent intent = new Intent(Lista_calificaciones.this, Edicion_nota1.class);
                        intent.putExtra("docu", docu);
                        intent.putExtra("nombre", nombre);
                        intent.putExtra("idasignatura", idasignatura);
                        intent.putExtra("n_asignatura", n_asignatura);
                        intent.putExtra("idestudiante", idestudiante);
                        intent.putExtra("nestudiante", nestudiante);
                        intent.putExtra("corte", corte);

                        // position indexes the parallel arrays directly, because the adapter was
                        // built from elementos in the same order.
                        intent.putExtra("act", ids_a[position]);
                        intent.putExtra("nota", ids_n[position]);
                        intent.putExtra("id", ids_c[position]);
                        intent.putExtra("dact", ids_dc[position]);
                        intent.putExtra("pvlor", ids_vp[position]);
                        startActivity(intent);

                        // Left at 1 until the user taps the green row again, so a second row
                        // cannot open another editor.
                        contador = 1;
                    }
                }
            }
        });
    }

    //metodo mostrardef
    public void mostrardef() {

        // Precondition: elementosdef is filled by ConsultarNotaDefinitiva before this call.
        ArrayAdapter<String> adaptadordef = new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, elementosdef);
        listadef.setAdapter(adaptadordef);

        // The listener is empty, so final-grade rows are display only.
        listadef.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    //Metodo que crea el objeto url
    private String downloadUrl(String myurl) throws IOException {
        InputStream is = null;

        Log.i("URL", "" + myurl);
        // Spaces are the only characters encoded; other reserved characters in the extras reach
        // the URL unchanged.
        myurl = myurl.replace(" ", "%20");
        try {
            URL url = new URL(myurl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Limits are 10 s for reading and 15 s for connecting; exceeding either raises an
            // IOException that doInBackground turns into the error text.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();

            // The code is only logged; for error statuses (400 and above) getInputStream throws an
            // IOException, so those responses also end as the error text.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readIt(is);

            return contentAsString;

            // Makes sure that the InputStream is closed after the app is
            // finished using it.
        } finally {
            // Runs whether readIt returns or throws, so the stream is closed on both paths.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Lines are joined without separators, so the line breaks in the response are dropped; that
     * does not change JSON content.
     */
    public String readIt(InputStream stream) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        String line;
        StringBuilder result = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }

        return result.toString();
    }

    /**
     * Uses AsyncTask to create a task away from the main UI thread. This task
     * takes a URL string and uses it to create an HttpUrlConnection. Once the
     * connection has been established, the AsyncTask downloads the contents of
     * the webpage as an InputStream. Finally, the InputStream is converted into
     * a string, which is displayed in the UI by the AsyncTask's onPostExecute
     * method.
     */

    //clase para consultar datos
    private class ConsultarDatos extends AsyncTask<String, Void, String> {

        /**
         * Runs off the UI thread; failures come back as a fixed message instead of an exception,
         * because onPostExecute cannot receive it otherwise.
         */
        @Override
        protected String doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // "#.#" keeps at most one decimal and drops a trailing zero: 3.76 shows as 3.8 and 3.0
            // as 3; the separator follows the device locale.
            DecimalFormat requestedFormat = new DecimalFormat(
                    "#.#");

            // Compares against the exact text returned by doInBackground; changing one string
            // without the other disables this check.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // A response that is not a JSON array throws JSONException, which is caught below
                // and only printed; the list keeps its previous contents.
                ja = new JSONArray(result);

                elementos = new String[ja.length()];

                ids_n = new String[ja.length()];

                ids_a = new String[ja.length()];

                ids_c = new String[ja.length()];

                ids_dc = new String[ja.length()];

                ids_vp = new String[ja.length()];

                ids_fecha = new String[ja.length()];

                if (ja.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jo = ja.getJSONObject(i);

                        idact = jo.getString("actividad");
                        // nota must be numeric text such as "4.5" so parseDouble can format it;
                        // the raw string is kept in ids_n for the editor.
                        not = jo.getString("nota");
                        //bloque de codigo para dar formato
                        califi = Double.parseDouble(not);
                        id_calif = jo.getString("id_calificacion");
                        idescrip = jo.getString("des_actividad");
                        idvp = jo.getString("porcentaje");
                        fecha = jo.getString("fecha");

                        // Example row: "Fecha : <fecha>\nAct. : <description>\nNota :3.8\nVlor. :
                        // 20%", shown on four lines.
                        elementos[i] = "Fecha : "
                                + fecha
                                + "\nAct. : " +
                                idescrip +
                                "\nNota :" +
                                requestedFormat.format(califi)
                                + "\nVlor. : " +
                                idvp +
                                "%";

                        ids_n[i] = not;
                        ids_a[i] = idact;
                        ids_c[i] = id_calif;
                        ids_dc[i] = idescrip;
                        ids_vp[i] = idvp;
                        ids_fecha[i] = fecha;

                        Intent in = getIntent();
                        ida = in.getStringExtra(ids_n[i]);
                        ia = in.getStringExtra(ids_a[i]);
                        idc = in.getStringExtra(ids_c[i]);
                        iddact = in.getStringExtra(ids_dc[i]);
                        idvlor = in.getStringExtra(ids_vp[i]);
                    }
                    // Called once, after every row is built, so the adapter sees complete arrays.
                    mostrar();
                } else {
                    // An empty array leaves lista without a new adapter and only shows a message.
                    Toast.makeText(getApplicationContext(),
                            "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }// cierre de metodo onPostExecute
    }// cierre de clase ConsultarDatos

    //clase para mostrar notas  definticas
    private class ConsultarNotaDefinitiva extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            DecimalFormat requestedFormat = new DecimalFormat(
                    "#.#");
            // Local variable shadowing the field, so the per-activity array stays in the field.
            JSONArray ja = null;

            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                ja = new JSONArray(result);

                elementosdef = new String[ja.length()];

                not_def = new String[ja.length()];

                // There is no empty check here; an empty array gives an empty list rather than a
                // message.
                for (int i = 0; i < ja.length(); i++) {

                    JSONObject jo = ja.getJSONObject(i);
                    nota = jo.getString("def");
                    //aplico formato a los parametros numerico
                    nd = Double.parseDouble(nota);
                    // Example: def "4.25" formats as "DEF.: 4.2" because DecimalFormat rounds
                    // half-even by default.
                    elementosdef[i] = "DEF.: "+ requestedFormat.format(nd);

                    not_def[i] = nota;
                }
                mostrardef();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }// cierre metodo onPostExecute
    }// cierre de la clase ConsultarNotaDefinitiva

    /**
     * MÉTODO PERMITE CERRAR LA SESIÓN USANDO UNA ACCIÓN SOBRE EL BOTÓN SALIR
     */
    public void alertOneButton() {
        // The positive button opens the home screen and finishes only this activity; the negative
        // button just closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {

                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                Intent a = new Intent(Intent.ACTION_MAIN);
                                a.addCategory(Intent.CATEGORY_HOME);
                                // NEW_TASK is needed to start the launcher's home activity in its
                                // own task.
                                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(a);
                                finish();
                            }
                        })
                .setNegativeButton("NO",
                        new DialogInterface.OnClickListener() {

                            @Override
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        }).show();
    }
}
