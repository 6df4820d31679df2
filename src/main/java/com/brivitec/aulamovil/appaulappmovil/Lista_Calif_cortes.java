/*
 * Shows one student's grade records for one subject and term cut, plus the definitive grade, in
 * two separate lists. onCreate reads the context from the Intent extras and fills the header, then
 * init2 builds two GET URLs from the same encoded parameters and starts two AsyncTasks. Each task
 * downloads text through downloadUrl and readIt, parses it as a JSON array, fills its own arrays
 * and binds one ListView (mostrar or mostrardef). Because each task writes only its own fields and
 * list, the order in which they finish does not matter. Rows of the grade list toggle a green
 * highlight when tapped.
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
import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Lista_Calif_cortes extends AppCompatActivity {
    TextView tvnom, def, tvcorte, tvestudiante, tvasignatura,tvsalir,tdef;
    String docu,nombre,idestudiante,nestudiante,corte,n_asignatura,idasignatura,act,idcp;
    String miurl = "",miurl2="";
    String id = "";
    String fech,nota;
    /**
     * Keeps the last parsed grade array from ConsultarDatos.
     */
    JSONArray ja = null;
    /**
     * Highlighting a row requires contador to be 0, and removing a highlight resets it to 0.
     */
    int contador=0;

    String idvlor,idescrip, idvp;
    ListView lista,listadef;
    /**
     * Parallel arrays filled by ConsultarDatos: index i of each holds one field of the i-th JSON
     * record, and each is sized to the response length.
     */
    String ids_n[],ids_a[],ids_c[],ids_dc[],ids_vp[],ids_fecha[],elementos[];
    String idact,fecha, not,id_calif;
    String ia, ida, idc, iddact;
    double califi,nd,ndef[];
    /**
     * Filled by ConsultarNotaDefinitiva: the display text and the raw "def" value for each record,
     * index for index.
     */
    String elementosdef[],not_def[];
    Button blista,bmodificar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista__calif_cortes);

        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        blista=(Button) findViewById(R.id.blistar_asig);
        bmodificar=(Button) findViewById(R.id.bModificar);

        tvnom=(TextView) findViewById(R.id.nusu);

        tvcorte=(TextView) findViewById(R.id.ccorte);
        tvestudiante=(TextView) findViewById(R.id.cest);

        tvasignatura=(TextView) findViewById(R.id.casinatura);
        lista=(ListView)findViewById(R.id.LISTA);
        listadef=(ListView)findViewById(R.id.LISTADEF);

        Intent intent1=getIntent();
        docu=intent1.getStringExtra("docu");
        nombre=intent1.getStringExtra("nombre");
        idasignatura=intent1.getStringExtra("idasignatura");
        n_asignatura=intent1.getStringExtra("nasg");
        idestudiante=intent1.getStringExtra("idestudiante");
        nestudiante=intent1.getStringExtra("nom_est");


        corte=intent1.getStringExtra("corte");

        act = intent1.getStringExtra("act");
        idcp = intent1.getStringExtra("des_act");



        tvnom.setText(nombre);
        tvnom.setText(nombre);
        tvestudiante.setText(nestudiante); // EN ESTA PANTALLA YA VA MOSTRANDO EL NOMBRE DEL ESTUDIANTE
        tvasignatura.setText(n_asignatura);
        tvcorte.setText(corte);


        tvsalir=(TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });
        // Loading starts only after lista and listadef are bound, because both tasks'
        // onPostExecute handlers assign adapters to those views.
        init2();

    }
    public void init2() {
        Intent intent = getIntent();
        docu = intent.getStringExtra("docu");
        idasignatura = intent.getStringExtra("idasignatura");
        idestudiante= intent.getStringExtra("idestudiante");
        corte=intent.getStringExtra("corte");
        // Every parameter goes through enc, so a value such as "Corte 1" is sent as "Corte+1". A
        // missing extra becomes the literal text "null", because enc applies String.valueOf first.
        miurl = "http://www.notas.example/aulamovil/consultar_nota.php"+"?"+"cid_profe="+enc(docu)+"&"+"cnom_asig="+enc(idasignatura)+"&"+"cestudiante="+enc(idestudiante)+"&"+"ccorte="+enc(corte);
        // Same four parameters as miurl, sent to a different script that returns the definitive
        // grade.
        miurl2 = "http://www.notas.example/aulamovil/consultar_nota1.php"+"?"+"cid_profe="+enc(docu)+"&"+"cnom_asig="+enc(idasignatura)+"&"+"cestudiante="+enc(idestudiante)+"&"+"ccorte="+enc(corte);

        // With the default serial AsyncTask executor, the grade query downloads before the
        // definitive-grade query, and each one then fills only its own list.
        new ConsultarDatos().execute(miurl);
        new ConsultarNotaDefinitiva().execute(miurl2);
    }

    /**
     * URL-encodes a value as UTF-8 for a query string. UTF-8 is always supported on Java
     * platforms, so the IllegalStateException is not expected to occur.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Binds elementos to the grade list, so it must run only after ConsultarDatos has filled that
     * array.
     */
    public void mostrar(){
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementos);
        lista.setAdapter(adaptador);
                lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // alterna el resaltado de la fila pulsada
                int color = view.getTag() == null ? 0 : (Integer)view.getTag();

                int color1 = view.getTag() != null ? (Integer)view.getTag() : 0;
                int newColor = Color.parseColor("#16bb1b");
                // First tap: the tag is null, so color is 0, and with contador at 0 the row turns
                // green and the tag is set to green. Second tap: color equals green, so the row
                // turns dark, the tag is cleared and contador goes back to 0.
                if(color == newColor){
                    newColor = Color.parseColor("#4d413e");
                    view.setBackgroundColor(newColor);
                    view.setTag(null);
                                                  contador=0;
                }else if (contador == 0){
                    newColor = Color.parseColor("#16bb1b");
                    view.setBackgroundColor(newColor);
                    view.setTag(newColor);
                }
            }
        });
    }

    /**
     * Binds the definitive grades to their own list. Its click listener is empty, so tapping those
     * rows does nothing.
     */
    public void mostrardef(){
        ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, elementosdef);
        listadef.setAdapter(adaptador);
       listadef.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });




    }



    // AGUI ESTA ASINCRONO PARA CONSULTAR NOTAS DEFINITIVA
    private class ConsultarNotaDefinitiva extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                // Any IOException becomes a fixed sentinel string. onPostExecute compares against
                // the exact same text, so the two literals must stay identical.
                return downloadUrl(urls[0]);
            }catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 4.0 shows
            // "DEF.: 4" and 3.76 shows "DEF.: 3.8".
            DecimalFormat df =new DecimalFormat("#.#"); //PARA FORMATEAR EL DECIMAL A UN DIGITO
                if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                    Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // A response that is not a JSON array throws before the arrays are replaced,
                    // so the catch leaves the definitive list as it was.
                    JSONArray json = new JSONArray(result);
                    elementosdef=new String[json.length()];
                    not_def = new String[json.length()];
                    // An empty array binds an empty list, and unlike the grade query it shows no
                    // toast.
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jsonobjson = json.getJSONObject(i);
                        nota = jsonobjson.getString("def");
                        nd=Double.parseDouble(nota);
                        elementosdef[i]="DEF.: "+df.format(nd);
                        not_def[i] = nota;
                    }
                    mostrardef();
                } catch (JSONException e) {
                    e.printStackTrace();
                }


        }
    }

    // AGUI ESTA ASINCRONO PARA CONSULTAR TABLA DE CALIFICACIONES
    private class ConsultarDatos extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {

                // Same sentinel mapping as the definitive-grade task; the text must match the
                // comparison in onPostExecute below.
                return downloadUrl(urls[0]);
            }catch (IOException e) {

                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        // In onPostExecute we check if the list is not empty, then if it's not, we use it as dats source
        // it to the ListView
        @Override
        protected void onPostExecute(String result) {
            DecimalFormat df =new DecimalFormat("#.#"); //PARA FORMATEAR EL DECIMAL A UN DIGITO

            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // All arrays are reallocated to the new length, so data from an earlier response
                // is not kept.
                ja = new JSONArray(result);
                elementos = new String[ja.length()];
                ids_n=new String [ja.length()];
                ids_a=new String [ja.length()];
                ids_c=new String [ja.length()];
                ids_dc=new String [ja.length()];
                ids_vp=new String [ja.length()];
                ids_fecha=new String[ja.length()];

                // On an empty array mostrar is not called, so the list keeps any previous adapter
                // and only the toast appears.
                if (ja.length() != 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject jsonobject = ja.getJSONObject(i);
                        idact = jsonobject.getString("actividad");
                        not = jsonobject.getString("nota");
                        califi=Double.parseDouble(not);
                        id_calif= jsonobject.getString("id_calificacion");
                        idescrip= jsonobject.getString("des_actividad");
                        idvp= jsonobject.getString("porcentaje");
                        fecha=jsonobject.getString("fecha");

                        // Each row is four lines of text. For example, nota "3.76" with porcentaje
                        // "20" shows "Nota :3.8" and "Vlor. : 20%".
                        elementos[i] = "Fecha : "+fecha+"\n"+"Act. : "+idescrip+"\n" + "Nota :" + df.format(califi)+"\n"+"Vlor. : " + idvp+"%" ;

                        ids_n[i]=not;
                        ids_a[i]=idact;
                        ids_c[i]=id_calif;
                        ids_dc[i]=idescrip;
                        ids_vp[i]=idvp;
                        ids_fecha[i]=fecha;

                        Intent intent2=getIntent();
                        ida=intent2.getStringExtra(ids_n[i]);
                        ia=intent2.getStringExtra(ids_a[i]);
                        idc=intent2.getStringExtra(ids_c[i]);
                        iddact=intent2.getStringExtra(ids_dc[i]);
                        idvlor=intent2.getStringExtra(ids_vp[i]);


                    }

                    mostrar();
                }
                else {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the AsyncTask worker thread. It allows 15 seconds to connect and 10 seconds per
     * read. HttpURLConnection.getInputStream throws IOException for HTTP error codes, and the
     * callers turn that into the sentinel string.
     */
    private String downloadUrl(String myurl) throws IOException {
        Log.i("URL",""+myurl);
        // The query values are already encoded, so this replacement only affects literal spaces
        // elsewhere in the URL.
        String direccion = myurl.replace(" ", "%20");

        InputStream is = null;

        try {
            URL url = new URL(direccion);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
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
            // The finally block closes the stream whether reading succeeds or throws; it is null
            // only if the connection failed before a stream was obtained.
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads the whole body as UTF-8 and joins the lines without separators, so line breaks are
     * dropped. That is harmless for JSON, whose structure does not depend on them.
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
     * Same confirmation as the maintenance menu: "Si" opens the home screen and finishes only this
     * activity, while "NO" dismisses the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        //Acción del boton positivo
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        //Acción del boton negativa
                        dialog.cancel();
                    }
                })
                .show();
    }
}
