/*
 * Shows agenda entries fetched from a web service for the document in the caller's "docu" extra,
 * and opens Editar_agenda for a tapped entry. onCreate puts the extras into the views and calls
 * init2, which builds the query from the EditText and starts ConsultarDatos. That task downloads
 * the body off the UI thread through downloadUrl and readIt, and onPostExecute parses it into
 * parallel arrays before calling mostrar to bind the list. The contador field, shared by onResume
 * and the click listener, lets one row open the edit screen until the activity resumes or that row
 * is tapped again.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ver_agenda extends AppCompatActivity{

    EditText idprofe;
    TextView tvsalir,tvnom;
    ListView listView;
    /**
     * 0 means a tap on an unmarked row may open the edit screen; 1 means one was just opened, so
     * later taps on unmarked rows are ignored until onResume or a tap on the marked row resets it.
     */
    int contador=0;
    String miurl="";
    String id="";
    JSONArray ja= null;
    String elementos[];
    String elementosdef[];
    String nombre,docu,idagf,fecha,asunto,lugar,mensaje,not,chooseTime,ia,idprofe1;
    /**
     * ids_ida and the five arrays below it are parallel: index i holds the fields of JSON element
     * i, which is also list position i, so the click listener can look them up by position.
     */
    String[] ids_ida;
    String fecha2[];
    String asunto2[];
    String lugar2[];
    String mensaje2[];
    String hora2[];

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here lets another row be opened after returning from Editar_agenda, even
        // though the previously marked row keeps its tag.
        contador = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ver_agenda);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //Seteo mi Logo en toolbar
        getSupportActionBar().setIcon(R.mipmap.logo_cabecera1);

        idprofe = (EditText) findViewById(R.id.veraidprofe);
        tvnom = (TextView) findViewById(R.id.nusu);
        listView = (ListView) findViewById(R.id.veraglst);
        Intent intent1 = getIntent();
        docu = intent1.getStringExtra("docu");
        nombre = intent1.getStringExtra("nombre");
        tvnom.setText(nombre);
        // init2 reads the query parameter back from this EditText, so it must be filled before
        // init2 runs.
        idprofe.setText(docu);

        tvsalir =(TextView) findViewById(R.id.csalir);
        tvsalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                alertOneButton();
            }
        });

        // The list stays empty until the background task finishes and onPostExecute calls mostrar.
        init2();
    }

    public void init2(){

        miurl = "http://www.tecnosoft.ingusb.com/aulamovil/consultar_agendaf.php?idprofe="+idprofe.getText().toString();

        // A new task is created on each call because an AsyncTask instance can be executed only
        // once.
        new ConsultarDatos().execute(miurl);

    }

    public void mostrar(){

        // Row text comes from elementos, so a clicked position is also the index into the parallel
        // arrays read below.
        ArrayAdapter<String> adaptador= new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,elementos);
        listView.setAdapter(adaptador);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int green = Color.parseColor("#16bb1b");
                int color = 0;
                int color1 = 0;

                // A row marked by an earlier tap carries the highlight color as its tag; an
                // untagged row counts as color 0 and so never matches green.
                if (view.getTag() == null) {
                    color = 0;
                } else {
                    color = (Integer) view.getTag();
                }
                if (view.getTag() != null) {
                    color1 = (Integer) view.getTag();

                }
                // A tap on the marked row clears its color and tag and sets contador back to 0, so
                // another row can be opened.
                if(color == green)
                {
                    view.setBackgroundColor(Color.parseColor("#4d413e"));
                    view.setTag(null);
                    contador = 0;
                }else{
                    // While contador is 1, a tap on any unmarked row does nothing, which keeps
                    // repeated taps from opening several edit screens.
                    if(contador==0){
                        view.setBackgroundColor(Color.parseColor("#16bb1b"));
                        view.setTag(green);

                        Intent miIntent = new Intent(Ver_agenda.this, Editar_agenda.class);
                        miIntent.putExtra("docu", docu);
                        miIntent.putExtra("nombre", nombre);
                        // Every extra is taken from the arrays at the tapped position; the entry
                        // id goes under "ida" and its fields under short keys.
                        miIntent.putExtra("ida", ids_ida[position]);
                        miIntent.putExtra("fch", fecha2[position]);
                        miIntent.putExtra("asnt", asunto2[position]);
                        miIntent.putExtra("lgr", lugar2[position]);
                        miIntent.putExtra("hora", hora2[position]);
                        miIntent.putExtra("msj", mensaje2[position]);

                        startActivity(miIntent);
                        contador = 1;
                    }
                }
            }
        });
    }

    private String downloadUrl(String myurl) throws IOException{

        Log.i("URL", "" + myurl);

        // Only spaces are escaped, so "a b" becomes "a%20b" and every other character is sent as
        // it is.
        myurl=myurl.replace(" ","%20");
        InputStream is = null;
        // 5000 is the size of each read in readIt, not a limit on how long the body may be.
        int len = 5000;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // A silent read fails after 10 seconds and a connect after 15; either becomes an
            // IOException that doInBackground turns into its error text.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // The status is only logged; for an error status getInputStream throws IOException,
            // which takes the same error path.
            int response = conn.getResponseCode();
            Log.d("respuesta", "The response is: " + response);
            is = conn.getInputStream();
            return readIt(is, len);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }

    /**
     * Reads the stream as UTF-8 until end of stream, appending only the n characters each read
     * filled; a 12,000-character body needs at least three reads (5000, 5000, 2000).
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        StringBuilder sb = new StringBuilder();
        int n;
        while ((n = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }
        return sb.toString();
    }

    // Uses AsyncTask to create a task away from the main UI thread. This task takes a
    // URL string and uses it to create an HttpUrlConnection. Once the connection
    // has been established, the AsyncTask downloads the contents of the webpage as
    // an InputStream. Finally, the InputStream is converted into a string, which is
    // displayed in the UI by the AsyncTask's onPostExecute method.
    private class ConsultarDatos extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {

            // urls comes from the execute() call: urls[0] is the url.
            try {
                // Runs on a background thread; any IOException from connecting or reading is
                // replaced by a fixed message that onPostExecute compares against.
                return downloadUrl(urls[0]);
            } catch (IOException e) {
                return "Unable to retrieve web page. URL may be invalid.";
            }
        }
        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {

            // definicion de los elementos de la consulta
            JSONObject jsonObject;

            // On that exact text only a toast is shown; nothing is parsed and the list is left
            // unchanged.
            if (result.equals("Unable to retrieve web page. URL may be invalid.")) {
                Toast.makeText(getApplicationContext(), "No se pudo conectar con el servidor", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // The body must be a JSON array; anything else throws JSONException, which is only
                // printed, so no list is bound.
                ja = new JSONArray(result);
                // Every array is sized to the element count before the loop, so index i is valid
                // in all of them.
                elementos = new String[ja.length()];
                ids_ida = new String[ja.length()];

                fecha2 = new String[ja.length()];
                asunto2 = new String[ja.length()];
                lugar2 = new String[ja.length()];
                hora2 = new String[ja.length()];
                mensaje2 = new String[ja.length()];

                // An empty array skips mostrar, so no adapter or click listener is set and only a
                // toast appears.
                if (ja.length() != 0) {

                    for (int i = 0; i < ja.length(); i++) {
                        jsonObject = ja.getJSONObject(i);
                        // getString throws when a key is missing, which ends the loop and skips
                        // mostrar for the whole response.
                        idagf = jsonObject.getString("id_agenda");
                        idprofe1 = jsonObject.getString("id_profe");
                        fecha = jsonObject.getString("fecha_nov");
                        asunto = jsonObject.getString("asunto");
                        lugar = jsonObject.getString("lugar");
                        chooseTime = jsonObject.getString("hora");
                        mensaje = jsonObject.getString("mensaje");
                        // Builds the five labelled lines shown for row i; the same values are also
                        // kept one per array for Editar_agenda.
                        elementos[i] = "Fecha: " + fecha + "\nAsunto: " + asunto + "\nLugar: " + lugar + "\nHora: " + chooseTime + "\nMensaje: " + mensaje;
                        ids_ida[i] = idagf;

                        fecha2[i] = fecha;
                        asunto2[i] = asunto;
                        lugar2[i] = lugar;
                        hora2[i] = chooseTime;
                        mensaje2[i] = mensaje;

                        Intent intent1 = getIntent();
                        ia = intent1.getStringExtra(ids_ida[i]);
                    }
                    // Called only after every element has filled the arrays, on the UI thread
                    // where onPostExecute runs.
                    mostrar();
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "No se ha creado ningún asignatura", Toast.LENGTH_LONG);
                    toast.show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Asks for confirmation before leaving; only the positive button takes the user away.
     */
    public void alertOneButton(){
        new AlertDialog.Builder(this)
                .setTitle("Cerrar Sesíón")
                .setMessage("Está seguro de salir...?")
                .setPositiveButton("Si",
                        new DialogInterface.OnClickListener() {
                            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                            public void onClick(DialogInterface dialog, int id) {

                                // Brings up the home screen in a new task and then finishes this
                                // activity, removing it from the back stack.
                                Intent startMain = new Intent(Intent.ACTION_MAIN);
                                startMain.addCategory(Intent.CATEGORY_HOME);
                                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(startMain);
                                finish();
                            }
                        })
                .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancelling just closes the dialog and leaves the activity as it was.
                        dialog.cancel();
                    }
                }).show();
    }
}
