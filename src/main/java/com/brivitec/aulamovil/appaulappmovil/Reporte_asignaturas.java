/*
 * Lists the courses a teacher teaches and opens the student detail screen for the tapped one. On
 * create, init2 requests the teacher's courses by document number. ConsultarDatos parses the JSON
 * array into three parallel arrays indexed by list position, and mostrar binds the display strings
 * to the ListView. A tap marks the row green through its view tag and launches Detalle_alum_clase
 * with the course code and name. contador, reset in onResume, blocks a second launch until the
 * user comes back.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporte_asignaturas extends AppCompatActivity {

    ListView lista;
    /**
     * elementos holds the display text, and cod_asignat and nom_asignat hold the code and name at
     * the same index. All three are rebuilt together from one reply.
     */
    String elementos[],cod_asignat[], nom_asignat[],id = "",miurl = "",n_asig, id_asig, ia, nomasig ;
    TextView tvnom, tvsalir, nasignat,titulo, fech;
    Button blista, bmodificar;
    String docu, nombre, fec, id_est, idasignatura,n_est,f_est,a_est,idestudiante,n_asignatura, ida, idf, idfa, idn, idasig;
    JSONArray ja = null;
    /**
     * Set to 1 once a tap has launched the detail screen, and 0 when a new launch is allowed.
     */
    int contador = 0;
    String idc;

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from Detalle_alum_clase re-enables launching from a tap.
        contador = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporte_asignaturas);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.logo_cabecera1);

        blista=(Button)findViewById(R.id.bListar);
        bmodificar=(Button)findViewById(R.id.bModificar);
        tvnom=(TextView)findViewById(R.id.nusu);
        lista=(ListView)findViewById(R.id.LISTA);
        nasignat=(TextView)findViewById(R.id.casinatura);

        Intent intent=this.getIntent();

        docu=intent.getStringExtra("docu");

        nombre=intent.getStringExtra("nombre");
        tvnom.setText(nombre);

        nasignat.setText(n_asignatura);

        tvsalir=(TextView)findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
        init2();
    }

    public void init2(){
        Intent intent = getIntent();
        docu  =  intent.getStringExtra("docu");

        miurl="http://www.servidor.example/aulamovil/listar_asignataturas_prof.php?cidprofe="+
                docu;

        // The reply handler builds the list, so the screen stays empty until the reply arrives.
        new ConsultarDatos().execute(miurl);
    }

    public void mostrar() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {

                int color = 0;
                int color1 = 0;

                // A row's tag holds the color it was marked with, or null if it is unmarked. For a
                // null tag, color stays 0.
                if (view.getTag() == null)
                    color1 = 0;
                else{
                    color = (Integer)view.getTag();
                }

                if (view.getTag() == null)
                    color1 = 0;
                else{
                    color1 = (Integer)view.getTag();
                }

                int green = Color.parseColor("#16bb1b");
                // Tapping a row already marked green unmarks it to the light color and allows a
                // new launch. Example: tap row 2, it turns green and the detail screen opens. On
                // return onResume resets contador, and tapping row 2 again only turns it light.
                if(color == green){
                    view.setBackgroundColor(Color.parseColor("#CCFF99"));
                    view.setTag(null);
                    contador = 0;
                } else {
                    // An unmarked row launches only when no launch is pending, so quick double
                    // taps open a single detail screen.
                    if (contador == 0) {
                        view.setBackgroundColor(Color.parseColor("#16bb1b"));
                        view.setTag(green);
                        Intent mantener_asignaturas = new Intent(Reporte_asignaturas.this, Detalle_alum_clase.class);
                        mantener_asignaturas.putExtra("docu", docu);
                        mantener_asignaturas.putExtra("nombre", nombre);
                        // position indexes the parallel arrays, which share the adapter's order.
                        mantener_asignaturas.putExtra("idasignatura", cod_asignat[position]);
                        mantener_asignaturas.putExtra("n_asignatura", nom_asignat[position]);
                        startActivity(mantener_asignaturas);
                        contador = 1;
                    }
                }
            }
        });
    }

    //tecnica HTTP
    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try{
                return downloadUrl(urls[0]);
            }catch (IOException e){
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The sentinel string from doInBackground stands for any IOException, including an
            // error HTTP status.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try{
                ja = new JSONArray(result);

                // Each row shows code and name, so id 7 and Algebra give "7. Algebra".
                elementos=new String[ja.length()];// titulos-cursos
                cod_asignat=new String[ja.length()];// codigo cursos
                nom_asignat=new String[ja.length()];// asignaturas

                // A reply of [] shows a message instead of binding. The arrays are already
                // replaced by empty ones, but the ListView keeps any earlier adapter.
                if(ja.length()!=0) {
                    for (int i=0;i<ja.length();i++){
                        JSONObject jo= ja.getJSONObject(i);
                        id_asig=jo.getString("id_asignatura");
                        n_asig=jo.getString("nomb_asignatura");
                        elementos[i]=id_asig+". "+n_asig;
                        cod_asignat[i]=id_asig;
                        nom_asignat[i]=n_asig;

                        // These reads use the course code and name as extra keys. idc and idn end
                        // up holding the values for the last row only.
                        Intent intent = getIntent();
                        idc = intent.getStringExtra(cod_asignat[i]);

                        idn = intent.getStringExtra(nom_asignat[i]);
                    }
                    mostrar();
                } else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún Curso", Toast.LENGTH_LONG).show();
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A blocking GET that must run off the UI thread. Only spaces are escaped, an error status
     * surfaces as an IOException from getInputStream, and the stream is closed in finally.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL", "" + myurl);
        myurl = myurl.replace(" ", "%20");
        InputStream is = null;


        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000); /* milliseconds */
            conn.setConnectTimeout(15000); /* milliseconds */
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            String contentAsString = readIt(is);

            return contentAsString;
        } finally {
            if (is != null) {
                is.close();
            }
        }

    }


    /**
     * readLine drops line breaks, so a body of [1,\n2] comes back as [1,2]. The JSON still parses,
     * because raw line breaks are only allowed as whitespace between tokens.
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

    public void alertOneButton() {
        // Confirms leaving. Si opens the home screen and finishes this activity, and NO closes the
        // dialog.
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        Reporte_asignaturas.this.finish();
                    }
                }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
    }

    //Fin tecnica HTPP
}
