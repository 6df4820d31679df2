/*
 * Lists the students of a subject for one graded activity and opens Lista_calificaciones for a
 * checked student. onCreate copies the teacher, subject, period, activity, date and period value
 * from the launching intent into fields and labels, then init2 builds the query and starts
 * ConsultarDatos. Its background step fetches the reply through downloadUrl and readIt. Its UI
 * step parses the JSON array into four parallel arrays and calls mostrar, which binds checkable
 * rows and the click handler. All eight extras read in onCreate are passed on together with the
 * tapped student's code, first names and surnames.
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

public class Lista_estudiantes1 extends AppCompatActivity {
    TextView tvnom, tvasignatura, tvcorte, tvact, tvper, tvsalir, fecha;
    String docu, nombre;
    String idasignatura, n_asignatura, corte, act, fech, vcorte;
    ListView lista;
    Button blista;
    String miurl = "";
    String id = "";
    /**
     * Parallel arrays filled in onPostExecute: row text, student code, first names and surnames
     * share one index per student.
     */
    String[] elementos, nom_est, cod_est, ape_est;
    JSONArray ja = null;
    String id_est, n_est, a_est;
    int contador = 0;
    String idestudiante,idn,ida,idc;
    String coest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_estudiantes1);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        tvnom = (TextView) findViewById(R.id.nusu);
        lista = (ListView) findViewById(R.id.LISTA);
        tvasignatura = (TextView) findViewById(R.id.casinatura);
        tvact = (TextView) findViewById(R.id.cactividad);
        tvcorte = (TextView) findViewById(R.id.ccorte);
        fecha = (TextView) findViewById(R.id.cfecha);

        tvsalir = (TextView)findViewById(R.id.csalir);

        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });


        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        nombre = i.getStringExtra("nombre");
        idasignatura = i.getStringExtra("idasignatura");
        n_asignatura = i.getStringExtra("n_asignatura");
        corte = i.getStringExtra("corte");
        act = i.getStringExtra("act");
        fech = i.getStringExtra("fech");
        // Read under the key "vlor_corte" but forwarded under "vcorte", so the next screen must
        // read the latter key.
        vcorte = i.getStringExtra("vlor_corte");


        tvnom.setText(nombre);
        tvasignatura.setText(n_asignatura);
        tvcorte.setText(corte);
        tvact.setText(act);
        fecha.setText(fech);
        init2();
    }

    public void init2(){
        // Rereads docu and idasignatura from the same intent, giving the values onCreate already
        // stored.
        Intent i = getIntent();
        docu = i.getStringExtra("docu");
        idasignatura = i.getStringExtra("idasignatura");
        // Both ids are inserted unencoded; only spaces are later rewritten to %20.
        miurl="http://www.aulamovil.example/aulamovil/listar_estudiante.php?cid_profe="+docu+"&cnom_asig="+idasignatura;

        new ConsultarDatos().execute(miurl);
    }

    public void mostrar(){
        // Checked-item rows show a check mark; their order follows elementos, so position indexes
        // the parallel arrays directly.
        ArrayAdapter<String> adap = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_checked, elementos);
        lista.setAdapter(adap);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Navigation happens only when the list reports the tapped position as checked;
                // otherwise the tap opens nothing.
                if (lista.getCheckedItemPositions().get(position)) {
                    // Passes on the screen's context plus the selected student's code, first names
                    // (nom_est) and surnames (a_estudiante) as separate extras.
                    Intent in = new Intent(Lista_estudiantes1.this, Lista_calificaciones.class);
                    in.putExtra("docu", docu);
                    in.putExtra("nombre", nombre);
                    in.putExtra("idasignatura", idasignatura);
                    in.putExtra("n_asignatura", n_asignatura);
                    in.putExtra("corte", corte);
                    in.putExtra("act", act);
                    in.putExtra("fech", fech);
                    in.putExtra("vcorte", vcorte);
                    in.putExtra("id_estudiante", cod_est[position]);
                    in.putExtra("nom_est", nom_est[position]);
                    in.putExtra("a_estudiante", ape_est[position]);
                    startActivity(in);
                }
            }
        });
    }

    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        /** El método que invoca para realizar la acción en segundo plano*/
        @Override
        protected String doInBackground(String... urls) {
            try {
                return downloadUrl (urls[0]);
            } catch (IOException e) {
                // Failures collapse to this fixed text, which onPostExecute matches exactly; keep
                // both literals in sync.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        /** Se invoca después del método doInBackground,realiza los cambios en la interfaz */
        @Override
        protected void onPostExecute(String result) {
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {

                // Non-array replies, or rows without id_estudiante, nombres or apellidos, throw
                // JSONException, which is only logged and leaves the list unbound.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                cod_est = new String[ja.length()];
                nom_est = new String[ja.length()];
                ape_est = new String[ja.length()];
                if (ja.length() != 0) {
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject jsonObjet = ja.getJSONObject(j);
                        id_est = jsonObjet.getString("id_estudiante");
                        n_est = jsonObjet.getString("nombres");
                        a_est = jsonObjet.getString("apellidos");
                        // Example: id "7", nombres "X", apellidos "Y" produce the row "7 \n X Y",
                        // while nom_est gets "X" and ape_est "Y", so the next screen receives
                        // names and surnames apart.
                        elementos[j] = id_est + " \n " + n_est + " " + a_est;
                        cod_est[j] = id_est;
                        nom_est[j] = n_est;
                        ape_est[j] = a_est;

                        Intent i = getIntent();
                        idc = i.getStringExtra(cod_est[j]);
                        idn = i.getStringExtra(nom_est[j]);
                        ida = i.getStringExtra(ape_est[j]);

                    }
                    mostrar();
                }else{
                    // An empty array shows a toast instead of a list.
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Dada una URL, establece una conexión HttpUrlConnection y recupera
// el contenido web como un InputStream, que luego se devuelve como una cadena.
    private String downloadUrl(String myurl)throws IOException {

        Log.i("URL", "" + myurl);
        // Spaces become %20 so values with blanks still form a valid URL; other reserved
        // characters pass through as they are.
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Up to 10 s for reads and 15 s to connect; a timeout throws IOException and ends up
            // as the failure text.
            conn.setReadTimeout(10000 /* ms */);
            conn.setConnectTimeout(15000 /* ms */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Iniciar la consulta
            conn.connect();
            // The status is only logged; an error status makes getInputStream throw, which
            // doInBackground turns into the failure text.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            // Lee respuesta.
            return readIt(is);
        } finally {
            // Closing in finally releases the stream whether readIt returns or throws.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Lee un InputStream y almacena en un String
     */
    public String readIt(InputStream stream) throws IOException {
        // Decodes as UTF-8 and drops line breaks while joining, which the JSON parser tolerates.
        BufferedReader inStream = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        StringBuilder stringBuilder = new StringBuilder();
        String responseString = null;
        while ((responseString = inStream.readLine()) != null) {
            stringBuilder.append(responseString);
        }
        return stringBuilder.toString();
    }

    /**
     * Exit confirmation: "Si" opens the home screen as a new task and finishes only this activity;
     * "NO" dismisses the dialog.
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
