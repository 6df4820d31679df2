/*
 * Shows the signed-in user's name and, as soon as the screen opens, fetches the subject list from
 * a fixed web service URL. ConsultarDatos runs the HTTP GET through downloadUrl and readIt on a
 * background thread. Its onPostExecute then parses the JSON array into parallel arrays and calls
 * mostrar to put the display strings into the ListView. A network failure reaches onPostExecute as
 * a fixed sentinel string, which it compares against. A logout link opens a confirmation dialog
 * that sends the user to the device home screen.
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

public class Generar_asignaturas extends AppCompatActivity {

    TextView tvsalir;
    Button blista;
    /**
     * docu and nombre are filled from the launching intent in onCreate, and nomasig holds the name
     * of the row being parsed.
     */
    String docu,nombre,fech,corte,nomasig;
    TextView tvnom;
    /**
     * Parallel arrays indexed by row of the server reply: ids_h holds subject ids, ids_a holds
     * names and elementos holds the text shown in the list. All three are reallocated on each
     * reply.
     */
    String[] ids_h,ids_a,elementos;
    String  miurl="",id="";
    ListView lista;
    String  idasig,ida,ia,act;
    /**
     * Replaced with the parsed reply on every onPostExecute.
     */
    JSONArray ja = null; //agregamos como una variable de la clase


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generar_asignaturas);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        blista=(Button)findViewById(R.id.blistar_asig);
        tvnom=(TextView)findViewById(R.id.nusu);
        lista = (ListView)findViewById(R.id.LISTA);


        Intent intent1=getIntent();
        docu=intent1.getStringExtra("docu");
        nombre=intent1.getStringExtra("nombre");
        tvnom.setText(nombre);




        tvsalir = findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertOneButton();
            }
        });



        // Runs last, after lista is bound, because onPostExecute ends in mostrar, which writes to
        // lista.
        init2();
    }



    public void init2() {
      miurl = "http://www.servidor.example/aulamovil/listar_asignataturas.php";//URL del webservice
        // execute runs downloadUrl on a background thread, so the network call never blocks the UI
        // thread.
        new ConsultarDatos().execute(miurl);//ejecuta la conexion al servidor y actualiza el intefaz
    }


    /**
     * Must run only after elementos is filled, since each array entry becomes one row in the
     * platform's simple_spinner_item layout, for example "7 Física".
     */
    public void mostrar(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,elementos);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
            {


            }
        });
    }


    /**
     * Fetches the URL off the UI thread, then turns the JSON reply into list rows back on the UI
     * thread in onPostExecute.
     */
    private class ConsultarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // urls comes from the execute() call: urls[0] is the url.
            try {
                return downloadUrl(urls[0]);
            } catch (IOException e) {

                // Any IOException, including an HTTP error status that makes getInputStream throw,
                // becomes this exact text, which onPostExecute compares against.
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        // onPostExecute displays the results of the AsyncTask.//RESPUESTA DEL SERVIDOR
        @Override
        protected void onPostExecute(String result)
        {
            // Equality with the sentinel is the only failure signal. If the two strings stop
            // matching, a failed request would go on to JSON parsing instead of showing the toast.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try
            {
                // la respuesta es un arreglo JSON y la pasamos al objeto ja
                ja = new JSONArray(result);
                // Creamos variables de tipo arreglo para almacenar los datos de las asignaturas
                elementos=new String[ja.length()];
                // All three arrays have the reply length, so index inicio lines them up: a row
                // with id_asignatura 7 and nomb_asignatura Física gives ids_h[0] = 7, ids_a[0] =
                // Física and elementos[0] = "7 Física".
                ids_h=new String[ja.length()];
                ids_a=new String[ja.length()];


                if (ja.length() != 0) { //si se presenta alguna fila entonces ingrese al condicional
                    // Recorremos el JSONArray con ciclo for hasta el tamaño del objeto
                    for (int inicio = 0; inicio < ja.length(); inicio++)
                    {
                        //con el arreglo ja creamos un subobjeto jo y obtenemos el valor de las columnas del registo almacenado
                        JSONObject jo = ja.getJSONObject(inicio);
                        // getString throws JSONException when a key is missing, which jumps to the
                        // catch, so no list is shown for that reply.
                        idasig=jo.getString("id_asignatura");
                        nomasig = jo.getString("nomb_asignatura");
                        elementos[inicio]=idasig+" "+nomasig;
                        ids_h[inicio]=idasig;
                        ids_a[inicio]=nomasig;



                        Intent intent1= getIntent();
                        ida = intent1.getStringExtra(ids_h[inicio]);
                        ia = intent1.getStringExtra(ids_a[inicio]);


                    }//fin del for

                    // Called once after the loop, so the adapter sees every row.
                    mostrar();

                }//fin del if 0
                else
                {
                    Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG).show();
                }

            }
            catch (JSONException e)
            {
                // A reply that is not a JSON array, or a row missing a key, only prints a stack
                // trace and shows the user no message.
                e.printStackTrace();
            }
        }
    }

    /**
     * Spaces in the URL become %20 before connecting. The read times out after 10 s and the
     * connect after 15 s.
     */
    private String downloadUrl(String myurl) throws IOException { // metodo que conecta el servidor
        InputStream is = null;
        Log.i("URL",""+myurl); //imprimimos en el log la url del servidor
        myurl=myurl.replace(" ","%20");

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            Log.d("respuesta","The response is: " + conn.getResponseCode());
            is = conn.getInputStream();

            return readIt(is);

        }
        finally {
            // is stays null when the connection fails before getInputStream, so close runs only on
            // a stream that was obtained, whether readIt returned or threw.
            if (is != null)
            {
                is.close();
            }
        }
    }

    public String readIt(InputStream stream) throws IOException
    {

        // Lines are joined without their line breaks, and a JSON reply parses the same either way.
        BufferedReader rd = new BufferedReader(new InputStreamReader(stream, "UTF-8")); // stream que se pasa a string
        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = rd.readLine()) != null) {
            sb.append(line);
        }

        return sb.toString();
    }


    /**
     * Yes opens the device home screen through an ACTION_MAIN/CATEGORY_HOME intent and finishes
     * only this activity, while NO just closes the dialog.
     */
    public void alertOneButton() {
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {

                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        // FLAG_ACTIVITY_NEW_TASK lets the home intent start outside this app's
                        // task.
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(startMain);
                        finish();


                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
